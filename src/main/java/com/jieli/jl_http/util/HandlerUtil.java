package com.jieli.jl_http.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs listener callbacks on the main thread.
 */
public class HandlerUtil {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }
}
