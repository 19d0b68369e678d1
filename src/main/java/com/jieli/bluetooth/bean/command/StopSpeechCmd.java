/*
 * Opcode 5 command whose payload is produced and parsed entirely by its StopSpeechParam; replies
 * are not parsed.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParam;
import com.jieli.bluetooth.bean.parameter.StopSpeechParam;

public class StopSpeechCmd extends CommandWithParam<StopSpeechParam> {
    public StopSpeechCmd(StopSpeechParam param) {
        super(5, "StopSpeechCmd", param);
    }
}
