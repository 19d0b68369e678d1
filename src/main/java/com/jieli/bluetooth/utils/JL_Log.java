/*
 * Forwards tagged messages to android.util.Log at the debug, info, warn and error levels, with no
 * filtering of its own.
 */
package com.jieli.bluetooth.utils;

import android.util.Log;

/**
 * Logging of the bluetooth layer.
 */
public class JL_Log {
    public static boolean isSaveLogFile;

    public static void setIsSaveLogFile(boolean save) {
        isSaveLogFile = save;
    }

    public static void d(String tag, String msg) {
        // String.valueOf passes a null message on as the text "null" instead of a null reference.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
