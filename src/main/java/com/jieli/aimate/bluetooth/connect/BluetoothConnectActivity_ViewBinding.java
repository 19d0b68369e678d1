/*
 * Connects views from the activity's layout to fields on BluetoothConnectActivity and routes three
 * clicks to the activity's onClick, onScanClick and onViewClicked methods. The constructor looks
 * up every view and attaches listeners. unbind() reverses this once, clearing the activity's
 * fields and removing the listeners this binding registered.
 */
package com.jieli.aimate.bluetooth.connect;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;

public class BluetoothConnectActivity_ViewBinding implements Unbinder {
  public BluetoothConnectActivity target;

  /**
   * Kept here as well as on the target so unbind() can still detach its listener after the
   * target's fields are cleared.
   */
  public View topLeftView;

  public View topRightView;

  /**
   * This button is stored only here and never on the activity, because only its click method is
   * bound.
   */
  public View fileTransTestButton;

  public BluetoothConnectActivity_ViewBinding(BluetoothConnectActivity target) {
    // Uses the window's decor view as the lookup root, so every bound id must be somewhere in the
    // activity's view tree.
    this(target, target.getWindow().getDecorView());
  }

  public BluetoothConnectActivity_ViewBinding(final BluetoothConnectActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired* helpers throw when an id is missing or has the wrong view type, so a
    // layout change fails at bind time instead of leaving a null field.
    target.rcDefaultBluetooth = Utils.findRequiredViewAsType(source, R.id.rc_default_bluetooth, "field 'rcDefaultBluetooth'", RecyclerView.class);
    target.barDefaultSeacher = Utils.findRequiredViewAsType(source, R.id.bar_default_seacher, "field 'barDefaultSeacher'", ProgressBar.class);
    target.tvDefaultSeacherTip = Utils.findRequiredViewAsType(source, R.id.tv_default_seacher_tip, "field 'tvDefaultSeacherTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.top_left_view, "field 'topLeftView' and method 'onClick'");
    target.topLeftView = Utils.castView(view, R.id.top_left_view, "field 'topLeftView'", ImageView.class);
    topLeftView = view;
    // The debouncing listener collapses rapid repeated taps into one call to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.top_right_view, "field 'topRightView' and method 'onScanClick'");
    target.topRightView = Utils.castView(view, R.id.top_right_view, "field 'topRightView'", ImageView.class);
    topRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanClick();
      }
    });
    target.topCenterTv = Utils.findRequiredViewAsType(source, R.id.top_center_tv, "field 'topCenterTv'", TextView.class);
    target.topCenterView = Utils.findRequiredViewAsType(source, R.id.top_center_view, "field 'topCenterView'", LinearLayout.class);
    target.llDeviceList = Utils.findRequiredViewAsType(source, R.id.ll_test_list, "field 'llDeviceList'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_to_file_trans_test, "method 'onViewClicked'");
    fileTransTestButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BluetoothConnectActivity target = this.target;
    // A second call to unbind() throws instead of quietly running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcDefaultBluetooth = null;
    target.barDefaultSeacher = null;
    target.tvDefaultSeacherTip = null;
    target.topLeftView = null;
    target.topRightView = null;
    target.topCenterTv = null;
    target.topCenterView = null;
    target.llDeviceList = null;

    // Removing the listeners drops the anonymous classes that captured the activity, so the views
    // no longer reference it.
    topLeftView.setOnClickListener(null);
    topLeftView = null;
    topRightView.setOnClickListener(null);
    topRightView = null;
    fileTransTestButton.setOnClickListener(null);
    fileTransTestButton = null;
  }
}
