/*
 * Holds an FM playback snapshot: whether it is playing, a channel byte, a float frequency and a
 * mode byte. There is no validation.
 */
package com.jieli.aimate.bluetooth.bean;

public class FmStatusInfo {
    public boolean isPlay;
    public byte channle;
    public float freq;
    public byte mode;

    public byte getChannle() {
        return channle;
    }

    public float getFreq() {
        return freq;
    }

    public byte getMode() {
        return mode;
    }

    /**
     * The boolean field is read by isPlay() and written by setPlay(), not by setIsPlay.
     */
    public boolean isPlay() {
        return isPlay;
    }

    public void setChannle(byte channle) {
        this.channle = channle;
    }

    public void setFreq(float freq) {
        this.freq = freq;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    @Override
    public String toString() {
        return "FmStatusInfo{" +
                "isPlay=" + isPlay +
                ", channle=" + channle +
                ", freq=" + freq +
                ", mode=" + mode +
                '}';
    }
}
