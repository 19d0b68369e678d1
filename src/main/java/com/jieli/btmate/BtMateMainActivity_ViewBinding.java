/*
 * Binding object for BtMateMainActivity. It finds the bottom bar, pager, title, right icon and
 * right menu in the layout, failing if any is missing or of the wrong type. Right-icon clicks go
 * to the activity's no-argument onViewClicked. unbind clears those fields and the icon's listener,
 * and throws if called twice.
 */
package com.jieli.btmate;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;
import com.jieli.btmate.ui.RightMenuView;
import com.roughike.bottombar.BottomBar;

public class BtMateMainActivity_ViewBinding implements Unbinder {
  private BtMateMainActivity activity;

  private View rightIconView;

  /**
   * The one-argument form binds against the window's decor view, which contains the whole content
   * layout.
   */
  public BtMateMainActivity_ViewBinding(BtMateMainActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  public BtMateMainActivity_ViewBinding(final BtMateMainActivity activity, View source) {
    this.activity = activity;

    View view;
    activity.barBtmateMain = Utils.findRequiredViewAsType(source, R.id.bar_btmate_main, "field 'barBtmateMain'", BottomBar.class);
    activity.viewpageBtmateMain = Utils.findRequiredViewAsType(source, R.id.viewpage_btmate_main, "field 'viewpageBtmateMain'", ViewPager.class);
    activity.tvBtmateCommonTitle = Utils.findRequiredViewAsType(source, R.id.tv_btmate_common_title, "field 'tvBtmateCommonTitle'", TextView.class);
    // The right icon is both a field and a click target, so it is found once as a plain View and
    // then cast for the field.
    view = Utils.findRequiredView(source, R.id.iv_btmate_common_rigth, "field 'ivBtmateCommonRigth' and method 'onViewClicked'");
    activity.ivBtmateCommonRigth = Utils.castView(view, R.id.iv_btmate_common_rigth, "field 'ivBtmateCommonRigth'", ImageView.class);
    // Kept so that unbind can remove its click listener.
    rightIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onViewClicked();
      }
    });
    activity.rightMenuView = Utils.findRequiredViewAsType(source, R.id.right_menu_view, "field 'rightMenuView'", RightMenuView.class);
  }

  @Override
  public void unbind() {
    BtMateMainActivity target = this.activity;
    // The nulled back-reference marks the binding as released, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.barBtmateMain = null;
    target.viewpageBtmateMain = null;
    target.tvBtmateCommonTitle = null;
    target.ivBtmateCommonRigth = null;
    target.rightMenuView = null;

    rightIconView.setOnClickListener(null);
    rightIconView = null;
  }
}
