/*
 * Adapts the push client's logger interface to Android's Log under one tag, formatting each
 * message with String.format. The public enabled flag, also set through enable, turns all four
 * levels off at once, and while it is off no formatting is done.
 */
package com.jieli.ai.deepbrain.mpush.android;

import android.util.Log;

import com.mpush.api.Logger;

/**
 * The push client's log in logcat.
 */
public class MPushLog implements Logger {
    private static final String TAG = "MPush";
    public boolean enabled = true;

    @Override
    public void enable(boolean enable) {
        enabled = enable;
    }

    @Override
    public void d(String format, Object... args) {
        if (enabled) Log.d(TAG, String.format(format, args));
    }

    @Override
    public void i(String format, Object... args) {
        if (enabled) Log.i(TAG, String.format(format, args));
    }

    @Override
    public void w(String format, Object... args) {
        if (enabled) Log.w(TAG, String.format(format, args));
    }

    @Override
    public void e(Throwable e, String format, Object... args) {
        if (enabled) Log.e(TAG, String.format(format, args), e);
    }
}
