/*
 * Opcode 11 command with a one-byte payload giving the communication way; decoding a request
 * updates the parameter from byte 0.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParam;
import com.jieli.bluetooth.bean.parameter.NotifyCommunicationWayParam;

public class NotifyCommunicationWayCmd extends CommandWithParam<NotifyCommunicationWayParam> {
    public NotifyCommunicationWayCmd(NotifyCommunicationWayParam param) {
        super(11, "NotifyCommunicationWayCmd", param);
    }
}
