/*
 * Opcode 8 command whose payload comes entirely from an UpdateSysInfoParam; it parses no response
 * data.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParam;
import com.jieli.bluetooth.bean.parameter.UpdateSysInfoParam;

public class SetSysInfoCmd extends CommandWithParam<UpdateSysInfoParam> {
    public SetSysInfoCmd(UpdateSysInfoParam param) {
        super(8, "SetSysInfoCmd", param);
    }
}
