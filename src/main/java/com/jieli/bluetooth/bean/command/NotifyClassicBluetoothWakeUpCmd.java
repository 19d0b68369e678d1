/*
 * Opcode 10 command with an empty payload; no reply data is parsed here.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandBase;

public class NotifyClassicBluetoothWakeUpCmd extends CommandBase {
    public NotifyClassicBluetoothWakeUpCmd() {
        super(10, "NotifyClassicBluetoothWakeUpCmd");
    }
}
