/*
 * Bridges Bluetooth connection events to MainActivity: disconnects arrive through a listener
 * registered on BluetoothClient, and connects arrive through a message callback registered on
 * HandlerManager. release removes both and drops the activity reference.
 */
package com.jieli.aimate.home;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.component.utils.HandlerManager;

public class HomeBluetoothController implements Handler.Callback {
    public MainActivity activity;
    public final BluetoothEventCallbackImpl eventCallback = new BluetoothEventCallbackImpl() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // Status 1 is ignored and only status 0 reports a disconnect; other values do nothing.
            if (status == 1) return;
            if (status == 0) {
                activity.onBluetoothDisconnection();
            }
        }
    };

    public HomeBluetoothController(MainActivity activity) {
        this.activity = activity;
        BluetoothClient.getInstance().registerEventListener(eventCallback);
        HandlerManager.getInstance().addMsgCallback(this);
    }

    public boolean isConnected() {
        return BluetoothClient.getInstance().isConnected();
    }

    @Override
    public boolean handleMessage(Message message) {
        // 16: device connected
        if (activity != null && message.what == 16) {
            activity.onBluetoothConnection();
        }
        // Returning false leaves the message unconsumed for other callbacks.
        return false;
    }

    public void release(){
        HandlerManager.getInstance().removeMsgCallback(this);
        // handleMessage checks for null, so messages arriving after release are dropped.
        activity = null;
        BluetoothClient.getInstance().unregisterEventListener(eventCallback);
    }
}
