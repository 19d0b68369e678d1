/*
 * Declares the app-facing manager: configuration, scanning, connecting and pairing, the history of
 * devices, and the command channel. DataHandler drives the data side of the channel. It writes
 * framed packets through sendDataToDevice and hands received bytes to receiveDataFromDevice. When
 * a failed command has no callback of its own, DataHandler reports the failure through
 * errorEventCallback.
 */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.IActionCallback;

import java.util.ArrayList;
import java.util.List;

public interface IBluetoothManager {
    void configure(BluetoothOption option);

    int scan(int timeoutMs);

    int scan(int scanType, int timeoutMs);

    int stopScan();

    void connect(BluetoothDevice device);

    void disconnect();

    void disconnect(BluetoothDevice device);

    int unPair(BluetoothDevice device);

    boolean openOrCloseBluetooth(boolean enable);

    boolean isBluetoothEnabled();

    boolean disconnectByProfiles(BluetoothDevice device);

    void startConnectByBreProfiles(BluetoothDevice device);

    void synchronizationBtDeviceStatus();

    /**
     * DataHandler sends to, and attributes received data to, whatever device this returns at that
     * moment.
     */
    BluetoothDevice getConnectedDevice();

    boolean isConnectedByProfile(BluetoothDevice device);

    ArrayList<BluetoothDevice> getFoundedBluetoothDevices();

    List<HistoryBluetoothDevice> getHistoryBluetoothDeviceList();

    void removeHistoryDevice(HistoryBluetoothDevice device, IActionCallback<HistoryBluetoothDevice> callback);

    void clearHistoryDeviceRecord();

    boolean fastConnect();

    String getMappedDeviceAddress(String deviceAddress);

    /**
     * DataHandler treats false as a failed write and fails the command with error 3/12290.
     */
    boolean sendDataToDevice(BluetoothDevice device, byte[] data);

    void sendData(CommandBase command, byte[] data);

    /**
     * FileBrowseOperatorImpl calls this with a 3000 ms timeout, and only after getConnectedDevice
     * has returned a device.
     */
    void sendCommandAsync(CommandBase command, int timeoutMs, CommandCallback callback);

    void sendCommandResponse(CommandBase response);

    /**
     * DataHandler calls this on its worker thread, then collects the commands CommandHelper marked
     * as answered during the call.
     */
    void receiveDataFromDevice(BluetoothDevice device, byte[] data);

    /**
     * DataHandler calls this directly on its worker thread when a failed command carries no
     * CommandCallback; the error's opCode is already set.
     */
    void errorEventCallback(BaseError error);

    boolean addEventListener(IBluetoothEventListener listener);

    boolean removeEventListener(IBluetoothEventListener listener);
}
