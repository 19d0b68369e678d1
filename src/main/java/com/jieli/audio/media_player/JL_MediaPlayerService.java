/*
 * Creates the player in onCreate, which runs before any bind, so LocalBinder.getService hands
 * every client that player rather than the service; onDestroy releases it.
 */
package com.jieli.audio.media_player;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 承载播放器的服务，绑定后通过LocalBinder取得播放器
 */
public class JL_MediaPlayerService extends Service {
    private JL_MediaPlayer mediaPlayer;
    private final LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public JL_MediaPlayer getService() {
            return mediaPlayer;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The player gets this service as its context.
        mediaPlayer = new JL_MediaPlayer(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }
}
