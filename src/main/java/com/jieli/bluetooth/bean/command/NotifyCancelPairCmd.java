/*
 * The payload is just the private opcode byte under opcode 240, with no further data.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.parameter.CustomCommonParam;

/**
 * Private op 8.
 */
public class NotifyCancelPairCmd extends CustomCmdBase<CustomCommonParam> {
    public NotifyCancelPairCmd() {
        super("NotifyCancelPairCmd", new CustomCommonParam(8));
    }
}
