/*
 * Holds one playable track: its id, title, stream URL, artist, album, cover URL, duration, size
 * and an auth string, each filled in through its own setter.
 */
package com.jieli.jlAI.bean;

public class JL_Music {
    private String id;
    private String title;
    private String url;
    private String artist;
    private String album;
    private String coverUrl;
    private int duration;
    private long size;
    private String auth;

    public String getId() {
        return id;
    }

    /**
     * Takes the id as a number but keeps it as decimal text, so setId(12345) makes getId return
     * "12345".
     */
    public void setId(long id) {
        this.id = String.valueOf(id);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getAuth() {
        return auth;
    }

    @Override
    public String toString() {
        // Prints only id, title, url and artist; album, cover, duration, size and auth stay out of
        // log lines.
        return "JL_Music{id='" + id + "', title='" + title + "', url='" + url + "', artist='" + artist + "'}";
    }
}
