/*
 * Binds a list of Bluetooth devices into rows that each show a Bluetooth icon, the device name (or
 * its address when the name is empty) and a selected-state marker. A row is marked when its
 * address equals the address of the connected device, after resolveConnectedDevice turns a classic
 * device into the device at the manager's mapped address. addDevice appends only devices not
 * already in the list and then refreshes the whole list.
 */
package com.jieli.aimate.ui.adapter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.bluetooth.impl.JL_BluetoothManager;

import unnamed.BaseRecyclerAdapter;
import unnamed.RecyclerViewHolder;
import unnamed.SkinResources;

/**
 * 蓝牙设备列表适配器
 */
public class BluetoothDeviceAdapter extends BaseRecyclerAdapter<BluetoothDevice, RecyclerViewHolder> {

    public int selectedPosition = -1;

    public BluetoothDeviceAdapter() {
        super(R.layout.item_bluetooth_device);
    }

    /**
     * Returns null for null input, and returns the given device for any type other than classic.
     * For a classic device the result comes from the manager's connected device, not from the
     * argument: that device's address goes through getMappedDeviceAddress, and the platform
     * adapter returns the remote device for the mapped address.
     */
    public final BluetoothDevice resolveConnectedDevice(BluetoothDevice device){
        if (device == null){
            return null;
        }
        //经典蓝牙设备时，返回已连接设备映射地址对应的设备
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC){
            BluetoothDevice connectedDevice = JL_BluetoothManager.getInstance(ContextUtil.getContext()).getConnectedDevice();
            String address = connectedDevice.getAddress();
            String mapAddress = JL_BluetoothManager.getInstance(ContextUtil.getContext()).getMappedDeviceAddress(address);
            return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mapAddress);
        }
        return device;
    }

    @Override
    public void convert(RecyclerViewHolder helper, BluetoothDevice item) {
        if (helper == null || item == null) return;
        item.getType();
        Drawable drawable = SkinResources.getDrawable(mContext, R.mipmap.ic_bluetooth);
        ((ImageView) helper.getView(R.id.iv_default_bluetooth_type)).setImageDrawable(drawable);
        BluetoothDevice connectedDevice = resolveConnectedDevice(BluetoothClient.getInstance().getConnectedDevice());
        // The match is by address string, so the same device held as a different object still
        // counts as selected.
        boolean isSelect = connectedDevice != null && connectedDevice.getAddress().equals(item.getAddress());
        helper.getView(R.id.iv_default_bluetooth_state).setSelected(isSelect);
        ((TextView) helper.getView(R.id.tv_default_bluetooth_name)).setText(TextUtils.isEmpty(item
                .getName()) ? item.getAddress() : item.getName());
    }

    /**
     * The contains check rejects duplicates, and BluetoothDevice equality compares addresses. Any
     * insert refreshes the full list rather than a single inserted row.
     */
    public void addDevice(BluetoothDevice device) {
        if (!getData().contains(device)) {
            getData().add(device);
            notifyDataSetChanged();
        }
    }

}
