/*
 * Declares the events an app listener receives after IBluetoothManager.addEventListener: adapter
 * and scan state, discovered devices, bonding, overall and per-profile connection status, parsed
 * device commands, raw and voice data, and errors. IBluetoothCallback extends this interface, so
 * each link-level callback implementation receives these events as well.
 */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;

/**
 * Events JL_BluetoothManager hands to the app, on the main thread.
 */
public interface IBluetoothEventListener {
    void onAdapterStatus(boolean enabled, boolean hasBle);

    void onDiscoveryStatus(boolean isBle, boolean scanning);

    /**
     * Two discovery overloads: one gives only the device, the other also gives the parsed scan
     * message.
     */
    void onDiscovery(BluetoothDevice device);

    void onDiscovery(BluetoothDevice device, BleScanMessage message);

    void onShowDialog(BluetoothDevice device, BleScanMessage message);

    void onBondStatus(BluetoothDevice device, int status);

    void onConnection(BluetoothDevice device, int status);

    void onA2dpStatus(BluetoothDevice device, int status);

    void onHfpStatus(BluetoothDevice device, int status);

    void onSppStatus(BluetoothDevice device, int status);

    /**
     * A command already parsed into a CommandBase, as opposed to the raw bytes of onDeviceData.
     */
    void onDeviceCommand(BluetoothDevice device, CommandBase command);

    void onDeviceData(BluetoothDevice device, byte[] data);

    void onDeviceVoiceData(BluetoothDevice device, byte[] data);

    void onDeviceVadEnd(BluetoothDevice device);

    void onError(BaseError error);
}
