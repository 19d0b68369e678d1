/*
 * Renders each remembered device as a row showing a display name, a connected or unconnected
 * status, an info icon and a divider that is hidden on the last row. Connection status comes from
 * the lazily fetched BluetoothClient singleton, by comparing its connected device address with the
 * row's address. Every icon shares one click listener, which reads the row index stored in the
 * icon's tag and passes the matching item to the optional OnItemIconClickListener.
 */
package com.jieli.ac693x.connect;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.ImageView;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.bluetooth.bean.HistoryBluetoothDevice;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.JL_Log;

import unnamed.BaseRecyclerAdapter;
import unnamed.RecyclerViewHolder;

/**
 * 历史记录设备适配器
 */
public class HistoryDeviceAdapter extends BaseRecyclerAdapter<HistoryBluetoothDevice, RecyclerViewHolder> {

    /**
     * Null until getBluetoothClient first runs, so code here reads it only through that getter.
     */
    public BluetoothClient bluetoothClient;

    public OnItemIconClickListener itemIconClickListener;

    public HistoryDeviceAdapter() {
        super(R.layout.item_history_device);
    }

    public void setOnItemIconClickListener(OnItemIconClickListener itemIconClickListener) {
        this.itemIconClickListener = itemIconClickListener;
    }

    public BluetoothClient getBluetoothClient(){
        if (bluetoothClient == null) {
            bluetoothClient = BluetoothClient.getInstance();
        }
        return bluetoothClient;
    }

    /**
     * Starts from the stored name; for type 1 entries it maps the stored address through
     * DeviceAddrManager and uses the name of the remote device at the mapped address. If either
     * lookup returns null, the stored name is kept.
     */
    public String getDeviceName(HistoryBluetoothDevice device) {
        String name = device.getName();
        if (device.getType() == 1) {
            String bleAddress = DeviceAddrManager.getInstance().getDeviceAddr(device.getAddress());
            if (bleAddress != null) {
                BluetoothDevice remoteDevice = BluetoothUtil.getRemoteDevice(bleAddress);
                if (remoteDevice != null) {
                    name = remoteDevice.getName();
                }
            }
        }
        return name;
    }

    @Override
    public void convert(RecyclerViewHolder holder, HistoryBluetoothDevice item) {
        if (holder == null || item == null) return;
        // Worked out on every bind, so rows show the current connection without the list being
        // rebuilt.
        boolean isConnected = isDeviceConnected(item.getAddress());
        String name = getDeviceName(item);
        int statusTextId;
        if (isConnected) {
            statusTextId = R.string.device_status_connected;
        } else {
            statusTextId = R.string.device_status_unconnected;
        }
        String status = mContext.getString(statusTextId);
        holder.setText(R.id.item_history_device_name_tv, name);
        holder.setText(R.id.item_history_device_status_tv, status);
        // Turns the adapter position into an index in getData(); with one header, layout position
        // 3 becomes data index 2.
        int position = holder.getLayoutPosition() - getHeaderLayoutCount(); //手动屏蔽添加的头部数
        ImageView iconImageView = (ImageView) holder.getView(R.id.item_history_device_icon);
        // Set again on every bind because holders are recycled and would otherwise keep the index
        // of an earlier row.
        iconImageView.setTag(position);
        iconImageView.setOnClickListener(iconClickListener);
        iconImageView.setImageResource(R.mipmap.ic_info_blue);

        View line = holder.getView(R.id.item_history_device_line);
        // Only the row whose index equals the last data index hides its divider; for 4 items that
        // is index 3.
        if (position == getData().size() - 1) {
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }
    }

    public boolean isDeviceConnected(String address) {
        if (address == null) return false;
        // Addresses are compared only while the client reports a live connection; otherwise every
        // row shows unconnected.
        if (getBluetoothClient().isConnected()) {
            return BluetoothUtil.isMatchDevice(getBluetoothClient().getConnectedDevice().getAddress(), address);
        }
        return false;
    }

    public View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the index stored in convert; the range check skips a click whose index no
            // longer fits the data, for example after the list shrinks.
            int position = (int) v.getTag();
            JL_Log.d(TAG, "icon OnClickListener :: " + position);
            if (position >= 0 && position < getData().size()) {
                HistoryBluetoothDevice item = getItem(position);
                if (itemIconClickListener != null) {
                    itemIconClickListener.onItemIconClick(v, position, item);
                }
            }
        }
    };

    /**
     * Callback for taps on a row's info icon, given the tapped view, its data index and the device
     * at that index.
     */
    public interface OnItemIconClickListener {
        void onItemIconClick(View v, int position, HistoryBluetoothDevice device);
    }
}
