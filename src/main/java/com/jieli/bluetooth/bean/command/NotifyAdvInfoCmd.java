/*
 * Opcode 194 message whose payload is encoded from and decoded into the BleScanMessage held by
 * NotifyAdvInfoParam.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParam;
import com.jieli.bluetooth.bean.parameter.NotifyAdvInfoParam;

public class NotifyAdvInfoCmd extends CommandWithParam<NotifyAdvInfoParam> {
    public NotifyAdvInfoCmd(NotifyAdvInfoParam param) {
        super(194, "NotifyAdvInfoCmd", param);
    }
}
