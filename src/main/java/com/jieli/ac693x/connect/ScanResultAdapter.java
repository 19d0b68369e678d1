/*
 * Binds each scanned BluetoothDevice to a row showing its name, and hides the row's divider on the
 * last data row.
 */
package com.jieli.ac693x.connect;

import android.bluetooth.BluetoothDevice;
import android.view.View;

import com.jieli.aimate.R;

import unnamed.BaseRecyclerAdapter;
import unnamed.RecyclerViewHolder;

/**
 * 扫描到的设备
 */
public class ScanResultAdapter extends BaseRecyclerAdapter<BluetoothDevice, RecyclerViewHolder> {

    public ScanResultAdapter() {
        super(R.layout.item_scan_result);
    }

    @Override
    public void convert(RecyclerViewHolder holder, BluetoothDevice item) {
        if (holder == null || item == null) return;
        holder.setText(R.id.item_scan_result_name_tv, item.getName());

        View line = holder.getView(R.id.item_scan_result_line);
        // Subtracts headers so the index matches getData(); with one header, layout position 1 is
        // data index 0.
        int position = holder.getLayoutPosition() - getHeaderLayoutCount(); //手动屏蔽添加的头部数
        if (position == getData().size() - 1) {
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }
    }
}
