package com.jieli.aimate;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.MediaStoreProvider;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerService;
import java.lang.reflect.Field;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Phone music for tests: the media database filled with tracks, and the player service bound as Android binds it. */
public final class MusicSupport {
  private MusicSupport() {}

  /** Adds tracks (title, duration ms) to the phone's media database; the media player is told each file's duration. */
  public static void addPhoneMusic(Object... titleAndDuration) {
    Context app = RuntimeEnvironment.getApplication();
    Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    for (int i = 0; i < titleAndDuration.length; i += 2) {
      String title = (String) titleAndDuration[i];
      int duration = (Integer) titleAndDuration[i + 1];
      String path = "/sdcard/Music/" + title + ".mp3";
      ContentValues v = new ContentValues();
      v.put(MediaStore.Audio.Media.TITLE, title);
      v.put(MediaStore.Audio.Media.ARTIST, "Artist " + title);
      v.put(MediaStore.Audio.Media.ALBUM, "Album");
      v.put(MediaStore.Audio.Media.DURATION, duration);
      v.put(MediaStore.Audio.Media.SIZE, duration * 16L);
      v.put(MediaStore.Audio.Media.DATA, path);
      app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }
  }

  /** Binds JL_MediaPlayerService the way the system would (Robolectric hands out no binder by itself). */
  public static JL_MediaPlayer bindPlayer() {
    Context app = RuntimeEnvironment.getApplication();
    ContextUtil.setContext(app);
    IBinder binder = Robolectric.buildService(JL_MediaPlayerService.class).create().get().onBind(null);
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
        new Intent(app, JL_MediaPlayerService.class), new ComponentName(app, JL_MediaPlayerService.class), binder);
    JL_MediaPlayerServiceManager.getInstance().bindService();
    shadowOf(Looper.getMainLooper()).idle();
    return JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
  }

  /** Forgets the player singletons between tests. */
  public static void reset() throws Exception {
    set(JL_MediaPlayer.class, "instance", null);
    ((List<?>) get(JL_MediaPlayer.class, "pendingListeners")).clear();
    set(JL_MediaPlayerServiceManager.class, "instance", null);
  }

  private static Object get(Class<?> c, String name) throws Exception {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(null);
  }

  private static void set(Class<?> c, String name, Object value) throws Exception {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    f.set(null, value);
  }
}
