/*
 * Holds a current volume and a maximum volume.
 */
package com.jieli.aimate.bluetooth.bean;

public class VolumeInfo {
    /**
     * 当前音量
     */
    public int volume;
    /**
     * 最大音量
     */
    public int max;

    public int getMax() {
        return max;
    }

    public int getVolume() {
        return volume;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
    /**
     * Leaves max at 0, so only the current volume is known.
     */
    public VolumeInfo(int volume) {
        this.volume = volume;
    }

    public VolumeInfo() {
    }

    /**
     * Takes max first and volume second.
     */
    public VolumeInfo(int max, int volume) {
        this.max = max;
        this.volume = volume;
    }
}
