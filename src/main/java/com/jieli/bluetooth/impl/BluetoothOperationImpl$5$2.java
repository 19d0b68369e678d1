/*
 * Runnable posted after a successful communication-way response for a BLE device with no mandatory
 * update. It clears the connected device and opens an SPP connection to the remote device found
 * from the stored address.
 */
package com.jieli.bluetooth.impl;

import com.jieli.bluetooth.utils.JL_Log;

public class BluetoothOperationImpl$5$2 implements Runnable {
    public final BluetoothOperationImpl$5 owner;

    public BluetoothOperationImpl$5$2(BluetoothOperationImpl$5 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        JL_Log.w(owner.impl.TAG, "-notifyDeviceCommunicationWay- connect spp, reset mConnectedDevice.");
        BluetoothOperationImpl.setConnectedDevice(owner.impl, null);
        BluetoothOperationImpl.assignConnectingDevice(owner.impl, owner.impl.getRemoteDevice(owner.address));
        // Reads the field assigned on the line above, so that assignment must come first.
        owner.impl.connectSPPDevice(owner.impl.mConnectingDevice);
    }
}
