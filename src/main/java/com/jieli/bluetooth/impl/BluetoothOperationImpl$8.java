/*
 * Callback for the command that sends the phone's virtual address. It only logs the response or
 * the error and takes no further step.
 */
package com.jieli.bluetooth.impl;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.utils.JL_Log;

public class BluetoothOperationImpl$8 implements CommandCallback {
    /**
     * Gives the log tag to both callbacks, so it must be set before either of them runs.
     */
    public BluetoothOperationImpl owner;

    @Override
    public void onCommandResponse(CommandBase command) {
        JL_Log.w(owner.TAG, "-notifyPhoneVirtualAddr- onCommandResponse : " + command);
    }

    @Override
    public void onErrCode(BaseError error) {
        JL_Log.w(owner.TAG, "-notifyPhoneVirtualAddr- onErrCode : " + error);
    }
}
