/*
 * Runnable posted after a successful communication-way response for a BLE device under mandatory
 * update. It clears the connected device, then gives the stored address to the reconnect manager
 * and marks it as waiting for an update.
 */
package com.jieli.bluetooth.impl;

import com.jieli.bluetooth.utils.JL_Log;

public class BluetoothOperationImpl$5$1 implements Runnable {
    public final BluetoothOperationImpl$5 owner;

    public BluetoothOperationImpl$5$1(BluetoothOperationImpl$5 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        JL_Log.w(owner.impl.TAG, "-notifyDeviceCommunicationWay- re-connect spp to upgrade.");
        BluetoothOperationImpl.setConnectedDevice(owner.impl, null);
        BluetoothOperationImpl.getReConnectManager(owner.impl).setReconnectAddress(owner.address);
        BluetoothOperationImpl.getReConnectManager(owner.impl).setWaitingForUpdate(true);
        // Runs last, so the OTA fast-connect task sees the address and the waiting flag set just
        // above.
        BluetoothOperationImpl.getReConnectManager(owner.impl).otaFastConnectTask();
    }
}
