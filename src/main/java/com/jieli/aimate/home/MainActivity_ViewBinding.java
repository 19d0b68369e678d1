/*
 * Binds MainActivity's fields to views in its layout and routes clicks on the bottom tabs and the
 * two top-bar items to onBottomBarClick and onTopItemClick; ButterKnife.bind(this) in
 * MainActivity.onCreate reaches this class by its name. Each view that gets a click listener is
 * also kept in a field here, so unbind can remove exactly those listeners. unbind reverses the
 * constructor and may run only once.
 */
package com.jieli.aimate.home;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;
import com.jieli.aimate.ui.widget.RecordImageButton;
import com.jieli.component.ui.widget.NoScrollViewPager;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, which uses null to detect a repeated call.
     */
    public MainActivity target;

    public View musicTabView;
    public View skillTabView;
    public View speechTabView;
    public View topRightClickView;
    public View topLeftClickView;

    public MainActivity_ViewBinding(MainActivity target) {
        // Uses the window's decor view as the search root, so every id must exist somewhere in the
        // activity's content.
        this(target, target.getWindow().getDecorView());
    }

    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;
        View view;
        // findRequiredView throws when the id is absent, and the description string names the
        // field and method in that error.
        view = Utils.findRequiredView(source, R.id.tab_music, "field 'tabMusic' and method 'onBottomBarClick'");
        target.tabMusic = Utils.castView(view, R.id.tab_music, "field 'tabMusic'", TextView.class);
        musicTabView = view;
        // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a fast
        // double tap calls onBottomBarClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBottomBarClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tab_skill, "field 'tabSkill' and method 'onBottomBarClick'");
        target.tabSkill = Utils.castView(view, R.id.tab_skill, "field 'tabSkill'", TextView.class);
        skillTabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBottomBarClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.bottom_center, "field 'tabSpeech' and method 'onBottomBarClick'");
        target.tabSpeech = Utils.castView(view, R.id.bottom_center, "field 'tabSpeech'", RecordImageButton.class);
        speechTabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBottomBarClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.top_right_view, "field 'topRightView' and method 'onTopItemClick'");
        target.topRightView = Utils.castView(view, R.id.top_right_view, "field 'topRightView'", ImageView.class);
        topRightClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onTopItemClick(clickedView);
            }
        });
        // These views are only read by the activity and get no listener, so no extra reference is
        // kept for them.
        target.navView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navView'", NavigationView.class);
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        target.mainPager = Utils.findRequiredViewAsType(source, R.id.main_viewpager, "field 'mainPager'", NoScrollViewPager.class);
        target.topCenterTv = Utils.findRequiredViewAsType(source, R.id.top_center_tv, "field 'topCenterTv'", TextView.class);
        target.topCenterView = Utils.findRequiredViewAsType(source, R.id.top_center_view, "field 'topCenterView'", LinearLayout.class);
        // top_left_view has no field in MainActivity; it is looked up only to attach the click
        // that opens the drawer.
        view = Utils.findRequiredView(source, R.id.top_left_view, "method 'onTopItemClick'");
        topLeftClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onTopItemClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so a second call throws instead of touching a
        // cleared activity.
        this.target = null;

        target.tabMusic = null;
        target.tabSkill = null;
        target.tabSpeech = null;
        target.topRightView = null;
        target.navView = null;
        target.drawerLayout = null;
        target.mainPager = null;
        target.topCenterTv = null;
        target.topCenterView = null;

        // Listeners are removed from the kept views so they no longer call into the unbound
        // activity.
        musicTabView.setOnClickListener(null);
        musicTabView = null;
        skillTabView.setOnClickListener(null);
        skillTabView = null;
        speechTabView.setOnClickListener(null);
        speechTabView = null;
        topRightClickView.setOnClickListener(null);
        topRightClickView = null;
        topLeftClickView.setOnClickListener(null);
        topLeftClickView = null;
    }
}
