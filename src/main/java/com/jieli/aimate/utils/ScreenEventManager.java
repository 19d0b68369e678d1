/*
 * Turns the system's screen-on, screen-off and user-present broadcasts into calls on one listener,
 * run on the main thread. The constructor registers the receiver at once. Each broadcast is mapped
 * to an event code and posted through a main-looper Handler, which calls whatever listener is set
 * when the post runs. getScreenState asks PowerManager directly instead. release undoes the
 * constructor's setup and clears the context.
 */
package com.jieli.aimate.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

public class ScreenEventManager {
    /**
     * getScreenState also returns these codes, or -1 when no PowerManager is available.
     */
    public static final int TYPE_SCREEN_ON = 0;
    public static final int TYPE_SCREEN_OFF = 1;
    public static final int TYPE_USER_PRESENT = 2;
    public Context context;
    public Handler handler;
    public IScreenEventListener screenEventListener;
    public ScreenBroadcastReceiver screenReceiver;

    public ScreenEventManager(Context context) {
        if (context == null) {
            // A null context is rejected up front, because the Handler and the receiver
            // registration both dereference it.
            throw new NullPointerException("context must not be empty");
        }
        this.context = context;
        // With the main looper, listener callbacks run on the main thread whatever thread delivers
        // the broadcast.
        handler = new Handler(this.context.getMainLooper());
        registerScreenReceiver();
    }

    public final void unregisterScreenReceiver() {
        // The null check means a second call does not unregister again, since Android throws
        // IllegalArgumentException for a receiver that is not registered.
        if (null != screenReceiver) {
            this.context.unregisterReceiver(screenReceiver);
            this.screenReceiver = null;
        }
    }

    @Override
    public void finalize() throws Throwable {
        // If release already ran, this call finds screenReceiver null and skips unregistering.
        release();
        super.finalize();
    }

    public int getScreenState() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            boolean isScreenOn;
            // isInteractive exists from API 20 (KITKAT_WATCH); older devices fall back to
            // isScreenOn.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                isScreenOn = powerManager.isInteractive();
            } else {
                //noinspection deprecation
                isScreenOn = powerManager.isScreenOn();
            }
            if (isScreenOn) {
                return TYPE_SCREEN_ON;
            } else {
                return TYPE_SCREEN_OFF;
            }
        }
        return -1;
    }

    public void release() {
        unregisterScreenReceiver();
        // A null token removes every pending callback and message, so events already posted never
        // reach a listener.
        handler.removeCallbacksAndMessages(null);
        setScreenEventListener(null);
        context = null;
    }

    public void setScreenEventListener(IScreenEventListener screenEventListener) {
        this.screenEventListener = screenEventListener;
    }

    public final void registerScreenReceiver() {
        // Guarding on the field prevents a second receiver from being registered for the same
        // actions.
        if (null == screenReceiver) {
            screenReceiver = new ScreenBroadcastReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            this.context.registerReceiver(screenReceiver, filter);
        }
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            String action = intent.getAction();
            // Intents with a null or empty action are ignored, and unlisted actions match no case.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case Intent.ACTION_SCREEN_ON:
                    postEvent(TYPE_SCREEN_ON);
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    postEvent(TYPE_SCREEN_OFF);
                    break;
                case Intent.ACTION_USER_PRESENT:
                    postEvent(TYPE_USER_PRESENT);
                    break;
            }
        }
    }

    // Dispatches the screen event to the listener on the main thread
    public final void postEvent(final int eventType) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, not when it was queued, so clearing it
                // in between drops the event.
                if (null == screenEventListener) {
                    return;
                }
                switch (eventType) {
                    case TYPE_SCREEN_ON:
                        screenEventListener.onScreenOn();
                        break;
                    case TYPE_SCREEN_OFF:
                        screenEventListener.onScreenOff();
                        break;
                    case TYPE_USER_PRESENT:
                        screenEventListener.onUserPresent();
                        break;
                }
            }
        });
    }
}
