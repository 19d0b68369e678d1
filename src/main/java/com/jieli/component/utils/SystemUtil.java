/*
 * Window and app-launch helpers. One draws the screen content behind a transparent status bar. The
 * other finds an installed app by its displayed label and starts its launch activity.
 */
package com.jieli.component.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class SystemUtil {

    /**
     * Lays the screen under a transparent status bar; dark icons when asked.
     */
    public static void setImmersiveStateBar(Window window, boolean isDarkIcon) {
        if (window == null) return;
        // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // FLAG_TRANSLUCENT_STATUS cleared, so both flag changes come first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (isDarkIcon) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Starts the installed app whose label is appName; false when none is found.
     */
    public static boolean startAppByName(Context context, String appName, boolean fuzzy, boolean newTask) {
        if (context == null || appName == null) return false;
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            String label = String.valueOf(pm.getApplicationLabel(info));
            // In fuzzy mode either string may contain the other. For example, appName "Music"
            // matches the label "Music Player", and "Music Player Pro" matches "Music". The first
            // matching app in the installed list is started.
            if (fuzzy ? label.contains(appName) || appName.contains(label) : label.equals(appName)) {
                Intent intent = pm.getLaunchIntentForPackage(info.packageName);
                // Apps with no launch intent are skipped, and the search goes on.
                if (intent == null) continue;
                // Needed when the context is not an activity.
                if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }
}
