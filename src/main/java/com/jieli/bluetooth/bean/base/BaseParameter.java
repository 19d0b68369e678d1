package com.jieli.bluetooth.bean.base;

/**
 * Parameter of a command: written to and read from the payload.
 */
public class BaseParameter {
    public byte[] getParamData() {
        return new byte[0];
    }

    public void parseParamData(byte[] data) {
    }
}
