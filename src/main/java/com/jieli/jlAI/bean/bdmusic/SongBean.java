/*
 * Holds only the song's id, as text, read through getSongid.
 */
package com.jieli.jlAI.bean.bdmusic;

/**
 * 百度音乐搜索结果中的一首歌
 */
public class SongBean {
    private String songid;

    public String getSongid() {
        return songid;
    }
}
