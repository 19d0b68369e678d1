/*
 * Opcode 4 command carrying a three-byte type, frequency and way payload that can be encoded and
 * decoded.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParam;
import com.jieli.bluetooth.bean.parameter.StartSpeechParam;

public class StartSpeechCmd extends CommandWithParam<StartSpeechParam> {
    public StartSpeechCmd(StartSpeechParam param) {
        super(4, "StartSpeechCmd", param);
    }
}
