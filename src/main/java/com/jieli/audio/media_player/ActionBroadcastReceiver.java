/*
 * Turns media-button key broadcasts into calls on a media session callback set through
 * setCallback; without one, every broadcast is ignored, as are key codes not listed below.
 */
package com.jieli.audio.media_player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

/**
 * 媒体按键广播，转给媒体会话的回调
 */
public class ActionBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static because the system may create a new receiver for each broadcast, so an instance
     * cannot keep the callback.
     */
    private static MediaSessionCompat.Callback callback;

    public static void setCallback(MediaSessionCompat.Callback sessionCallback) {
        callback = sessionCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the key press is acted on; otherwise the release broadcast would trigger each
        // action a second time.
        if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                callback.onPlay();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                callback.onPause();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            // The toggle and the headset button decide by the player's current state; with no
            // player instance they play.
            case KeyEvent.KEYCODE_HEADSETHOOK:
                JL_MediaPlayer player = JL_MediaPlayer.getInstance();
                if (player != null && player.isPlaying()) {
                    callback.onPause();
                } else {
                    callback.onPlay();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                callback.onSkipToNext();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                callback.onSkipToPrevious();
                break;
        }
    }
}
