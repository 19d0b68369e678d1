/*
 * Shows a full-screen, non-focusable popup over the current top activity that plays a looping
 * speech animation GIF chosen by the current theme. showView and dismissView only post
 * showRunnable or stopTask to the main handler, after removing any queued copy, so calls from any
 * thread collapse into one pending action run on the main thread. showViewAction always dismisses
 * first, then shows the popup and starts loadGif; Glide's onResourceReady stores and starts the
 * drawable in gifDrawable, which stopAnim stops and clears. release dismisses and drops both
 * queued runnables.
 */
package com.jieli.aimate.tipdialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.jieli.aimate.R;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.component.ActivityManager;
import com.jieli.component.utils.HandlerManager;
import com.jieli.jlAI.util.Debug;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import unnamed.ThemeManager;

/**
 *
 * Talk anim view
 */
public class RadioAnimView {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public volatile static RadioAnimView instance;
    public final String tag = "RadioAnimView";
    public final Context context;
    public final PopupWindow popupWindow;
    public final ImageView animView;
    public GifDrawable gifDrawable;

    public final Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            dismissViewAction();
        }
    };

    public final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            showViewAction();
        }
    };

    public static RadioAnimView getInstance() {
        if (instance == null) {
            synchronized (RadioAnimView.class) {
                if (instance == null) {
                    instance = new RadioAnimView(ContextUtil.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Inflates the layout once; the same popup and image view are reused for every show, and the
     * popup does not take focus from the activity.
     */
    public RadioAnimView(Context context) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_radio_anim, null);
        animView = rootView.findViewById(R.id.radio_anim);
        popupWindow = new PopupWindow(rootView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(false);
        int bgColor = context.getResources().getColor(R.color.bg_speech_anim);
        popupWindow.setBackgroundDrawable(new ColorDrawable(bgColor));
    }

    /**
     * Removing before posting means several quick calls run showViewAction only once.
     */
    public void showView() {
        Debug.e(tag, "----------showView  --------" + (gifDrawable == null));
        HandlerManager.getInstance().getMainHandler().removeCallbacks(showRunnable);
        HandlerManager.getInstance().getMainHandler().post(showRunnable);
    }

    public void showViewAction() {
        // PopupWindow ignores showAtLocation while already showing, so dismissing first makes a
        // repeat show restart the popup and the animation.
        dismissViewAction();
        Activity topActivity = ActivityManager.getInstance().getCurrentActivity();
        // With no current activity there is no window to attach to, so nothing is shown.
        if (topActivity == null) return;
        Debug.e(tag, "----------showViewAction  --------" + topActivity.getClass().getName());
        View parentView = topActivity.getWindow().getDecorView();
        if (popupWindow != null) {
            int[] location = new int[2];
            parentView.getLocationOnScreen(location);
            // Anchored to the top activity's decor view at the top with zero offset; with
            // MATCH_PARENT size it covers the window.
            popupWindow.showAtLocation(parentView, Gravity.TOP, 0, 0);
            loadGif();
        }
    }

    public void dismissView() {
        HandlerManager.getInstance().getMainHandler().removeCallbacks(stopTask);
        HandlerManager.getInstance().getMainHandler().post(stopTask);
    }

    public void dismissViewAction() {
        if (popupWindow != null) {
            // Stops the animation before hiding the popup, even when the popup is already hidden.
            stopAnim();
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * gifDrawable is nulled in finally, so it is cleared even if stop throws and later calls do
     * nothing.
     */
    public final void stopAnim() {
        Debug.e(tag, "----------stopAnim  --------" + (gifDrawable == null));
        if (gifDrawable != null) {
            try {
                gifDrawable.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                gifDrawable = null;
            }
        }
    }

    public void loadGif() {
        Debug.e(tag, "----------loadGif  --------");
        String theme = ThemeManager.getInstance().getCurrentTheme();
        String resName = context.getResources().getResourceName(R.mipmap.gif_new_speech_anim);
        // Builds the themed variant name, e.g. theme "dark" looks up "gif_new_speech_anim_dark";
        // getIdentifier returns 0 when that variant does not exist (or no skin is loaded), and
        // then the default animation is used.
        int resId = context.getResources().getIdentifier(resName + "_" + theme, "mipmap", context.getPackageName());
        if (resId == 0) resId = R.mipmap.gif_new_speech_anim;

        RequestBuilder<GifDrawable> requestBuilder = Glide.with(context).asGif();
        requestBuilder.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC));
        requestBuilder.load(resId);
        // Both callbacks return false, so Glide still passes the result or error on to the target
        // as usual.
        requestBuilder.listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(GlideException exception, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                Debug.e(tag, "----------loadGif failed--------");
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable gifDrawable, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                Debug.e(tag, "----------loadGif successed--------");
                RadioAnimView.this.gifDrawable = gifDrawable;
                // -1: loop forever
                gifDrawable.setLoopCount(-1);
                gifDrawable.start();
                return false;
            }
        });
        // Starts the request; the decoded GIF is set into animView and onResourceReady starts
        // playback.
        requestBuilder.into(animView);
    }

    public void release() {
        dismissViewAction();
        // Also drops a queued show or dismiss so neither can run after release.
        HandlerManager.getInstance().getMainHandler().removeCallbacks(stopTask);
        HandlerManager.getInstance().getMainHandler().removeCallbacks(showRunnable);
    }
}
