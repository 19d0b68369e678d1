// Stand-in for the XiMaLaYa open SDK (com.ximalaya.ting.android.opensdk), which is not served: see CommonRequest.
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;

import org.json.JSONObject;

public class Track {
    private long dataId;
    private String trackTitle;
    private int duration;
    private String coverUrlLarge;
    private String playUrl64;
    private String playUrl32;
    private SubordinatedAlbum album;
    private Announcer announcer;

    /** One track of the platform's answer. */
    public static Track fromJson(JSONObject json) {
        Track track = new Track();
        // The SDK builds its tracks from the answer itself and its Track has no fromJson; here a
        // missing key gives 0 or an empty string, not null.
        track.dataId = json.optLong("id");
        track.trackTitle = json.optString("track_title");
        track.duration = json.optInt("duration");
        track.coverUrlLarge = json.optString("cover_url_large");
        track.playUrl64 = json.optString("play_url_64");
        track.playUrl32 = json.optString("play_url_32");
        JSONObject album = json.optJSONObject("subordinated_album");
        if (album != null) track.album = new SubordinatedAlbum(album.optString("album_title"));
        JSONObject announcer = json.optJSONObject("announcer");
        if (announcer != null) track.announcer = new Announcer(announcer.optString("nickname"));
        return track;
    }

    public long getDataId() {
        return dataId;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public int getDuration() {
        return duration;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public String getPlayUrl64() {
        return playUrl64;
    }

    public String getPlayUrl32() {
        return playUrl32;
    }

    public SubordinatedAlbum getAlbum() {
        return album;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }
}
