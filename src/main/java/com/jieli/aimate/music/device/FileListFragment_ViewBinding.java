/*
 * Connects a FileListFragment to its layout. Given the fragment and a root view, it looks up three
 * views into the fragment's fields and routes clicks on the current-device row to onViewClicked.
 * unbind reverses this and may run only once per binding.
 */
package com.jieli.aimate.music.device;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;

public class FileListFragment_ViewBinding implements Unbinder {
    public FileListFragment target;

    public View viewDeviceCurrent;

    /**
     * Each lookup throws an exception naming the quoted field if its id is absent from source, so
     * the layout must hold all four ids.
     */
    public FileListFragment_ViewBinding(final FileListFragment target, View source) {
        this.target = target;

        target.ivDeviceCurrent = Utils.findRequiredViewAsType(source, R.id.iv_device_current, "field 'ivDeviceCurrent'", ImageView.class);
        target.tvDeviceCurrent = Utils.findRequiredViewAsType(source, R.id.tv_device_current, "field 'tvDeviceCurrent'", TextView.class);
        target.rcFileList = Utils.findRequiredViewAsType(source, R.id.rc_file_list, "field 'rcFileList'", RecyclerView.class);

        View view = Utils.findRequiredView(source, R.id.ll_device_current, "method 'onViewClicked'");
        viewDeviceCurrent = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        FileListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivDeviceCurrent = null;
        target.tvDeviceCurrent = null;
        target.rcFileList = null;

        // The click row is kept in viewDeviceCurrent only so that its listener can be detached
        // here, since no fragment field refers to it.
        viewDeviceCurrent.setOnClickListener(null);
        viewDeviceCurrent = null;
    }
}
