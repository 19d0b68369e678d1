/*
 * Reads and saves speech-record rows through LitePal from a lazily created singleton. Both read
 * paths run the same query: up to count rows with ids below a given id, with the later
 * id-descending order clause deciding the order. They rebuild the music list of type-2 records
 * from stored JSON with Gson, then reverse the page so it runs from the oldest id to the newest.
 * One path blocks and returns the list, and the other runs the query asynchronously and hands the
 * list to a callback.
 */
package com.jieli.aimate.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jieli.aimate.bean.SpeechRecord;
import com.jieli.audio.media_player.Music;
import com.jieli.component.Logcat;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindMultiCallback;

public class DbHelper {

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * object.
     */
    public volatile static DbHelper instance;

    public static DbHelper getInstance() {
        if (instance == null) {
            synchronized (DbHelper.class) {
                if (instance == null) {
                    instance = new DbHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Example: with id 100 and count 3, rows below 100 are taken highest first, such as 99, 98,
     * 97, and returned as 97, 98, 99. Passing the smallest id of a page fetches the page before
     * it.
     */
    public List<SpeechRecord> getSpeechRecordById(long id, int count) {
        long start = new Date().getTime();
        List<SpeechRecord> list = LitePal.where("id < ?", String.valueOf(id)).order("id").limit(count).order("id desc").find(SpeechRecord.class);
        List<Music> list1;
        for (SpeechRecord speechRecord : list) {
            // 类型2为播放音乐的记录
            if (speechRecord.getType() == 2) {
                Gson gson = new Gson();
                String music = speechRecord.getMusicString();
                // A null or empty JSON string leaves the record's music list unset instead of
                // parsing it.
                if (!TextUtils.isEmpty(music)) {
                    list1 = gson.fromJson(music, new TypeToken<List<Music>>() {
                    }.getType());
                    speechRecord.setMusicList(list1);
                }
            }
        }
        // Reverses in place, so the returned list is the same object LitePal produced.
        Collections.reverse(list);
        // Logs the elapsed milliseconds of the query and parsing.
        Logcat.e("sen", "time:" + (new Date().getTime() - start));
        return list;
    }

    public void getSpeechRecordByIdAsync(long id, int count, final FindMultiCallback<SpeechRecord> listener) {
        LitePal.where("id < ?", String.valueOf(id)).order("id").limit(count).order("id desc").findAsync(SpeechRecord.class).listen(new FindMultiCallback<SpeechRecord>() {
            @Override
            public void onFinish(List<SpeechRecord> allSongs) {
                List<Music> list1;
                for (SpeechRecord speechRecord : allSongs) {
                    // 类型2为播放音乐的记录
                    if (speechRecord.getType() == 2) {
                        Gson gson = new Gson();
                        String music = speechRecord.getMusicString();
                        if (!TextUtils.isEmpty(music)) {
                            list1 = gson.fromJson(music, new TypeToken<List<Music>>() {
                            }.getType());
                            speechRecord.setMusicList(list1);
                        }
                    }
                }
                // Same reversal as the blocking path. With a null listener the parsed records are
                // simply dropped.
                Collections.reverse(allSongs);
                if (listener != null) {
                    listener.onFinish(allSongs);
                }
            }
        });
    }

    public void saveSpeechRecord(SpeechRecord record) {
        // Delegates to LitePal, which inserts a new row or updates the existing one for this
        // record.
        record.save();
    }
}
