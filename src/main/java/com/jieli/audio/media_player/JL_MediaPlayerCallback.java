/*
 * Empty bodies let a listener override only the events it needs; onMusicCompletion exists both
 * with and without the finished music as argument.
 */
package com.jieli.audio.media_player;

/**
 * 播放器状态回调，按需覆写
 */
public class JL_MediaPlayerCallback {

    public void onMusicChanged(Music music) {
    }

    public void onMusicPlay() {
    }

    public void onMusicPause() {
    }

    public void onMusicCompletion() {
    }

    public void onMusicCompletion(Music music) {
    }

    public void onMusicPlayMode(JL_PlayMode mode) {
    }

    public void onHistoryChange() {
    }

    public void onCollectedChange() {
    }

    public void onError(int code, String message) {
    }
}
