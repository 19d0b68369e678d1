/*
 * Static helpers that write a single int, boolean or string value to one private preference file.
 */
package com.jieli.component.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference store.
 */
public class PreferencesHelper {
    private static final String NAME = "jl_preferences";

    public static SharedPreferences getSharedPreferences(Context context) {
        // Going through the application context means any context passed in opens the same
        // app-wide file.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putIntValue(Context context, String key, int value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putStringValue(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }
}
