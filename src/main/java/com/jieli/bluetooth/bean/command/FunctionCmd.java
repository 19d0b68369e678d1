/*
 * Opcode 14 command sending FunctionParam's bytes; incoming payloads are ignored because
 * FunctionParam does not parse them.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParam;
import com.jieli.bluetooth.bean.parameter.FunctionParam;

public class FunctionCmd extends CommandWithParam<FunctionParam> {
    public FunctionCmd(FunctionParam param) {
        super(14, "FunctionCmd", param);
    }
}
