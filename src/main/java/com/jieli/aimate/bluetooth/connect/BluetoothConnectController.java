/*
 * Links a BluetoothConnectActivity to the shared BluetoothClient. Creating the controller
 * registers eventCallback and starts a scan. The callback turns connection, discovery, adapter,
 * upgrade and command events into calls on the activity, such as dialogs, list updates and
 * navigation. Classic devices pass through resolveDevice, which swaps them for their mapped BLE
 * counterpart. release() stops scanning, drops the activity and unregisters the callback, so after
 * it the activity is no longer driven by this controller.
 */
package com.jieli.aimate.bluetooth.connect;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.jieli.aimate.about.AboutActivity;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.NotifyAdvInfoCmd;
import com.jieli.bluetooth.bean.parameter.NotifyAdvInfoParam;
import com.jieli.bluetooth.impl.JL_BluetoothManager;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.ArrayList;

/**
 * 蓝牙连接控制
 */
public class BluetoothConnectController {
    public String tag = BluetoothConnectController.class.getSimpleName();
    public BluetoothConnectActivity activity;
    /**
     * Filled lazily by getBluetoothClient().
     */
    public BluetoothClient bluetoothClient;

    public final BluetoothEventCallbackImpl eventCallback = new BluetoothEventCallbackImpl() {

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // 3: 连接中, 1: 已连接
            if (status == 3) {
                activity.showConnectingDialog();
            } else {
                activity.hideConnectingDialog();
            }
            // resolveDevice may return null when a classic device has no mapped BLE address.
            activity.onDeviceConnectionChanged(resolveDevice(device), status == 1);
        }

        @Override
        public void onDiscovery(BluetoothDevice device) {
            super.onDiscovery(device);
            Log.e("Tester","onDiscovery"+device.getName());
            activity.addFoundDevice(device);
        }

        @Override
        public void onDiscoveryStatus(boolean bStart, boolean isSuccess) {
            super.onDiscoveryStatus(bStart, isSuccess);
            // Scan status reaches the activity only when a scan starts; stop events do not update
            // it.
            if (bStart){
                activity.updateScanStatus(isSuccess,bStart);
            }
            // After any successful start or stop, the connected device is added to the list even
            // if the scan did not report it.
            if (isSuccess && getConnectedDevice()!=null){
                activity.addFoundDevice(getConnectedDevice());
            }
        }

        @Override
        public void onAdapterStatus(boolean bEnabled, boolean bHasBle) {
            super.onAdapterStatus(bEnabled, bHasBle);
            // When the adapter turns off, the dialog is hidden and the device list is emptied;
            // turning it on changes nothing here.
            if (!bEnabled) {
                activity.hideConnectingDialog();
                activity.deviceAdapter.setNewData(new ArrayList<>());
            }
        }

        @Override
        public void onShowDialog(BluetoothDevice device, BleScanMessage bleScanMessage) {
            super.onShowDialog(device, bleScanMessage);
            // A missing device or message is ignored, so the activity never receives nulls.
            if (device != null && bleScanMessage != null) {
                dispatchScanMessage(device, bleScanMessage);
            }
        }

        @Override
        public void onMandatoryUpgrade() {
            super.onMandatoryUpgrade();
            activity.hideConnectingDialog();
            // Opens AboutActivity with update_status set to 1, then finishes this activity.
            Intent updateIntent = new Intent(activity, AboutActivity.class);
            updateIntent.putExtra("update_status", 1);
            activity.startActivity(updateIntent);
            activity.finish();
        }

        @Override
        public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
            switch (command.getId()) {
                // Only command id 194 is handled; all other ids are ignored. The command is cast
                // to NotifyAdvInfoCmd and its parameter is copied field by field into a
                // BleScanMessage, so it reaches the same dispatchScanMessage path as onShowDialog.
                case 194: {
                    JL_Log.i("qa", "receive cmd : " + command);
                    NotifyAdvInfoCmd cmd = (NotifyAdvInfoCmd) command;
                    NotifyAdvInfoParam param = cmd.getParam();
                    if (device != null && param != null) {
                        BleScanMessage message = new BleScanMessage();
                        message.setSeq(param.getSeq());
                        message.setAction(param.getAction());
                        message.setVid(param.getVid());
                        message.setUid(param.getUid());
                        message.setPid(param.getPid());
                        message.setEdrAddr(param.getEdrAddr());
                        message.setLeftCharging(param.isLeftCharging());
                        message.setLeftDeviceQuantity(param.getLeftDeviceQuantity());
                        message.setRightCharging(param.isRightCharging());
                        message.setRightDeviceQuantity(param.getRightDeviceQuantity());
                        message.setDeviceCharging(param.isDeviceCharging());
                        message.setChargingBinQuantity(param.getChargingBinQuantity());
                        dispatchScanMessage(device, message);
                    }
                    break;
                }
            }
        }
    };

    public BluetoothConnectController(BluetoothConnectActivity activity) {
        this.activity = activity;
        // The callback is registered before the scan starts, so discovery events from this first
        // scan reach it.
        getBluetoothClient().registerEventListener(eventCallback);
        getBluetoothClient().startScan();
    }

    public final BluetoothClient getBluetoothClient() {
        // Caches the singleton on first use.
        if (bluetoothClient == null) {
            bluetoothClient = BluetoothClient.getInstance();
        }
        return bluetoothClient;
    }

    public void restartScan() {
        getBluetoothClient().startScan();
        // Re-adds the connected device so the list still shows it after restarting a scan.
        if (getConnectedDevice() != null){
            activity.addFoundDevice(getConnectedDevice());
        }
    }

    public void stopScan2(){
        getBluetoothClient().stopScan();
    }

    public BluetoothDevice getConnectedDevice() {
        // The debug log reads the client's connected device separately from the value returned on
        // the next line.
        Log.e("Tester2","getConnectedDevice "+BluetoothUtil.printBtDeviceInfo(getBluetoothClient().getConnectedDevice()));
        return resolveDevice(getBluetoothClient().getConnectedDevice());
    }

    public void release() {
        stopScan2();
        activity = null;
        BluetoothClient.getInstance().unregisterEventListener(eventCallback);
    }

    public final void dispatchScanMessage(BluetoothDevice device, BleScanMessage message) {
        activity.showConnectDeviceDialog(device, message);
    }

    public void connectDevice(BluetoothDevice device) {
        activity.showConnectingDialog();
        // Any current connection is dropped before connecting, so only one device is connected
        // through the client at a time.
        if (getConnectedDevice()!=null){
            Log.e("tester2",getConnectedDevice().toString());
            getBluetoothClient().disconnectDevice();
        }
        getBluetoothClient().connectToDevice(device);
    }

    public final BluetoothDevice resolveDevice(BluetoothDevice device) {
        if (device == null) return null;
        // Non-classic devices, such as BLE, dual-mode or unknown types, are returned unchanged. A
        // classic device is looked up in JL_BluetoothManager's address mapping and replaced by the
        // remote device at the mapped BLE address.
        if (device.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            return device;
        }
        String address = device.getAddress();
        String bleAddress = JL_BluetoothManager.getInstance(ContextUtil.getContext()).getMappedDeviceAddress(address);
        // With no mapping the classic device resolves to null instead of being returned as is.
        if (TextUtils.isEmpty(bleAddress)) return null;
        return BluetoothUtil.getRemoteDevice(bleAddress);
    }

    public void disconnect() {
        getBluetoothClient().disconnectDevice();
    }
}
