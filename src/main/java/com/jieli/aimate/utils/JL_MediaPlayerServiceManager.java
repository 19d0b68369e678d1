/*
 * Lazily created process-wide singleton that asks JL_MediaPlayer for an instance and keeps the one
 * delivered to its callback.
 */
package com.jieli.aimate.utils;

import com.jieli.audio.media_player.JL_MediaPlayer;

/**
 * 启动并绑定播放器服务，绑定完成前getJl_mediaPlayer()为null
 */
public class JL_MediaPlayerServiceManager {
    private static JL_MediaPlayerServiceManager instance;
    private JL_MediaPlayer jl_mediaPlayer;

    public static synchronized JL_MediaPlayerServiceManager getInstance() {
        if (instance == null) {
            instance = new JL_MediaPlayerServiceManager();
        }
        return instance;
    }

    /**
     * Returns at once; the field is set later from the callback, and calling this again replaces
     * it with the next player delivered.
     */
    public void bindService() {
        JL_MediaPlayer.instantiate(ContextUtil.getContext(), new JL_MediaPlayer.OnMusicPlayerInstListener() {
            @Override
            public void onInstantiated(JL_MediaPlayer musicPlayer) {
                jl_mediaPlayer = musicPlayer;
            }
        });
    }

    public JL_MediaPlayer getJl_mediaPlayer() {
        return jl_mediaPlayer;
    }
}
