/*
 * The payload is only the private opcode byte under opcode 240; a reply overwrites that
 * parameter's data.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.parameter.CustomCommonParam;

/**
 * Private op 4.
 */
public class NotifySppStatusCmd extends CustomCmdBase<CustomCommonParam> {
    public NotifySppStatusCmd() {
        super("NotifySppStatusCmd", new CustomCommonParam(4));
    }
}
