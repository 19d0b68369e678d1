/*
 * Wraps a single play-mode byte, which must be given at construction.
 */
package com.jieli.aimate.bluetooth.bean;

public class PlayModeInfo {
    public byte playMode;


    public PlayModeInfo(byte playMode) {
        this.playMode = playMode;
    }

    public byte getPlayMode() {
        return playMode;
    }

    public void setPlayMode(byte playMode) {
        this.playMode = playMode;
    }
}
