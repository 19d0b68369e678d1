package com.jieli.jl_dialog.interfaces;

import android.view.View;

import unnamed.DialogController;

/**
 * Callback that receives the clicked view along with the DialogController passed in by the caller.
 */
public interface OnViewClickListener {
    void onClick(View view, DialogController controller);
}
