/*
 * Lazily creates one shared instance with double-checked locking on a volatile field. Its Handler
 * is bound to the main looper, so work posted through getMainHandler runs on the UI thread.
 */
package com.jieli.jlAI.util;

import android.os.Handler;
import android.os.Looper;

public class JL_AiHandlerManager {

    public final Handler mHandler;
    public volatile static JL_AiHandlerManager mInstance;

    public JL_AiHandlerManager() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static JL_AiHandlerManager getInstance() {
        if (mInstance == null) {
            synchronized (JL_AiHandlerManager.class) {
                if (mInstance == null) {
                    mInstance = new JL_AiHandlerManager();
                }
            }
        }
        return mInstance;
    }

    public Handler getMainHandler() {
        return mHandler;
    }
}
