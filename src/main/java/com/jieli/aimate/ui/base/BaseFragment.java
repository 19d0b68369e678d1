/*
 * Base fragment that gives each subclass a tag holding its runtime simple class name.
 */
package com.jieli.aimate.ui.base;

import android.content.Context;

import com.jieli.component.base.Jl_BaseFragment;

public class BaseFragment extends Jl_BaseFragment {
    public final String tag = this.getClass().getSimpleName();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
