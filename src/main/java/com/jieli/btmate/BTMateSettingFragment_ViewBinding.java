/*
 * Binding object for BTMateSettingFragment. The constructor looks up the FM flag TextView and five
 * clickable views in the inflated layout, failing if any is absent, and routes each click to the
 * fragment's onViewClicked through a debouncing listener. It keeps the clickable views in fields
 * so that unbind can detach their listeners. unbind also clears the fragment's field and its own
 * back-reference, and a second call throws.
 */
package com.jieli.btmate;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;

public class BTMateSettingFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind and serves as the marker that the bindings are already released.
   */
  private BTMateSettingFragment fragment;

  private View connectView;

  private View aboutView;

  private View productChoseView;

  private View alarmView;

  private View loadAllFileView;

  public BTMateSettingFragment_ViewBinding(final BTMateSettingFragment fragment,
      View source) {
    this.fragment = fragment;

    View view;
    // Fails if the id is missing or the view is not a TextView; the quoted text names the member
    // in that error message.
    fragment.tvBtmateConnectFmFlag = Utils.findRequiredViewAsType(source, R.id.tv_btmate_connect_fm_flag, "field 'tvBtmateConnectFmFlag'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_btmate_connect, "method 'onViewClicked'");
    connectView = view;
    // ButterKnife's DebouncingOnClickListener ignores repeat clicks fired before the main thread
    // re-enables it, so a quick double tap starts one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        fragment.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_btmate_about, "method 'onViewClicked'");
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        fragment.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_btmate_product_chose, "method 'onViewClicked'");
    productChoseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        fragment.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_btmate_alarm, "method 'onViewClicked'");
    alarmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        fragment.onViewClicked(clicked);
      }
    });
    // The clicked view itself is passed on, so onViewClicked tells the entries apart by switching
    // on its id.
    view = Utils.findRequiredView(source, R.id.tv_btmate_load_all_file, "method 'onViewClicked'");
    loadAllFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        fragment.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    BTMateSettingFragment target = this.fragment;
    // Calling unbind a second time throws here instead of failing later on the nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    target.tvBtmateConnectFmFlag = null;

    connectView.setOnClickListener(null);
    connectView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    productChoseView.setOnClickListener(null);
    productChoseView = null;
    alarmView.setOnClickListener(null);
    alarmView = null;
    loadAllFileView.setOnClickListener(null);
    loadAllFileView = null;
  }
}
