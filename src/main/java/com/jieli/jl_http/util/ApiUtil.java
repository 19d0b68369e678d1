/*
 * Provides small static helpers: an empty-string test and a reader for the application's manifest
 * meta-data.
 */
package com.jieli.jl_http.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ApiUtil {

    /**
     * Returns true for null as well as for an empty string, as TextUtils.isEmpty does.
     */
    public static boolean checkIsEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    /**
     * The application's meta-data value under key, or null when it is missing.
     */
    public static String getMetaMsg(Context context, String key) {
        if (context == null) return null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, so it is checked before
            // getString is called.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
