/*
 * Connects EqFragment's annotated fields and click handler to the inflated view. The constructor
 * looks up five views into the fragment's fields, then five buttons, each forwarding clicks to
 * onViewClicked. unbind reverses this and may be called only once.
 */
package com.jieli.aimate.eq;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;
import com.kyleduo.switchbutton.SwitchButton;

public class EqFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; this marks the bindings as cleared.
   */
  public EqFragment target;

  /**
   * The button views are kept only so unbind can detach their listeners.
   */
  public View viewBack;

  public View viewDel;

  public View viewSave;

  public View viewRename;

  public View viewReset;

  public EqFragment_ViewBinding(final EqFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup: if the id is missing or of another type, the library throws and the text
    // names the field.
    target.rcEq = Utils.findRequiredViewAsType(source, R.id.rc_eq, "field 'rcEq'", RecyclerView.class);
    target.swEq = Utils.findRequiredViewAsType(source, R.id.sw_eq, "field 'swEq'", SwitchButton.class);
    target.llBottomBtn = Utils.findRequiredViewAsType(source, R.id.ll_bottom_btn, "field 'llBottomBtn'", LinearLayout.class);
    target.rlEqValue = Utils.findRequiredViewAsType(source, R.id.rl_eq_value, "field 'rlEqValue'", RelativeLayout.class);
    target.rlEqTop = Utils.findRequiredViewAsType(source, R.id.rl_eq_top, "field 'rlEqTop'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ibtn_eq_back, "method 'onViewClicked'");
    viewBack = view;
    // The debouncing listener drops a click that comes right after another, so a double tap does
    // not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Delete, rename and save are wired like back, all to the same method, which tells them apart
    // by view id.
    view = Utils.findRequiredView(source, R.id.btn_eq_del, "method 'onViewClicked'");
    viewDel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_eq_rename, "method 'onViewClicked'");
    viewRename = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_eq_reset, "method 'onViewClicked'");
    viewReset = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_eq_save, "method 'onViewClicked'");
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EqFragment target = this.target;
    // A second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the check above stops any repeat call.
    this.target = null;

    target.rcEq = null;
    target.swEq = null;
    target.llBottomBtn = null;
    target.rlEqValue = null;
    target.rlEqTop = null;

    // Removing listeners before dropping the references keeps the views from still calling into
    // the fragment.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewDel.setOnClickListener(null);
    viewDel = null;
    viewRename.setOnClickListener(null);
    viewRename = null;
    viewReset.setOnClickListener(null);
    viewReset = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
  }
}
