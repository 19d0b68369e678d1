/*
 * Callback for the command that reports the communication way, picking the next connection step
 * from the response. On status 0 with BLE not in use, the mandatory-update flag and whether the
 * device is BLE give four cases. BLE devices get a task posted to the main handler 500 ms later,
 * while classic ones are handled at once. A nonzero status or a send error reports connection
 * failure through callbackConnectFailedOf.
 */
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

public class BluetoothOperationImpl$5 implements CommandCallback {
    public final BluetoothOperationImpl impl;
    public final boolean isMandatoryUpdate;
    public final BluetoothDevice device;
    /**
     * Address the posted tasks use for the reconnect or to look up the remote device.
     */
    public final String address;

    public BluetoothOperationImpl$5(BluetoothOperationImpl impl, boolean isMandatoryUpdate, BluetoothDevice device, String address) {
        this.impl = impl;
        this.isMandatoryUpdate = isMandatoryUpdate;
        this.device = device;
        this.address = address;
    }

    @Override
    public void onCommandResponse(CommandBase command) {
        if (command.getStatus() == 0) {
            JL_Log.i(impl.TAG, "-notifyDeviceCommunicationWay- isUseBle : "
                    + BluetoothOperationImpl.isUseBleOf(impl) + " :>:>:> isMandatoryUpdate : " + isMandatoryUpdate);
            // When BLE is in use, a successful response only produces the log line above.
            if (!BluetoothOperationImpl.isUseBleOf(impl)) {
                if (isMandatoryUpdate) {
                    if (BluetoothUtil.isBleDevice(device)) {
                        // The 500 ms delay runs the reconnect-for-update task later, on the main
                        // thread.
                        CommonUtil.getMainHandler().postDelayed(new BluetoothOperationImpl$5$1(this), 500L);
                    } else {
                        // A classic device under mandatory update becomes the connected device at
                        // once, and its status is reported as 1.
                        BluetoothOperationImpl.setConnectedDevice(impl, device);
                        BluetoothOperationImpl.notifyConnectionStatusOf(impl, device, 1);
                    }
                } else if (BluetoothUtil.isBleDevice(device)) {
                    CommonUtil.getMainHandler().postDelayed(new BluetoothOperationImpl$5$2(this), 500L);
                } else {
                    // A classic device with no mandatory update goes straight to the SPP status
                    // handler with status 1.
                    impl.onSppStatus(device, 1);
                }
            }
        } else {
            JL_Log.i(impl.TAG, "-notifyDeviceCommunicationWay- status : " + command.getStatus());
            // Any nonzero status, for example 1, ends the connection attempt with error 12292.
            BluetoothOperationImpl.callbackConnectFailedOf(impl, device,
                    new BaseError(3, 12292, "response is error."));
        }
    }

    @Override
    public void onErrCode(BaseError error) {
        JL_Log.w(impl.TAG, "-notifyDeviceCommunicationWay- onErrCode >>>>> " + error);
        BluetoothOperationImpl.callbackConnectFailedOf(impl, device,
                new BaseError(3, 12290, "send cmd failed."));
    }
}
