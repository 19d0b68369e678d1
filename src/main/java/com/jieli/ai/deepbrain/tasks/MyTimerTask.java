/*
 * Keeps one delayed callback on the main handler for the next reminders in the database, and
 * broadcasts each reminder when that callback fires. update cancels any pending callback, fetches
 * the rows that share the earliest date after now, and schedules itself for that date. run sends
 * one broadcast per due row and then calls update again.
 */
package com.jieli.ai.deepbrain.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jieli.ai.deepbrain.bean.AlarmEvent;
import com.jieli.ai.deepbrain.database.AlarmDBManager;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.JL_AiHandlerManager;

import java.util.List;

/**
 * Waits for the next stored reminder and, when it falls due, broadcasts it to the app's alarm
 * receiver.
 */
public class MyTimerTask implements Runnable {
    public static final String ACTION_ALARM_NOTIFY = "ai_speech_cmd_alarm_task_notify";
    private static MyTimerTask instance;
    private List<AlarmEvent> pending;
    /**
     * The date of the batch last fired. update searches after the later of this value and the
     * clock, so the same rows are not fetched again while the clock still reads earlier than their
     * date.
     */
    private long lastDue;

    public static synchronized MyTimerTask getInstance() {
        if (instance == null) {
            instance = new MyTimerTask();
        }
        return instance;
    }

    /**
     * Schedules the earliest reminder still ahead.
     */
    public synchronized void update() {
        JL_AiHandlerManager.getInstance().getMainHandler().removeCallbacks(this);
        long now = Math.max(System.currentTimeMillis(), lastDue);
        pending = AlarmDBManager.getInstance(CommonUtil.getContext()).getNextAlarms(now);
        if (!pending.isEmpty()) {
            // The delay is due time minus now; for example, due at 10 000 with now at 7 000 gives
            // 3 000 ms.
            JL_AiHandlerManager.getInstance().getMainHandler().postDelayed(this, pending.get(0).getDate() - now);
        }
    }

    @Override
    public void run() {
        Context context = CommonUtil.getContext();
        List<AlarmEvent> due;
        synchronized (this) {
            due = pending;
            lastDue = due.get(0).getDate();
        }
        for (AlarmEvent event : due) {
            Bundle data = new Bundle();
            data.putString("alarm_event_text", event.getEvent());
            Intent intent = new Intent(ACTION_ALARM_NOTIFY);
            intent.setPackage(context.getPackageName());
            intent.putExtra("alarm_data", data);
            context.sendBroadcast(intent);
        }
        update();
    }
}
