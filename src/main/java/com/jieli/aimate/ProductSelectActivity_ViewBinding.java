/*
 * Connects ProductSelectActivity's fields and click methods to views by ID, wrapping both click
 * handlers in DebouncingOnClickListener. It keeps the back and confirm views so unbind can detach
 * their listeners and clear the activity's fields.
 */
package com.jieli.aimate;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProductSelectActivity_ViewBinding implements Unbinder {
  public ProductSelectActivity target;

  public View backView;

  public View confirmView;

  public ProductSelectActivity_ViewBinding(ProductSelectActivity target) {
    // Uses the window's decor view as the root when searching for views.
    this(target, target.getWindow().getDecorView());
  }

  public ProductSelectActivity_ViewBinding(final ProductSelectActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws if its ID is missing, with an error message naming the field
    // or method that needed it.
    target.rgProduct = Utils.findRequiredViewAsType(source, R.id.rg_product, "field 'rgProduct'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.iv_product_back, "field 'ivProductBack' and method 'onBackClicked'");
    target.ivProductBack = Utils.castView(view, R.id.iv_product_back, "field 'ivProductBack'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_product_confirm, "method 'onViewClicked'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ProductSelectActivity target = this.target;
    // Calling unbind a second time throws, because the target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rgProduct = null;
    target.ivProductBack = null;

    backView.setOnClickListener(null);
    backView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
