/*
 * Bundles a track lookup's status code with its song details and file details, all read only
 * through getters.
 */
package com.jieli.jlAI.bean.bdmusic;

/**
 * 百度音乐歌曲详情：error_code 22000 为成功
 */
public class BdTrackInfo {
    private int error_code;
    private SonginfoBean songinfo;
    private BitrateBean bitrate;

    public int getError_code() {
        return error_code;
    }

    public SonginfoBean getSonginfo() {
        return songinfo;
    }

    public BitrateBean getBitrate() {
        return bitrate;
    }
}
