/*
 * Keeps one cached list of local music read from MediaStore and rebuilds it when the media store
 * reports a change. The content observer, run on the main looper, drops the cache, reloads through
 * loadAll and hands the new list to every registered observer. clean forces the next loadAll to
 * query again, and release stops watching and forgets all observers.
 */
package com.jieli.audio.media_player;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 从MediaStore读取手机本地音乐，媒体库变化时重新读取并通知观察者
 */
public class JL_LocalMusicLoader {
    private final ContentResolver contentResolver;
    private final List<MusicObserver> observers = new ArrayList<>();
    private List<Music> cache;

    /**
     * Observers are notified from a copy of the list, so one may unregister inside onChange
     * without breaking the loop.
     */
    private final ContentObserver contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            cache = null;
            List<Music> musicList = loadAll();
            for (MusicObserver observer : new ArrayList<>(observers)) {
                observer.onChange(musicList);
            }
        }
    };

    public JL_LocalMusicLoader(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
        // With notifyForDescendants true, changes to single track URIs under the external audio
        // URI also trigger a reload.
        contentResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    /**
     * 读取全部本地音乐，结果缓存到clean()或媒体库变化为止
     */
    public synchronized List<Music> loadAll() {
        if (cache != null) {
            return cache;
        }
        List<Music> musicList = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA};
        // The selection keeps only rows the media store flags as music.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order, so the projection and these reads
                // must change together.
                musicList.add(new Music(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3),
                        cursor.getLong(4), cursor.getString(5), cursor.getString(6), null, 0));
            }
            cursor.close();
        }
        // A null cursor still caches an empty list, which is returned until clean or the next
        // media change.
        cache = musicList;
        return cache;
    }

    public void registerMusicObserver(MusicObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterMusicObserver(MusicObserver observer) {
        observers.remove(observer);
    }

    public synchronized void clean() {
        cache = null;
    }

    public void release() {
        contentResolver.unregisterContentObserver(contentObserver);
        observers.clear();
        clean();
    }
}
