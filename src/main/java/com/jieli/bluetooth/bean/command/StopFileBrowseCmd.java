/*
 * Opcode 13 command with a one-byte payload giving the stop reason, which decoding stores in the
 * parameter from the first byte.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParam;
import com.jieli.bluetooth.bean.parameter.StopFileBrowseParam;

public class StopFileBrowseCmd extends CommandWithParam<StopFileBrowseParam> {
    public StopFileBrowseCmd(StopFileBrowseParam param) {
        super(13, "StopFileBrowseCmd", param);
    }
}
