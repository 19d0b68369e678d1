/*
 * Runs on its own thread to turn a list of Baidu song entries into one shuffled album. run resets
 * the cursor and the result list, then checkSongList advances songIndex and asks
 * BaiduMusicUtil.getSongInfo for one song. Each callback, success or failure, calls checkSongList
 * again, so songs are fetched one after another rather than in parallel. When the cursor passes
 * the end, the collected songs are shuffled and delivered through listener.onSuccess, or through
 * onError with code 60981 if none were collected.
 */
package com.jieli.jlAI.util;

import android.text.TextUtils;

import com.jieli.jlAI.bean.JL_Album;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.bdmusic.BdTrackInfo;
import com.jieli.jlAI.bean.bdmusic.BitrateBean;
import com.jieli.jlAI.bean.bdmusic.SongBean;
import com.jieli.jlAI.bean.bdmusic.SonginfoBean;
import com.jieli.jlAI.interfaces.IDataListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 获取百度的歌单列表
 */
public class GetBaiduMusicList extends Thread {
    public static final String TAG = "GetBaiduMusicList";
    public final List<SongBean> songList;
    public final IDataListener<JL_Album> listener;
    public List<JL_Music> musicList;
    /**
     * Starts at -1 so that the first increment in checkSongList points at index 0.
     */
    public int songIndex = -1;

    public GetBaiduMusicList(List<SongBean> songList, IDataListener<JL_Album> listener) {
        this.songList = songList;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        // Resetting here lets each run start again from the first song with an empty result.
        songIndex = -1;
        musicList = new ArrayList<>();
        checkSongList();
    }

    private void checkSongList() {
        songIndex++;
        // A null songList goes straight to the final step, which reports error 60981 because
        // musicList is empty.
        if ((songList != null) && (songIndex < songList.size())) {
            getTracksForBaiDu(songList.get(songIndex));
        } else {
            if (musicList.size() > 0) {
                Collections.shuffle(musicList); //随机播放
                JL_Music jl_music = musicList.get(0);
                JL_Album jl_album = new JL_Album();
                // The album takes its id and name from whichever song the shuffle put first.
                jl_album.setId(jl_music.getId());
                jl_album.setName(jl_music.getAlbum());
                jl_album.setMusicList((ArrayList<JL_Music>) musicList);
                if (listener != null) {
                    listener.onSuccess(jl_album);
                }
            } else {
                if (listener != null) {
                    listener.onError(60981, CodeUtil.translateCode(60981));
                }
            }
        }
    }

    /**
     * getTracksBaiDu: 百度音乐获取歌曲详细信息-Track
     */
    private void getTracksForBaiDu(SongBean vo) {
        // A null entry is skipped by moving on to the next song.
        if (vo == null) {
            checkSongList();
            return;
        }
        BaiduMusicUtil.getSongInfo(vo.getSongid(), new IDataListener<BdTrackInfo>() {
            @Override
            public void onError(int code, String message) {
                Debug.w(TAG, "-getTrackForBaiDu- failed, code : " + code + " ,message : " + message);
                checkSongList();
            }

            @Override
            public void onSuccess(BdTrackInfo bdTrackInfo) {
                // A song is added only when the response has error_code 22000 and carries both
                // songinfo and bitrate; anything else is skipped without reporting an error.
                if (bdTrackInfo != null && bdTrackInfo.getError_code() == 22000) {
                    SonginfoBean songinfo = bdTrackInfo.getSonginfo();
                    BitrateBean bitrate = bdTrackInfo.getBitrate();
                    if (songinfo != null && bitrate != null) {
                        JL_Music jl_music = new JL_Music();
                        long songId = 0;
                        // A song_id that fails to parse leaves songId at 0, and then no id is set.
                        try {
                            songId = Long.valueOf(songinfo.getSong_id());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (songId != 0) {
                            jl_music.setId(songId);
                        }
                        String cover_url = songinfo.getPic_radio();
                        // Falls back to pic_big when pic_radio is empty.
                        if (TextUtils.isEmpty(cover_url)) {
                            cover_url = songinfo.getPic_big();
                        }
                        jl_music.setCoverUrl(cover_url);
                        jl_music.setTitle(songinfo.getTitle());
                        jl_music.setAlbum(songinfo.getAlbum_title());
                        jl_music.setArtist(songinfo.getAuthor());
                        jl_music.setSize(bitrate.getFile_size());
                        jl_music.setDuration(bitrate.getFile_duration());
                        jl_music.setUrl(bitrate.getFile_link());
                        if (musicList != null)
                            musicList.add(jl_music);
                    }
                }
                checkSongList();
            }
        });
    }
}
