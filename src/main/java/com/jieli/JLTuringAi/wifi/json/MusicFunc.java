/*
 * Carries one music item as a plain data holder: its identity, titles, singers, a tip, a URL, a
 * duration and an operate code. Its public fields can also be reached through getters and setters,
 * and toString prints every field for logging.
 */
package com.jieli.JLTuringAi.wifi.json;

public class MusicFunc {
    public int duration;
    public int id;
    public String title;
    public String originalTitle;
    public String originalSinger;
    public String singer;
    public String tip;
    public String url;
    /**
     * The eight-argument constructor does not take operate, so it stays 0 unless setOperate is
     * called or the field is assigned directly.
     */
    public int operate;

    public int getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public int getOperate() {
        return operate;
    }

    public String getOriginalSinger() {
        return originalSinger;
    }

    public String getOriginalTitle() {
        return originalTitle;
    }

    public String getSinger() {
        return singer;
    }

    public String getTip() {
        return tip;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }

    public void setOriginalSinger(String originalSinger) {
        this.originalSinger = originalSinger;
    }

    public void setOriginalTitle(String originalTitle) {
        this.originalTitle = originalTitle;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public MusicFunc() {
    }

    /**
     * Fills every field except operate; strings are stored as passed, null included.
     */
    public MusicFunc(int duration, int id, String title, String originalTitle, String originalSinger, String singer, String tip, String url) {
        this.duration = duration;
        this.id = id;
        this.title = title;
        this.originalTitle = originalTitle;
        this.originalSinger = originalSinger;
        this.singer = singer;
        this.tip = tip;
        this.url = url;
    }

    @Override
    public String toString() {
        // A null string prints as the text null, for example title='null'. operate is wrapped in
        // quotes like the string fields even though it is an int.
        return "MusicFunc{" +
                "duration=" + duration +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", originalTitle='" + originalTitle + '\'' +
                ", originalSinger='" + originalSinger + '\'' +
                ", singer='" + singer + '\'' +
                ", tip='" + tip + '\'' +
                ", url='" + url + '\'' +
                ", operate='" + operate + '\''+
                '}';
    }
}
