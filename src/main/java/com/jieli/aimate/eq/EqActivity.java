/*
 * Shows an EqFragment over the whole content view, added only on a first create, since after
 * recreation the fragment manager restores it.
 */
package com.jieli.aimate.eq;

import android.os.Bundle;

import com.jieli.aimate.ui.base.BaseActivity;

/**
 * 均衡器页面，承载EqFragment
 */
public class EqActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            changeFragment(android.R.id.content, EqFragment.newInstance(true), EqFragment.class.getSimpleName());
        }
    }
}
