/*
 * Hosts one settings fragment, chosen by a simple class name passed in the starting Intent, under
 * a shared top bar. startSubSettings packs the tag and an optional argument bundle into the
 * Intent. onCreate caches the top-bar views through initViews and then calls switchFragment.
 * switchFragment either refreshes the fragment already in the container or picks
 * DeviceSettingsFragment or HistoryDeviceFragment and hands it to changeFragment. currentFragment
 * records the last fragment shown, so later switches replace it.
 */
package com.jieli.ac693x.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.ac693x.connect.HistoryDeviceFragment;
import com.jieli.aimate.R;
import com.jieli.aimate.ui.base.BaseActivity;
import com.jieli.aimate.ui.base.BaseFragment;

/**
 * 子页面设置
 */
public class SettingsSubActivity extends BaseActivity {

    public ImageView topLeftView, topRightView;
    public TextView topCenterView;
    /**
     * Last fragment installed by switchFragment. It is null until the first switch, which
     * therefore uses the changeFragment overload that has no fragment to replace.
     */
    public BaseFragment currentFragment;

    /**
     * Passes a null bundle, so the chain ends in a plain startActivity with request code -1.
     */
    public static void startSubSettings(Activity activity, String fragmentTag) {
        startSubSettings(activity, fragmentTag, null);
    }

    public static void startSubSettings(Activity activity, String fragmentTag, Bundle bundle) {
        startSubSettings(activity, -1, fragmentTag, bundle);
    }

    /**
     * Any requestCode of 0 or more starts for result, so the -1 from the shorter overloads means
     * no result is expected. A null bundle is still put as an extra; onCreate then reads null and
     * passes no arguments.
     */
    public static void startSubSettings(Activity activity, int requestCode, String fragmentTag, Bundle bundle) {
        Intent intent = new Intent(activity, SettingsSubActivity.class);
        intent.putExtra("fragment_tag", fragmentTag);
        intent.putExtra("fragment_bundle", bundle);
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_sub);
        initViews();
        Intent intent = getIntent();
        if (null != intent) {
            String tag = intent.getStringExtra("fragment_tag");
            Bundle arguments = intent.getBundleExtra("fragment_bundle");
            switchFragment(tag, arguments);
        }
    }

    /**
     * Hides the second and third centre text views and caches the three views that updateTopBar
     * uses; it has to run before updateTopBar, or those fields are null.
     */
    public final void initViews() {
        ((TextView)findViewById(R.id.top_center_tv2)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.top_center_tv3)).setVisibility(View.GONE);
        topLeftView = findViewById(R.id.top_left_view);
        topRightView = findViewById(R.id.top_right_view);
        topCenterView = findViewById(R.id.top_center_tv);
    }

    public void updateTopBar(String title, int leftResId, View.OnClickListener leftClickListener,
                             int rightResId, View.OnClickListener rightClickListener) {
        // An empty or null title leaves the centre text as it was instead of hiding it. An icon id
        // of 0 or less hides its slot, and a null listener keeps whatever listener the view
        // already had.
        if (!TextUtils.isEmpty(title)) {
            topCenterView.setVisibility(View.VISIBLE);
            topCenterView.setText(title);
        }
        if (leftResId > 0) {
            topLeftView.setVisibility(View.VISIBLE);
            topLeftView.setImageResource(leftResId);
            if (null != leftClickListener) {
                topLeftView.setOnClickListener(leftClickListener);
            }
        } else {
            topLeftView.setVisibility(View.GONE);
        }
        if (rightResId > 0) {
            topRightView.setVisibility(View.VISIBLE);
            topRightView.setImageResource(rightResId);
            if (null != rightClickListener) {
                topRightView.setOnClickListener(rightClickListener);
            }
        } else {
            topRightView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty tag does nothing. If the fragment in the container already has the requested simple
     * class name, it gets the new bundle, if any, and its onResume is called directly with no
     * transaction. Otherwise a fragment registered under the tag is reused or a new instance is
     * made. Any tag other than the two known names is ignored.
     */
    public final void switchFragment(String tag, Bundle bundle) {
        if (TextUtils.isEmpty(tag)) return;
        FragmentManager manager = getSupportFragmentManager();
        BaseFragment sourceFragment = (BaseFragment) manager.findFragmentById(R.id.settings_sub_container);
        if (null != sourceFragment) {
            if (sourceFragment.getClass().getSimpleName().equals(tag)) {
                if (null != bundle) {
                    sourceFragment.setBundle(bundle);
                }
                sourceFragment.onResume();
                return;
            }
        }
        BaseFragment targetFragment = null;
        if (tag.equals(DeviceSettingsFragment.class.getSimpleName())) {
            targetFragment = (BaseFragment) manager.findFragmentByTag(tag);
            if (null == targetFragment) {
                targetFragment = DeviceSettingsFragment.newInstance();
            }
        } else if (tag.equals(HistoryDeviceFragment.class.getSimpleName())) {
            targetFragment = (BaseFragment) manager.findFragmentByTag(tag);
            if (null == targetFragment) {
                targetFragment = HistoryDeviceFragment.newInstance();
            }
        }
        if (null == targetFragment) return;
        if (null != bundle) {
            targetFragment.setBundle(bundle);
        }
        if (null == currentFragment) {
            changeFragment(R.id.settings_sub_container, targetFragment, tag);
        } else {
            changeFragment(R.id.settings_sub_container, currentFragment, targetFragment, tag);
        }
        currentFragment = targetFragment;
    }
}
