/*
 * Carries one song's metadata together with its favourite, download, local and selection flags as
 * public fields with plain getters and setters and no validation. The nine-argument constructor is
 * the one JL_MusicDbManager uses when reading rows, with collect and download applied afterwards
 * through setters. The six-argument constructor leaves album null and duration and size at 0, and
 * the empty one leaves every field at its default. toString prints every field and is what
 * printAll logs.
 */
package com.jieli.audio.media_player;

public class Music {
    public long id;
    public String title;
    public String album;
    public int duration;
    public long size;
    public String artist;
    public String url;
    public String coverUrl;
    /**
     * Neither selected nor auth is written or read by JL_MusicDbManager, so both are lost on a
     * save and reload.
     */
    public boolean selected;
    public boolean collect;
    public int download;
    public int local;
    public String auth;

    /**
     * Leaves album, duration and size unset, so a song built this way is stored with a null album
     * and zero duration and size.
     */
    public Music(long id, String title, String artist, String url, String coverUrl, int local) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.url = url;
        this.coverUrl = coverUrl;
        this.local = local;
    }

    /**
     * Matches the column order that cursorToMusicList reads, so a change to the parameter order
     * must be made there too.
     */
    public Music(long id, String title, String album, int duration, long size, String artist, String url, String coverUrl, int local) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.duration = duration;
        this.size = size;
        this.artist = artist;
        this.url = url;
        this.coverUrl = coverUrl;
        this.local = local;
    }

    public Music() {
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public int getDownload() {
        return download;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public int getLocal() {
        return local;
    }

    public void setLocal(int local) {
        this.local = local;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    /**
     * Covers every field, including the unpersisted selected and auth, and is the text printAll
     * writes to the log.
     */
    @Override
    public String toString() {
        return "Music{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", album='" + album + '\'' +
                ", duration=" + duration +
                ", size=" + size +
                ", artist='" + artist + '\'' +
                ", url='" + url + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", selected=" + selected +
                ", collect=" + collect +
                ", download=" + download +
                ", local=" + local +
                ", auth=" + auth +
                '}';
    }
}
