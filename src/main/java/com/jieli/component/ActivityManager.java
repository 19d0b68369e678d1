/*
 * Tracks activities through the application's lifecycle callbacks once init has registered the
 * shared instance. onActivityCreated appends to a list, onActivityDestroyed removes from it, and
 * onActivityResumed records the activity in front. The lookups and popAllActivity read that list,
 * so before init every query sees an empty list and a null current activity.
 */
package com.jieli.component;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's living activities in creation order and the one in front.
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {
    private static ActivityManager instance;
    private final List<Activity> activities = new ArrayList<>();
    private Activity currentActivity;

    public static ActivityManager getInstance() {
        // Created lazily with no lock; init and the lifecycle callbacks use this one instance.
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public static void init(Application application) {
        // Only activities created after this call are tracked.
        application.registerActivityLifecycleCallbacks(getInstance());
    }

    /**
     * Matches the fully qualified class name. When several instances exist, the earliest created
     * one is returned; null is returned when none matches.
     */
    public Activity findActivtyByName(String className) {
        for (Activity activity : activities) {
            if (activity.getClass().getName().equals(className)) {
                return activity;
            }
        }
        return null;
    }

    public void popAllActivity() {
        // Iterates a copy so that removals through onActivityDestroyed cannot disturb the loop.
        // The list empties only as each activity is actually destroyed.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public Activity getTopActivity() {
        // The last created activity still alive, which can differ from the resumed one held in
        // currentActivity.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public int getCacheActivitySize() {
        return activities.size();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        // Clears the reference so that a destroyed activity is never returned as current.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
