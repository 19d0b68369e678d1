/*
 * Fans out messages on one main-looper handler to every registered callback. A lazily created
 * shared instance holds both the handler and the callback list. Senders post to getMainHandler(),
 * and each message reaches each callback in the order the callbacks were added.
 */
package com.jieli.component.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * One main-thread handler; every message sent to it reaches every registered callback.
 */
public class HandlerManager {
    private static HandlerManager instance;
    private final List<Handler.Callback> callbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Iterates over a copy, so a callback may add or remove callbacks while a message is
            // being dispatched.
            for (Handler.Callback callback : new ArrayList<>(callbacks)) {
                callback.handleMessage(msg);
            }
            return false;
        }
    });

    public static HandlerManager getInstance() {
        if (instance == null) {
            instance = new HandlerManager();
        }
        return instance;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void addMsgCallback(Handler.Callback callback) {
        // Duplicates are ignored, so a callback added twice still gets each message once.
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeMsgCallback(Handler.Callback callback) {
        callbacks.remove(callback);
    }
}
