/*
 * Sends DevicePrivateDataParam's bytes under opcode 240; a reply payload replaces the parameter's
 * data.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.parameter.DevicePrivateDataParam;

public class DevicePrivateDataCmd extends CustomCmdBase<DevicePrivateDataParam> {
    public DevicePrivateDataCmd(DevicePrivateDataParam param) {
        super("DevicePrivateDataCmd", param);
    }
}
