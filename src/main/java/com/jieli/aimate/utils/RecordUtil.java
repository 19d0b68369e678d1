/*
 * Keeps one shared log of conversation records. Each added record is saved through DbHelper and
 * then passed to every registered listener. Pages of saved records are read back from DbHelper.
 * Listeners sit in a list that rejects duplicates.
 */
package com.jieli.aimate.utils;

import com.jieli.aimate.bean.SpeechRecord;

import java.util.ArrayList;
import java.util.List;

public class RecordUtil {

    /**
     * volatile makes the instance built inside the lock visible to threads that pass the unlocked
     * null check.
     */
    public static volatile RecordUtil instance;
    //监听
    public final List<OnDataChangeListener> listeners = new ArrayList<>();

    public static RecordUtil getInstance() {
        if (instance == null) {
            synchronized (RecordUtil.class) {
                // The second check stops two threads that both saw null from each building their
                // own instance.
                if (instance == null) {
                    instance = new RecordUtil();
                }
            }
        }
        return instance;
    }

    public interface OnDataChangeListener {
        void addSpeechRecord(SpeechRecord record);
    }

    /**
     * 添加
     * @param record 一条对话信息
     */
    public void addRecord(SpeechRecord record) {
        record.getType();
        // The save comes before the notify, so if the save throws, no listener hears of the
        // record.
        DbHelper.getInstance().saveSpeechRecord(record);
        notifyRecordAdded(record);
    }

    /**
     * Builds a record from the four values and sends it down the same save-then-notify path.
     */
    public void addRecord(int type, String userName, String text, long time) {
        SpeechRecord record = new SpeechRecord();
        record.setType(type);
        record.setUserName(userName);
        record.setText(text);
        record.setTime(time);
        addRecord(record);
    }

    public List<SpeechRecord> getRecordList(long beginId, int pageSize) {
        return DbHelper.getInstance().getSpeechRecordById(beginId,pageSize);
    }

    public void clearRecord() {
    }

    public final void notifyRecordAdded(SpeechRecord record) {
        // Listeners are called in registration order, on the thread that added the record.
        for (OnDataChangeListener listener : listeners) {
            listener.addSpeechRecord(record);
        }
    }

    public void registerOnDataChangeListener(OnDataChangeListener listener) {
        // Because of this check, registering the same listener twice still gives one callback per
        // record.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterOnDataChangeListener(OnDataChangeListener listener) {
        listeners.remove(listener);
    }
}
