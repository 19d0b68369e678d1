/*
 * Listens for Bluetooth events on behalf of an Activity and reacts to custom device commands that
 * report A-B repeat results. The constructor registers eventCallback with the shared
 * BluetoothClient, and release must be called to unregister it and drop the Activity reference. A
 * connection change calls stopAbRepeat. A custom command with id 255 whose payload starts with
 * 0x00, 0x02, 0x01 is split into a target byte and a status byte, which pick between
 * startAbRepeat, createDialog and a short toast.
 */
package com.jieli.aimate.music;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.CustomCmd;
import com.jieli.component.utils.ToastUtil;
import com.jieli.jl_dialog.Jl_Dialog;

/**
 * @ClassName: AbRepeatClient
 * @Description: 设备播放器AbRepeat操作处理器
 */
public class AbRepeatClient {
    public Activity activity;
    public Jl_Dialog dialog;

    public AbRepeatClient(Activity activity) {
        this.activity = activity;
        BluetoothClient.getInstance().registerEventListener(eventCallback);
    }

    public void checkAbRepeatStatus() {

    }

    /**
     * Pairs with the registration in the constructor; after this, activity is null.
     */
    public void release() {
        activity = null;
        BluetoothClient.getInstance().unregisterEventListener(eventCallback);
    }

    public BluetoothEventCallbackImpl eventCallback = new BluetoothEventCallbackImpl() {
        @Override
        public void onAdapterStatus(boolean isEnabled, boolean isBleEnabled) {
            super.onAdapterStatus(isEnabled, isBleEnabled);
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            stopAbRepeat();
        }

        @Override
        public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
            super.onDeviceCommand(device, command);
            // Only id 255 is cast to CustomCmd; every other command id is ignored.
            if (command.getId() == 255) {
                byte[] data = ((CustomCmd) command).getParam().getData();
                // data[4] is read below, so five bytes are needed
                if (data.length < 5) return;
                // Payloads that do not start with exactly these three bytes are dropped before
                // target and status are read.
                if (data[0] != 0x00 || data[1] != 0x02 || data[2] != 0x01)
                    return;
                // Payload 00 02 01 03 01 gives target 3 and status 1, so startAbRepeat runs; 00 02
                // 01 03 00 opens the dialog instead. Any target other than 1, 2 or 3 does nothing.
                int target = data[3];
                int status = data[4];
                if (target == 3) {
                    if (status == 1) {
                        startAbRepeat();
                    } else {
                        createDialog();
                    }
                } else if (target == 2) {
                    // Status 1 shows the success text; any other status shows the failure text.
                    ToastUtil.showToastShort(status == 1 ? "结束复读成功" : "结束复读失败");
                } else if (target == 1) {
                    ToastUtil.showToastShort(status == 1 ? "设置复读成功" : "设置复读失败");
                }
            }
        }
    };

    public final void startAbRepeat() {

    }

    public final void stopAbRepeat() {

    }

    public final void createDialog() {
        dialog = null;
        dialog = Jl_Dialog.builder().build();
    }
}
