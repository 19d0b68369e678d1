/*
 * Fans the screen events reported by one com.jieli.aimate.utils.ScreenEventManager out to any
 * number of listeners. The underlying manager is created with the main context when a listener
 * registers and none exists, and released when the last listener leaves. Events are forwarded to a
 * snapshot of the set.
 */
package com.jieli.bluetooth.tool;

import com.jieli.aimate.utils.IScreenEventListener;
import com.jieli.bluetooth.utils.CommonUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Hands the screen events of com.jieli.aimate.utils.ScreenEventManager to several listeners.
 */
public class ScreenEventManager implements IScreenEventListener {
    public static volatile ScreenEventManager instance;
    /**
     * A HashSet, so registering the same listener twice keeps one entry, and it is called once per
     * event.
     */
    public final Set<IScreenEventListener> listeners = new HashSet<>();
    public com.jieli.aimate.utils.ScreenEventManager screenEventManager;

    public static ScreenEventManager getInstance() {
        if (instance == null) {
            synchronized (ScreenEventManager.class) {
                if (instance == null) instance = new ScreenEventManager();
            }
        }
        return instance;
    }

    public synchronized void registerScreenEventListener(IScreenEventListener listener) {
        if (listener == null) return;
        listeners.add(listener);
        if (screenEventManager == null) {
            screenEventManager = new com.jieli.aimate.utils.ScreenEventManager(CommonUtil.getMainContext());
            screenEventManager.setScreenEventListener(this);
        }
    }

    public synchronized void unregisterScreenEventListener(IScreenEventListener listener) {
        listeners.remove(listener);
        // Release happens only once the set is empty; a later registration builds a new underlying
        // manager.
        if (listeners.isEmpty() && screenEventManager != null) {
            screenEventManager.release();
            screenEventManager = null;
        }
    }

    public synchronized Set<IScreenEventListener> copy() {
        // Callbacks loop over this copy, so a listener may unregister itself during an event
        // without disturbing the iteration.
        return new HashSet<>(listeners);
    }

    @Override
    public void onScreenOn() {
        for (IScreenEventListener listener : copy()) listener.onScreenOn();
    }

    @Override
    public void onScreenOff() {
        for (IScreenEventListener listener : copy()) listener.onScreenOff();
    }

    @Override
    public void onUserPresent() {
        for (IScreenEventListener listener : copy()) listener.onUserPresent();
    }
}
