/*
 * Converts Ximalaya SDK radios and tracks into the app's JL_Music entries or playable URLs, and
 * fetches an album's tracks to fill a SpeechAiResult. getAlbumTrack sends its request through
 * CommonRequest.getTracks. In the callback it builds the album with trackToMusic and
 * CommonUtil.covertFromJLMusicList, then reports through the listener.
 */
package com.jieli.jlAI.util;

import android.text.TextUtils;

import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiMaLaYaUtil {


    /**
     * A null list gives an empty list. Each radio maps its name to the title, its program name to
     * the artist and its 64 ts stream to the url.
     */
    public static List<JL_Music> RadioToMusic(List<Radio> radioList) {
        List<JL_Music> musicList = new ArrayList<>();
        if (radioList == null) return musicList;
        for (Radio tracks : radioList) {
            JL_Music jl_music = new JL_Music();
            jl_music.setId(tracks.getDataId());
            jl_music.setTitle(tracks.getRadioName());
            jl_music.setArtist(tracks.getProgramName());
            jl_music.setCoverUrl(tracks.getCoverUrlLarge());
            jl_music.setUrl(tracks.getRate64TsUrl());
            jl_music.setId(tracks.getDataId());
            musicList.add(jl_music);
        }
        return musicList;
    }

    /**
     * A null list gives an empty list. Album and artist are set only when the track carries an
     * album or an announcer.
     */
    public static List<JL_Music> trackToMusic(List<Track> trackList) {
        List<JL_Music> musicList = new ArrayList<>();
        if (trackList == null) return musicList;
        for (Track tracks : trackList) {
            JL_Music jl_music = new JL_Music();
            jl_music.setId(tracks.getDataId());
            if (tracks.getAlbum() != null)
                jl_music.setAlbum(tracks.getAlbum().getAlbumTitle());
            if (tracks.getAnnouncer() != null)
                jl_music.setArtist(tracks.getAnnouncer().getNickname());
            jl_music.setCoverUrl(tracks.getCoverUrlLarge());
            // Duration is scaled by 1000, so 240 becomes 240000.
            jl_music.setDuration(tracks.getDuration() * 1000);
            jl_music.setTitle(tracks.getTrackTitle());
            // Prefers the 64 play URL and otherwise uses the 32 one even if it is empty, so a
            // track with neither gets an empty or null url.
            if (!TextUtils.isEmpty(tracks.getPlayUrl64())) {
                jl_music.setUrl(tracks.getPlayUrl64());
            } else {
                jl_music.setUrl(tracks.getPlayUrl32());
            }
            musicList.add(jl_music);
        }
        return musicList;
    }

    /**
     * trackList must not be null. Tracks with no play URL are skipped, and a URL string that fails
     * to parse is logged and dropped, so the result can be shorter than the input.
     */
    public static List<URL> trackToUrl(List<Track> trackList) {
        List<URL> urlList = new ArrayList<>();
        for (Track tracks : trackList) {
            URL url = null;
            try {
                if (!TextUtils.isEmpty(tracks.getPlayUrl64())) {
                    url = new URL(tracks.getPlayUrl64());
                } else if (!TextUtils.isEmpty(tracks.getPlayUrl32())) {
                    url = new URL(tracks.getPlayUrl32());
                } else {
                    continue;
                }
                urlList.add(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return urlList;
    }


    /**
     * getAlbumTrack: 喜马拉雅-专辑-获取专辑中的歌曲列表
     */
    public static void getAlbumTrack(final Album album, final SpeechAiResult speechAiResult,
                                     final StringBuilder jsonExt, final INluHandler.HandlerResultListener listener) {
        // The request is keyed by album_id, with the album id as decimal text.
        Map<String, String> map = new HashMap<>();
        map.put("album_id", album.getId() + "");
        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(TrackList trackList) {
                // A response with no tracks is routed to onError with code 0, which gives the
                // empty-result message.
                if (trackList != null && trackList.getTracks().size() > 0) {
                    List<JL_Music> musicList = XiMaLaYaUtil.trackToMusic(trackList.getTracks());
                    // The album object gets the Ximalaya album id and the album name of the first
                    // track.
                    speechAiResult.setObject(CommonUtil.covertFromJLMusicList(album.getId(), musicList));
                    speechAiResult.setResult(1);
                    // jsonExt is appended to, not replaced, so any text the caller already put in
                    // it stays in front of the message.
                    jsonExt.append("为你找到:").append(album.getAlbumTitle());
                    speechAiResult.setMessage(jsonExt.toString());
                    listener.onResult(speechAiResult);
                } else {
                    onError(0, "");
                }
            }

            @Override
            public void onError(int i, String s) {
                speechAiResult.setResult(0);
                speechAiResult.setCode(i);
                // Code 1005 gets the key-error message; every other code, including the 0 from an
                // empty result, gets the empty-result one. Both paths set result to 0 and copy the
                // code before calling the listener.
                if (i == 1005) {
                    jsonExt.append("获取密钥出错");
                } else {
                    jsonExt.append("搜索结果为空");
                }
                speechAiResult.setMessage(jsonExt.toString());
                listener.onResult(speechAiResult);
            }
        });
    }
}
