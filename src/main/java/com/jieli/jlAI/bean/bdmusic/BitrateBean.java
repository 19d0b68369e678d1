/*
 * Exposes the file's link, size and duration as they arrived, with no setters.
 */
package com.jieli.jlAI.bean.bdmusic;

/**
 * 百度音乐歌曲文件信息
 */
public class BitrateBean {
    private String file_link;
    private long file_size;
    private int file_duration;

    public String getFile_link() {
        return file_link;
    }

    public long getFile_size() {
        return file_size;
    }

    public int getFile_duration() {
        return file_duration;
    }
}
