/*
 * Bundles what one removal of a saved device record needs: the HistoryBluetoothDevice record, two
 * BluetoothDevice objects and a callback typed on that record. Every field is public and also has
 * a getter and setter. Nothing is validated, so any field may be null, as all are after the
 * no-argument constructor.
 */
package com.jieli.bluetooth.bean;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.interfaces.IActionCallback;

public class RemoveHistoryDeviceTask {
    /**
     * 删除历史设备记录的任务参数
     */
    public HistoryBluetoothDevice mHistoryBluetoothDevice;
    /**
     * Android BluetoothDevice held as given alongside the record.
     */
    public BluetoothDevice mHistoryDevice;
    /**
     * Second BluetoothDevice, stored and returned unchanged by getMappedDevice.
     */
    public BluetoothDevice mMappedDevice;
    /**
     * Callback parameterized with HistoryBluetoothDevice, the same type as
     * mHistoryBluetoothDevice.
     */
    public IActionCallback<HistoryBluetoothDevice> mCallback;

    /**
     * 获取回调
     *
     * @return 回调
     */
    public IActionCallback<HistoryBluetoothDevice> getCallback() {
        return mCallback;
    }

    /**
     * 获取HistoryBluetoothDevice
     *
     * @return HistoryBluetoothDevice
     */
    public HistoryBluetoothDevice getHistoryBluetoothDevice() {
        return mHistoryBluetoothDevice;
    }

    /**
     * 获取HistoryDevice
     *
     * @return HistoryDevice
     */
    public BluetoothDevice getHistoryDevice() {
        return mHistoryDevice;
    }

    /**
     * 获取映射设备
     *
     * @return Device
     */
    public BluetoothDevice getMappedDevice() {
        return mMappedDevice;
    }

    /**
     * 设置回调
     *
     * @param callback 回调
     */
    public void setCallback(IActionCallback<HistoryBluetoothDevice> callback) {
        mCallback = callback;
    }

    /**
     * 设置HistoryBluetoothDevice
     *
     * @param historyBluetoothDevice historyBluetoothDevice
     */
    public void setHistoryBluetoothDevice(HistoryBluetoothDevice historyBluetoothDevice) {
        mHistoryBluetoothDevice = historyBluetoothDevice;
    }

    /**
     * 设置历史对象
     *
     * @param historyDevice 历史对象
     */
    public void setHistoryDevice(BluetoothDevice historyDevice) {
        mHistoryDevice = historyDevice;
    }

    /**
     * 设置映射值
     *
     * @param mappedDevice 映射值
     */
    public void setMappedDevice(BluetoothDevice mappedDevice) {
        mMappedDevice = mappedDevice;
    }

    @Override
    public String toString() {
        // The record part prints as the JSON from HistoryBluetoothDevice.toString. Null fields
        // print as "null" through string concatenation.
        return "RemoveHistoryDeviceTask{" +
                "mHistoryBluetoothDevice=" + mHistoryBluetoothDevice +
                ", mHistoryDevice=" + mHistoryDevice +
                ", mMappedDevice=" + mMappedDevice +
                ", mCallback=" + mCallback +
                '}';
    }

    /**
     * 构造函数
     *
     * @param historyBluetoothDevice 历史设备信息
     * @param historyDevice          设备
     * @param mappedDevice           映射设备
     * @param callback               回调
     */
    public RemoveHistoryDeviceTask(HistoryBluetoothDevice historyBluetoothDevice, BluetoothDevice historyDevice, BluetoothDevice mappedDevice, IActionCallback<HistoryBluetoothDevice> callback) {
        // Stores the arguments as given, with no null checks or copies.
        this.mHistoryBluetoothDevice = historyBluetoothDevice;
        this.mHistoryDevice = historyDevice;
        this.mMappedDevice = mappedDevice;
        this.mCallback = callback;
    }

    /**
     * Leaves all four fields null until the setters or direct field writes fill them.
     */
    public RemoveHistoryDeviceTask() {
    }
}
