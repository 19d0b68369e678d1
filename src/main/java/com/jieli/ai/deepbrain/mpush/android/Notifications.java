package com.jieli.ai.deepbrain.mpush.android;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The system notifications of pushed messages.
 */
public enum Notifications {
    /**
     * Holds the system notification service for the one process-wide instance; init fetches it
     * once and ignores later calls, whatever context they pass.
     */
    I;

    private NotificationManager manager;

    public void init(Context context) {
        if (manager == null) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }
}
