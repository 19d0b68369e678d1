/*
 * Runnable run one second after the device accepts the disconnect-classic command. It takes the
 * cached classic device for the stored device. With BLE in use it connects through the classic
 * profiles. Otherwise it sends the communication-way command with mandatory update set to false.
 */
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.utils.JL_Log;

public class BluetoothOperationImpl$7$1 implements Runnable {
    public final BluetoothOperationImpl$7 owner;

    public BluetoothOperationImpl$7$1(BluetoothOperationImpl$7 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        BluetoothDevice edrDevice = owner.impl.getCacheEdrDevice(owner.device);
        if (BluetoothOperationImpl.isUseBleOf(owner.impl)) {
            JL_Log.i(owner.impl.TAG, "-disconnectClassicBluetoothDeviceAndReconnect- startConnectByBreProfiles");
            owner.impl.startConnectByBreProfiles(edrDevice);
        } else {
            JL_Log.w(owner.impl.TAG, "-disconnectClassicBluetoothDeviceAndReconnect- notifyDeviceCommunicationWay...");
            // If no cached classic device exists, an empty address is sent instead of null.
            BluetoothOperationImpl.sendCommunicationWayOf(owner.impl, owner.device, null == edrDevice ? "" : edrDevice.getAddress(), false);
        }
    }
}
