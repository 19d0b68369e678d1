/*
 * Declares the callbacks registered through IBluetoothOperation.registerBluetoothCallback. The
 * interface inherits every app-facing event of IBluetoothEventListener and adds the link-level
 * ones: classic connection status and SPP data, BLE connection, service discovery, notification
 * enabling, incoming notifications, write results, data block changes and discovered UUIDs.
 */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.os.ParcelUuid;

import java.util.List;
import java.util.UUID;

/**
 * Low-level events of the bluetooth operation chain (BluetoothBase dispatches them): the app's
 * events and the link-level ones.
 */
public interface IBluetoothCallback extends IBluetoothEventListener {
    void onBtDeviceConnectStatus(BluetoothDevice device, int status);

    void onSppDataNotification(BluetoothDevice device, byte[] data);

    void onBleConnection(BluetoothDevice device, int status);

    void onBleServiceDiscovery(BluetoothDevice device, int status, List<BluetoothGattService> services);

    void onBleNotificationStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, boolean enabled);

    /**
     * Data from a characteristic, identified by the service and characteristic UUIDs it came on.
     */
    void onBleDataNotification(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data);

    /**
     * Reports the bytes that were written together with the status of that write.
     */
    void onBleWriteStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data, int status);

    void onBleDataBlockChanged(BluetoothDevice device, int block, int status);

    void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids);
}
