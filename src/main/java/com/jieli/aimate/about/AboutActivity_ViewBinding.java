/*
 * Binds AboutActivity's annotated fields and click handler to views in its layout, in the
 * ButterKnife style. The constructor looks up each required view by id, casts it to the field's
 * type and assigns it, failing with an exception when a view is missing. unbind clears those
 * fields and the click listener, and may be called only once per binding.
 */
package com.jieli.aimate.about;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;

public class AboutActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind, which nulls it to mark the binding as cleared.
     */
    private AboutActivity target;

    /**
     * Kept so unbind can remove the click listener set on it.
     */
    private View viewTopLeft;

    public AboutActivity_ViewBinding(AboutActivity target) {
        // Uses the window's decor view as the root when searching for views.
        this(target, target.getWindow().getDecorView());
    }

    public AboutActivity_ViewBinding(final AboutActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.top_left_view, "field 'topLeftView' and method 'leftViewClick'");
        target.topLeftView = Utils.castView(view, R.id.top_left_view, "field 'topLeftView'", ImageView.class);
        viewTopLeft = view;
        // The debouncing listener ignores taps that arrive while a previous one is still pending,
        // so leftViewClick runs once per burst.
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
        target.aboutLogo = Utils.findRequiredViewAsType(source, R.id.about_logo, "field 'aboutLogo'", ImageView.class);
        target.aboutVersionTv = Utils.findRequiredViewAsType(source, R.id.about_version_tv, "field 'aboutVersionTv'", TextView.class);
        target.firmwareVersionTv = Utils.findRequiredViewAsType(source, R.id.about_firmware_version_tv, "field 'firmwareVersionTv'", TextView.class);
        target.tvCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'tvCompanyName'", TextView.class);
        target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.app_version_tv, "field 'tvAppVersion'", TextView.class);
        target.mFunctionView = Utils.findRequiredViewAsType(source, R.id.about_function_view, "field 'mFunctionView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        AboutActivity target = this.target;
        // A second unbind throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topLeftView = null;
        target.topRightView = null;
        target.topCenterTv = null;
        target.topCenterView = null;
        target.topCenterLayout = null;
        target.aboutLogo = null;
        target.aboutVersionTv = null;
        target.firmwareVersionTv = null;
        target.tvCompanyName = null;
        target.tvAppVersion = null;
        target.mFunctionView = null;

        // Removing the listener drops the reference to target that the anonymous listener holds.
        viewTopLeft.setOnClickListener(null);
        viewTopLeft = null;
    }
}
