/*
 * Keeps two process-wide statics for the bluetooth layer: an application context stored by
 * setMainContext, and a handler on the main looper that is built on first use. getMainHandler is
 * synchronized, so concurrent first calls share one handler. checkNotNull throws
 * NullPointerException on null.
 */
package com.jieli.bluetooth.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The application context and the main-thread handler of the bluetooth layer.
 */
public class CommonUtil {
    public static Context mainContext;
    public static Handler mainHandler;

    public static void setMainContext(Context context) {
        // Stores getApplicationContext() so that an activity passed in is not kept alive by this
        // static field; null clears the field.
        mainContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getMainContext() {
        return mainContext;
    }

    public static synchronized Handler getMainHandler() {
        // The handler is rebuilt when it is missing, or when the public field was set to a handler
        // on another looper.
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException("object is null");
        }
    }
}
