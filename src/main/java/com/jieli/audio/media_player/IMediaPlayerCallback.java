/*
 * Each event carries the android.media.MediaPlayer that raised it; onError also gets that player's
 * what and extra codes.
 */
package com.jieli.audio.media_player;

import android.media.MediaPlayer;

/**
 * 定制的播放器监听接口
 */
public interface IMediaPlayerCallback {
    void onPrepared(MediaPlayer mediaPlayer);

    void onCompletion(MediaPlayer mediaPlayer);

    void onSeekComplete(MediaPlayer mediaPlayer);

    void onError(MediaPlayer mediaPlayer, int what, int extra);
}
