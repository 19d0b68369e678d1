package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.os.ParcelUuid;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;

import java.util.List;
import java.util.UUID;

/**
 * Low-level events of the bluetooth operation chain (BluetoothBase dispatches them).
 */
public interface IBluetoothCallback {
    void onAdapterStatus(boolean enabled, boolean hasBle);

    void onDiscoveryStatus(boolean isBle, boolean scanning);

    void onDiscovery(BluetoothDevice device);

    void onDiscovery(BluetoothDevice device, BleScanMessage message);

    void onShowDialog(BluetoothDevice device, BleScanMessage message);

    void onBondStatus(BluetoothDevice device, int status);

    void onBtDeviceConnectStatus(BluetoothDevice device, int status);

    void onConnection(BluetoothDevice device, int status);

    void onA2dpStatus(BluetoothDevice device, int status);

    void onHfpStatus(BluetoothDevice device, int status);

    void onSppStatus(BluetoothDevice device, int status);

    void onSppDataNotification(BluetoothDevice device, byte[] data);

    void onBleConnection(BluetoothDevice device, int status);

    void onBleServiceDiscovery(BluetoothDevice device, int status, List<BluetoothGattService> services);

    void onBleNotificationStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, boolean enabled);

    void onBleDataNotification(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data);

    void onBleWriteStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data, int status);

    void onBleDataBlockChanged(BluetoothDevice device, int block, int status);

    void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids);

    void onDeviceCommand(BluetoothDevice device, CommandBase command);

    void onDeviceData(BluetoothDevice device, byte[] data);

    void onDeviceVoiceData(BluetoothDevice device, byte[] data);

    void onDeviceVadEnd(BluetoothDevice device);

    void onError(BaseError error);
}
