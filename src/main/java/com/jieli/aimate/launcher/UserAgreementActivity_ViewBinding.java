/*
 * Connects UserAgreementActivity's annotated fields and its back-button handler to views in a
 * layout. The constructor looks up each required view by id, casts it and stores it on the target,
 * and wires the left top-bar view to leftViewClick through a debouncing listener; unbind reverses
 * this. A binding can be unbound once, because a second call finds target already cleared and
 * throws.
 */
package com.jieli.aimate.launcher;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;

public class UserAgreementActivity_ViewBinding implements Unbinder {
    public UserAgreementActivity target;

    public View leftClickView;

    public UserAgreementActivity_ViewBinding(UserAgreementActivity target) {
        // Uses the window's decor view as the search root, so the activity's content view must
        // already be set when this constructor runs.
        this(target, target.getWindow().getDecorView());
    }

    public UserAgreementActivity_ViewBinding(final UserAgreementActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the given description if the id is missing, so the layout
        // must contain every bound id.
        view = Utils.findRequiredView(source, R.id.top_left_view, "field 'topLeftView' and method 'leftViewClick'");
        target.topLeftView = Utils.castView(view, R.id.top_left_view, "field 'topLeftView'", ImageView.class);
        // Kept so unbind can remove the click listener, which otherwise still refers to the target
        // activity.
        leftClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.leftViewClick(clickedView);
            }
        });
        target.topRightView = Utils.findRequiredViewAsType(source, R.id.top_right_view, "field 'topRightView'", ImageView.class);
        target.topCenterTv = Utils.findRequiredViewAsType(source, R.id.top_center_tv, "field 'topCenterTv'", TextView.class);
        target.topCenterView = Utils.findRequiredViewAsType(source, R.id.top_center_view, "field 'topCenterView'", LinearLayout.class);
        target.topCenterLayout = Utils.findRequiredViewAsType(source, R.id.top_center_layout, "field 'topCenterLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        UserAgreementActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.topLeftView = null;
        target.topRightView = null;
        target.topCenterTv = null;
        target.topCenterView = null;
        target.topCenterLayout = null;

        leftClickView.setOnClickListener(null);
        leftClickView = null;
    }
}
