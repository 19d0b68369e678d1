/*
 * Holds one playlist entry's file path, fixed at construction and never changed.
 */
package com.jieli.audio.base;

/**
 * 播放列表(m3u8)中的一项
 */
public class PlaylistFile {
    private final String filePath;

    public PlaylistFile(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
