/*
 * The playback commands shared by each audio source, so PlayControlImpl can forward one call to
 * phone music, device music or line-in; setPlayControlCallback is where the listener is handed
 * over.
 */
package com.jieli.aimate.playcontroller;

import com.jieli.audio.media_player.JL_PlayMode;

/**
 * 一种音源(手机音乐、设备音乐、AUX)的播放控制
 */
public interface PlayControl {
    void setPlayControlCallback(PlayControlCallback callback);

    void play();

    boolean isPlay();

    void pause();

    void playOrPause();

    void volumeUp();

    void volumeDown();

    void volumeUpByHand();

    void volumeDownByHand();

    void setVolume(int volume);

    void playNext();

    void playPre();

    void seekTo(int seek);

    void refresh();

    void setPlaymode(JL_PlayMode playMode);

    void setNextPlaymode();

    void onPause();

    void onStart();

    void release();
}
