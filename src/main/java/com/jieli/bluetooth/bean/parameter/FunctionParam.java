/*
 * Encodes a function byte, a command byte and optional extra bytes into a new array; decoding is
 * not overridden, so incoming payloads are not parsed into it.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

/**
 * A function's action: [function, cmd, extra...].
 */
public class FunctionParam extends BaseParameter {
    public byte function;
    public byte cmd;
    public byte[] extra;

    public FunctionParam(byte function, byte cmd, byte[] extra) {
        this.function = function;
        this.cmd = cmd;
        this.extra = extra;
    }

    @Override
    public byte[] getParamData() {
        int len = extra == null ? 0 : extra.length;
        // The length is 2 + extra length, e.g. 3 extra bytes give 5; null extra gives 2.
        byte[] data = new byte[2 + len];
        data[0] = function;
        data[1] = cmd;
        if (len > 0) System.arraycopy(extra, 0, data, 2, len);
        return data;
    }
}
