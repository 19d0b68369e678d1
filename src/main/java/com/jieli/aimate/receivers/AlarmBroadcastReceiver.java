/*
 * Receives alarm broadcasts for the two actions that register subscribes to. From each intent it
 * takes the "alarm_data" bundle and passes that bundle's "alarm_event_text" string, along with the
 * whole bundle, to the listener supplied at construction. Each register call on a context must be
 * paired with a later unregister on the same context.
 */
package com.jieli.aimate.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.jieli.component.Logcat;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    public final OnAlarmEventChange alarmListener;

    public AlarmBroadcastReceiver(OnAlarmEventChange alarmListener) {
        this.alarmListener = alarmListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logcat.i("AlarmBroadcastReceiver","------------------------------alarm receiver---------------------");
        if (context == null || intent == null) return;
        Bundle data = intent.getBundleExtra("alarm_data");
        // Intents without the bundle, or a null listener, are dropped without any callback.
        if (alarmListener != null && data != null) {
            alarmListener.onAlarmChange(data.getString("alarm_event_text"), data);
        }
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jieli.aimate.alarm_handler");
        filter.addAction("ai_speech_cmd_alarm_task_notify");
        // On Android 13 and later the receiver is registered as not exported, so other apps cannot
        // send to it; earlier versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    public void unregister(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jieli.aimate.alarm_handler");
        filter.addAction("ai_speech_cmd_alarm_task_notify");
        // Android throws IllegalArgumentException here if this receiver is not currently
        // registered on that context.
        context.unregisterReceiver(this);
    }

    public interface OnAlarmEventChange {
        /**
         * actionType holds the bundle's "alarm_event_text" value, which is null when that key is
         * absent.
         */
        void onAlarmChange(String actionType, Bundle data);
    }
}
