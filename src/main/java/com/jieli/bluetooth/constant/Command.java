package com.jieli.bluetooth.constant;

import java.util.Arrays;
import java.util.List;

/**
 * Opcodes of the requests a device may send to the app.
 */
public class Command {
    public static final List<Integer> VALID_COMMANDS = Arrays.asList(4, 5, 9, 13, 16, 194, 229, 255);

    public static List<Integer> getValidCommandList() {
        return VALID_COMMANDS;
    }
}
