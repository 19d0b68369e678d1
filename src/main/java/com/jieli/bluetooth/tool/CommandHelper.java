/*
 * Tracks commands awaiting a reply in a map keyed by opCode and SN. When its response is parsed, a
 * command moves to an answered list, and DataHandler drains that list after each receive to run
 * callbacks. Instance methods synchronize on the single instance, so the pending map and the
 * answered list change together.
 */
package com.jieli.bluetooth.tool;

import com.jieli.bluetooth.bean.base.CommandBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Commands waiting for their response, by opCode and SN, and the ones answered since
 * DataHandler last looked.
 */
public class CommandHelper {
    public static volatile CommandHelper instance;
    public final Map<Integer, CommandBase> pending = new HashMap<>();
    public final List<CommandBase> answered = new ArrayList<>();

    public static CommandHelper getInstance() {
        if (instance == null) {
            synchronized (CommandHelper.class) {
                if (instance == null) instance = new CommandHelper();
            }
        }
        return instance;
    }

    public static int key(int opCode, int sn) {
        // Keeps only the low 8 bits of each value: opCode 0x02 with SN 5 gives 0x0205, and so does
        // opCode 0x102 with SN 5.
        return ((opCode & 0xff) << 8) | (sn & 0xff);
    }

    public synchronized void putCommandBase(CommandBase command) {
        // A second command with the same opCode and SN replaces the first one in the map.
        if (command != null) pending.put(key(command.getId(), command.getOpCodeSn()), command);
    }

    public synchronized CommandBase getCommandBase(int opCode, int sn) {
        return pending.get(key(opCode, sn));
    }

    public synchronized CommandBase removeCommandBase(int opCode, int sn) {
        return pending.remove(key(opCode, sn));
    }

    /** A response was parsed into this command. */
    public synchronized void onResponse(CommandBase command) {
        // A response with no pending entry is dropped, for example one whose command DataHandler
        // already timed out and removed.
        if (removeCommandBase(command.getId(), command.getOpCodeSn()) != null) {
            answered.add(command);
        }
    }

    public synchronized List<CommandBase> takeAnswered() {
        // Copies the list and then clears it, so each answered command is handed out exactly once.
        List<CommandBase> list = new ArrayList<>(answered);
        answered.clear();
        return list;
    }

    public synchronized void clear() {
        pending.clear();
        answered.clear();
    }
}
