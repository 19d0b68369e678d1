/*
 * Callback for the command that asks the device to disconnect classic Bluetooth and reconnect.
 * Status 0 schedules BluetoothOperationImpl$7$1 on the main handler after 1000 ms. Any other
 * status fails the connection with error 8197, and a send error fails it with 12290.
 */
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

public class BluetoothOperationImpl$7 implements CommandCallback {
    public final BluetoothOperationImpl impl;
    public final BluetoothDevice device;

    public BluetoothOperationImpl$7(BluetoothOperationImpl impl, BluetoothDevice device) {
        this.impl = impl;
        this.device = device;
    }

    @Override
    public void onCommandResponse(CommandBase command) {
        JL_Log.i(impl.TAG, "-disconnectClassicBluetoothDeviceAndReconnect- status : " + command.getStatus());
        if (command.getStatus() == 0) {
            // The one-second delay passes before the follow-up connect or notify step runs on the
            // main thread.
            CommonUtil.getMainHandler().postDelayed(new BluetoothOperationImpl$7$1(this), 1000L);
        } else {
            JL_Log.i(impl.TAG, "-disconnectClassicBluetoothDeviceAndReconnect- response failed. status : " +
                    command.getStatus());
            // A nonzero status ends the attempt here, and no reconnect task is scheduled.
            BluetoothOperationImpl.callbackConnectFailedOf(impl, device,
                    new BaseError(2, 8197, "classic bluetooth is connected."));
        }
    }

    @Override
    public void onErrCode(BaseError error) {
        JL_Log.w(impl.TAG, "-disconnectClassicBluetoothDeviceAndReconnect- error : " + error);
        // A send failure reports the same 12290 error as the communication-way callback does.
        BluetoothOperationImpl.callbackConnectFailedOf(impl, device,
                new BaseError(3, 12290, "send cmd failed."));
    }
}
