package com.jieli.aimate.ui.widget.product_dialog;

import java.util.HashSet;
import java.util.Set;

/**
 * Advertisements (device address plus sequence number) the user has already answered, so that the
 * fast-connect prompt is not offered for them again.
 */
public class BlacklistHandler {
    private static BlacklistHandler instance;
    private final Set<String> flags = new HashSet<>();

    public static BlacklistHandler getInstance() {
        if (instance == null) {
            instance = new BlacklistHandler();
        }
        return instance;
    }

    public static String getBlackFlag(String address, int seq) {
        return address + "_" + seq;
    }

    public void addData(String flag) {
        if (flag != null) flags.add(flag);
    }

    public boolean isContains(String flag) {
        return flag != null && flags.contains(flag);
    }

    public void release() {
        flags.clear();
        instance = null;
    }
}
