package com.jieli.aimate.utils;

/**
 * Screen events that {@link ScreenEventManager} hands on, always on the main thread.
 */
public interface IScreenEventListener {
    void onScreenOn();

    void onScreenOff();

    void onUserPresent();
}
