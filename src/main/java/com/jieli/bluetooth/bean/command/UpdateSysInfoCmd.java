/*
 * Opcode 9 command using the same UpdateSysInfoParam as SetSysInfoCmd; the two differ only in
 * opcode and name.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParam;
import com.jieli.bluetooth.bean.parameter.UpdateSysInfoParam;

public class UpdateSysInfoCmd extends CommandWithParam<UpdateSysInfoParam> {
    public UpdateSysInfoCmd(UpdateSysInfoParam param) {
        super(9, "UpdateSysInfoCmd", param);
    }
}
