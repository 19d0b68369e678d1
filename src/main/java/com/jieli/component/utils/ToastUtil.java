/*
 * Static toast helpers that show nothing until init has stored a context. Each call builds and
 * shows a new toast.
 */
package com.jieli.component.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts from anywhere, on the application context given to init.
 */
public class ToastUtil {
    private static Context context;

    public static void init(Context ctx) {
        // Only the application context is kept, so the static field holds no activity.
        context = ctx.getApplicationContext();
    }

    public static void showToastShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showToastShort(int resId) {
        // A resource id is resolved only after init; before that, nothing is shown.
        if (context != null) show(context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToastLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void showToastTop(String msg, int duration) {
        if (context == null) return;
        Toast toast = Toast.makeText(context, msg, duration);
        // Top centre of the screen, with zero offsets.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    private static void show(String msg, int duration) {
        if (context == null) return;
        Toast.makeText(context, msg, duration).show();
    }
}
