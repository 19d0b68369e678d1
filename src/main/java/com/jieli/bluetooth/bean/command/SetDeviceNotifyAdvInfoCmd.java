/*
 * Opcode 196 command with a one-byte on/off payload; decoding an incoming request stores its first
 * byte back into the parameter.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParam;
import com.jieli.bluetooth.bean.parameter.SetDeviceNotifyAdvInfoParam;

public class SetDeviceNotifyAdvInfoCmd extends CommandWithParam<SetDeviceNotifyAdvInfoParam> {
    public SetDeviceNotifyAdvInfoCmd(SetDeviceNotifyAdvInfoParam param) {
        super(196, "SetDeviceNotifyAdvInfoCmd", param);
    }
}
