/*
 * The two-byte payload is built once in the constructor, so op cannot change afterwards, and only
 * its low byte is sent.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.parameter.CustomCommonParam;

/**
 * Private op 5: [5, op] (0 enter, 1 leave low power).
 */
public class DeviceBluetoothNotifyCmd extends CustomCmdBase<CustomCommonParam> {
    public DeviceBluetoothNotifyCmd(int op) {
        super("DeviceBluetoothNotifyCmd", new CustomCommonParam(new byte[]{5, (byte) op}));
    }
}
