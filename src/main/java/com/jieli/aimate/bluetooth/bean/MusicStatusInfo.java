package com.jieli.aimate.bluetooth.bean;

/**
 * The device music player's state: playing or not, position and length in ms, and the index of the
 * storage the song comes from.
 */
public class MusicStatusInfo {
    public boolean isPlay;
    public int currentTime;
    public int totalTime;
    public byte currentDev;

    public MusicStatusInfo(boolean isPlay, int currentTime, int totalTime, byte currentDev) {
        this.isPlay = isPlay;
        this.currentTime = currentTime;
        this.totalTime = totalTime;
        this.currentDev = currentDev;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public byte getCurrentDev() {
        return currentDev;
    }

    @Override
    public String toString() {
        return "MusicStatusInfo{isPlay=" + isPlay + ", currentTime=" + currentTime + ", totalTime=" + totalTime
                + ", currentDev=" + currentDev + "}";
    }
}
