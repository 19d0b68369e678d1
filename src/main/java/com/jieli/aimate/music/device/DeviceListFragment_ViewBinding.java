/*
 * Connects DeviceListFragment's two view fields to views in its inflated layout and clears them
 * again. ButterKnife.bind in the fragment creates this object and returns it as the Unbinder.
 */
package com.jieli.aimate.music.device;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jieli.aimate.R;

public class DeviceListFragment_ViewBinding implements Unbinder {
  private DeviceListFragment target;

  @UiThread
  public DeviceListFragment_ViewBinding(DeviceListFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or has the wrong type, so the layout
    // must contain both views.
    target.tvSupportFormat = Utils.findRequiredViewAsType(source, R.id.tv_support_format, "field 'tvSupportFormat'", TextView.class);
    target.rcDeviceList = Utils.findRequiredViewAsType(source, R.id.rc_device_list, "field 'rcDeviceList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceListFragment target = this.target;
    // A second unbind throws. The target reference is dropped before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSupportFormat = null;
    target.rcDeviceList = null;
  }
}
