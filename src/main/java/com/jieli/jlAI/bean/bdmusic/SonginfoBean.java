/*
 * Read-only holder of a song's id, title, author, album title and two picture strings; with no
 * setters or constructor arguments, every getter returns null unless the private fields are
 * written from outside.
 */
package com.jieli.jlAI.bean.bdmusic;

/**
 * 百度音乐歌曲信息
 */
public class SonginfoBean {
    private String song_id;
    private String title;
    private String author;
    private String album_title;
    private String pic_big;
    private String pic_radio;

    public String getSong_id() {
        return song_id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getAlbum_title() {
        return album_title;
    }

    public String getPic_big() {
        return pic_big;
    }

    public String getPic_radio() {
        return pic_radio;
    }
}
