/*
 * Wraps android.util.Log at four levels behind one static switch, which is on by default;
 * setIsLog(false) silences every method.
 */
package com.jieli.component;

import android.util.Log;

/**
 * Log output that can be switched off as a whole.
 */
public class Logcat {
    private static boolean isLog = true;

    public static void setIsLog(boolean log) {
        isLog = log;
    }

    public static void d(String tag, String msg) {
        // String.valueOf logs a null message as the text "null".
        if (isLog) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isLog) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (isLog) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isLog) Log.e(tag, String.valueOf(msg));
    }
}
