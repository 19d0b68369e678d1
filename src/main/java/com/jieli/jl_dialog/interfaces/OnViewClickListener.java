package com.jieli.jl_dialog.interfaces;

import android.view.View;

import android.support.v4.app.DialogFragment;

/**
 * Callback that receives the clicked view along with the DialogFragment passed in by the caller.
 */
public interface OnViewClickListener {
    void onClick(View view, DialogFragment controller);
}
