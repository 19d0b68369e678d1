/*
 * Declares the operation layer below the manager: adapter on/off, BLE and classic scanning,
 * pairing, A2DP/HFP profile connections, SPP and BLE GATT links and writes, device certification,
 * fast connect, and syncing of the device history. Scans, unpairing, profile checks, BLE
 * disconnects and BLE writes return int codes; most other actions return boolean or nothing.
 * Events come back to the IBluetoothCallback objects registered here, and history removal reports
 * through IActionCallback.
 */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.HistoryBluetoothDevice;
import com.jieli.bluetooth.interfaces.IActionCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * What the bluetooth operation chain (BluetoothBase ... BluetoothOperationImpl) offers.
 */
public interface IBluetoothOperation {
    void setBluetoothOption(BluetoothOption option);

    BluetoothOption getBluetoothOption();

    boolean isBluetoothEnabled();

    boolean enableBluetooth();

    boolean disableBluetooth();

    BluetoothDevice getRemoteDevice(String address);

    BluetoothDevice getCacheEdrDevice(BluetoothDevice device);

    /**
     * The registered object is an IBluetoothCallback, so one registration can receive both the
     * link-level and the app-facing events.
     */
    boolean registerBluetoothCallback(IBluetoothCallback callback);

    boolean unregisterBluetoothCallback(IBluetoothCallback callback);

    /**
     * Timeouts here are long values, while IBluetoothManager.scan takes an int.
     */
    int startBLEScan(long timeoutMs);

    int stopBLEScan();

    int startDeviceScan(long timeoutMs);

    int stopDeviceScan();

    boolean isScanning();

    ArrayList<BluetoothDevice> getDiscoveredBluetoothDevices();

    boolean isPaired(BluetoothDevice device);

    boolean tryToPair(BluetoothDevice device);

    boolean tryToUnPair(BluetoothDevice device);

    int unPair(BluetoothDevice device);

    List<BluetoothDevice> getPairedDevices();

    /**
     * Profile checks return an int, whereas IBluetoothManager.isConnectedByProfile returns a
     * boolean.
     */
    int isConnectedByProfile(BluetoothDevice device);

    int isConnectedByA2dp(BluetoothDevice device);

    int isConnectedByHfp(BluetoothDevice device);

    boolean connectByProfiles(BluetoothDevice device);

    boolean disconnectByProfiles(BluetoothDevice device);

    void connectSPPDevice(BluetoothDevice device);

    boolean disconnectSPPDevice(BluetoothDevice device);

    boolean writeDataToSppDevice(BluetoothDevice device, byte[] data);

    void connectBLEDevice(BluetoothDevice device);

    int disconnectBLEDevice(BluetoothDevice device);

    boolean isConnectedBLEDevice(BluetoothDevice device);

    BluetoothGatt getConnectedBluetoothGatt();

    BluetoothGatt getDeviceGatt(BluetoothDevice device);

    /**
     * The target characteristic is named by its service UUID plus characteristic UUID; the int
     * return is a result code, not a byte count.
     */
    int writeDataToBLEDevice(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data);

    void connectBtDevice(BluetoothDevice device);

    void disconnectBtDevice(BluetoothDevice device);

    void connectEdrDevice(BluetoothDevice device);

    BluetoothDevice getConnectedDevice();

    boolean isConnecting();

    boolean checkDeviceIsCertify(BluetoothDevice device);

    int startCertifying(BluetoothDevice device);

    boolean fastConnect();

    void checkBleIsConnected();

    void synchronizationBtDeviceStatus();

    void syncHistoryBtDeviceRecord();

    /**
     * Same signature as IBluetoothManager.removeHistoryDevice; the removed entry or the error
     * arrives through the IActionCallback.
     */
    void removeHistoryDevice(HistoryBluetoothDevice device, IActionCallback<HistoryBluetoothDevice> callback);

    void startConnectByBreProfiles(BluetoothDevice device);
}
