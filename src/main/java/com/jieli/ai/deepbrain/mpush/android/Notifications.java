package com.jieli.ai.deepbrain.mpush.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The notification channel pushed notifications are shown in.
 */
public enum Notifications {
    I;

    public static final String CHANNEL_ID = "mpush";
    public NotificationManager manager;

    public void init(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "MPush", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
