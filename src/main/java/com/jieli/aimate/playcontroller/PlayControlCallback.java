/*
 * Base playback listener whose methods all have empty bodies, so a screen overrides only the
 * events it shows. PlayControlImpl keeps one instance that fans every event out to the registered
 * listeners, and each inner control reports into that instance.
 */
package com.jieli.aimate.playcontroller;

import android.graphics.Bitmap;

import com.jieli.audio.media_player.JL_PlayMode;

/**
 * 播放状态回调，按需覆写
 */
public class PlayControlCallback {

    public void onFailed(String message) {
    }

    public void onTitleChange(String title) {
    }

    public void onArtistChange(String artist) {
    }

    public void onPlayStateChange(boolean isPlaying) {
    }

    public void onModeChange(int mode) {
    }

    public void onCoverChange(Bitmap bitmap) {
    }

    public void onTimeChange(int currentPosition, int duration) {
    }

    public void onPlayModeChange(JL_PlayMode playMode) {
    }

    public void onValumeChange(int volume, int max) {
    }

    public void onDownloadStateChange(boolean isDownloading) {
    }
}
