/*
 * Keeps one MediaPlayer in a shared instance that is created lazily. Each play releases the
 * previous player, then prepares the new source asynchronously and starts it once prepared.
 */
package com.jieli.component.audio;

import android.media.MediaPlayer;

import com.jieli.component.Logcat;

/**
 * Plays one short sound from a path or URL, stopping the one before.
 */
public class ShortAudioPlayer {
    private static ShortAudioPlayer instance;
    private MediaPlayer player;

    public static ShortAudioPlayer getInstance() {
        if (instance == null) {
            instance = new ShortAudioPlayer();
        }
        return instance;
    }

    public void play(String path) {
        if (player != null) {
            // Releasing first stops any sound still playing and frees its player before the next
            // one is created.
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (Exception e) {
            // A failure is only logged. The new player stays in the field and is released on the
            // next play.
            Logcat.w("ShortAudioPlayer", "play failed: " + e.getMessage());
        }
    }
}
