/*
 * Sends a CustomDataParam under opcode 240, with the same parameter used for both directions.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.parameter.CustomDataParam;

public class CustomDataCmd extends CustomCmdBase<CustomDataParam> {
    public CustomDataCmd(CustomDataParam param) {
        super("CustomDataCmd", param);
    }
}
