/*
 * Keeps one DeviceStatus per address in a map. An entry is created by obtain on the first update
 * for that address; getters never create one. Every method is synchronized on the single instance,
 * and the update methods call obtain, which is synchronized too; Java monitors are reentrant, so
 * each update runs under one lock. The upgrade checks read the cached TargetInfoResponse, so they
 * answer false until target info has been stored. Entries last until removeDeviceStatus, and a
 * device seen under a BLE and an EDR address gets two separate entries.
 */
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.DeviceStatus;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-device state by address: target and ADV info, auth, low power, connect status. A null
 * device reads as "nothing known" and is not stored.
 */
public class DeviceStatusManager {
    public static volatile DeviceStatusManager instance;
    /**
     * Keyed by BluetoothDevice.getAddress().
     */
    public final Map<String, DeviceStatus> statusMap = new HashMap<>();

    public static DeviceStatusManager getInstance() {
        if (instance == null) {
            synchronized (DeviceStatusManager.class) {
                if (instance == null) instance = new DeviceStatusManager();
            }
        }
        return instance;
    }

    public synchronized DeviceStatus getDeviceStatus(BluetoothDevice device) {
        return device == null ? null : statusMap.get(device.getAddress());
    }

    /**
     * Unlike the other methods, obtain needs a non-null device; every caller in this class checks
     * that first.
     */
    public synchronized DeviceStatus obtain(BluetoothDevice device) {
        DeviceStatus status = statusMap.get(device.getAddress());
        if (status == null) {
            status = new DeviceStatus();
            statusMap.put(device.getAddress(), status);
        }
        return status;
    }

    public synchronized void removeDeviceStatus(BluetoothDevice device) {
        // Drops all state for the address at once.
        if (device != null) statusMap.remove(device.getAddress());
    }

    public synchronized void updateDeviceTargetInfo(BluetoothDevice device, TargetInfoResponse targetInfo) {
        if (device != null) obtain(device).targetInfo = targetInfo;
    }

    public synchronized TargetInfoResponse getDeviceInfo(BluetoothDevice device) {
        DeviceStatus status = getDeviceStatus(device);
        // null for a null device, an unknown device, or a device whose target info was never
        // stored.
        return status == null ? null : status.targetInfo;
    }

    public synchronized void updateDeviceAdvInfo(BluetoothDevice device, ADVInfoResponse advInfo) {
        if (device != null) obtain(device).advInfo = advInfo;
    }

    public synchronized ADVInfoResponse getAdvInfo(BluetoothDevice device) {
        DeviceStatus status = getDeviceStatus(device);
        return status == null ? null : status.advInfo;
    }

    public synchronized boolean isAuthBtDevice(BluetoothDevice device) {
        DeviceStatus status = getDeviceStatus(device);
        // Unknown devices read as not authenticated.
        return status != null && status.auth;
    }

    public synchronized void updateDeviceIsAuth(BluetoothDevice device, boolean auth) {
        if (device != null) obtain(device).auth = auth;
    }

    public synchronized boolean isAuthProgressResult(BluetoothDevice device) {
        DeviceStatus status = getDeviceStatus(device);
        return status != null && status.authProgressResult;
    }

    public synchronized void updateAuthProgressResult(BluetoothDevice device, boolean result) {
        if (device != null) obtain(device).authProgressResult = result;
    }

    public synchronized boolean isEnterLowPowerMode(BluetoothDevice device) {
        DeviceStatus status = getDeviceStatus(device);
        return status != null && status.lowPowerMode;
    }

    public synchronized void updateDeviceIsEnterLowPowerMode(BluetoothDevice device, boolean lowPower) {
        if (device != null) obtain(device).lowPowerMode = lowPower;
    }

    public synchronized boolean isMandatoryUpgrade(BluetoothDevice device) {
        TargetInfoResponse info = getDeviceInfo(device);
        // Only a flag value of exactly 1 counts as mandatory.
        return info != null && info.getMandatoryUpgradeFlag() == 1;
    }

    public synchronized boolean isDoubleBackupUpgrade(BluetoothDevice device) {
        TargetInfoResponse info = getDeviceInfo(device);
        return info != null && info.isSupportDoubleBackup();
    }

    public synchronized int getDeviceConnectStatus(BluetoothDevice device) {
        DeviceStatus status = getDeviceStatus(device);
        // 0 for a null device or a device with no entry.
        return status == null ? 0 : status.connectStatus;
    }

    public synchronized void updateDeviceConnectStatus(BluetoothDevice device, int connectStatus) {
        // Creates the entry if needed; a null device is ignored.
        if (device != null) obtain(device).connectStatus = connectStatus;
    }

    public synchronized String getReconnectEdrAddress(BluetoothDevice device) {
        DeviceStatus status = getDeviceStatus(device);
        return status == null ? null : status.reconnectEdrAddress;
    }

    public synchronized void updateDeviceReConnectEdrAddress(BluetoothDevice device, String addr) {
        if (device != null) obtain(device).reconnectEdrAddress = addr;
    }
}
