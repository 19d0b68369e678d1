/*
 * Opcode 6 command with an empty payload that wants a reply, by default type.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandBase;

public class DisconnectClassicBluetoothCmd extends CommandBase {
    public DisconnectClassicBluetoothCmd() {
        super(6, "DisconnectClassicBluetoothCmd");
    }
}
