package com.jieli.ac693x.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.aimate.R;

public class UIHelper {

    /**
     * Fills the screen's top bar: an empty title keeps the old text, an icon id of zero or less
     * hides that button, a null listener keeps the one already set.
     */
    public static void updateTopBar(Activity activity, String title, int leftResId, View.OnClickListener leftClickListener,
                                    int rightResId, View.OnClickListener rightClickListener) {
        if (activity == null) return;
        TextView topCenterView = activity.findViewById(R.id.top_center_tv);
        ImageView topLeftView = activity.findViewById(R.id.top_left_view);
        ImageView topRightView = activity.findViewById(R.id.top_right_view);
        if (!TextUtils.isEmpty(title) && topCenterView != null) {
            topCenterView.setVisibility(View.VISIBLE);
            topCenterView.setText(title);
        }
        updateIcon(topLeftView, leftResId, leftClickListener);
        updateIcon(topRightView, rightResId, rightClickListener);
    }

    private static void updateIcon(ImageView view, int resId, View.OnClickListener listener) {
        if (view == null) return;
        if (resId > 0) {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(resId);
            if (null != listener) {
                view.setOnClickListener(listener);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
