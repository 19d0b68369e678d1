package com.jieli.bluetooth.constant;

import java.util.Arrays;
import java.util.List;

/**
 * Private opcodes (first payload byte of opcode 240) a device may send to the app.
 */
public class PrivateCommand {
    public static final List<Integer> PRIVATE_COMMANDS = Arrays.asList(1, 2, 3, 4, 5, 8);

    public static List<Integer> getPrivateCommandList() {
        return PRIVATE_COMMANDS;
    }
}
