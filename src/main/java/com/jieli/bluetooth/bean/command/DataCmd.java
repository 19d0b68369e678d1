/*
 * Opcode 1 command sent without a reply (type 1). It puts one xmOpCode byte before its raw data
 * and splits that byte off again on receipt.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandBase;

/**
 * Data packet (opcode 1): [xmOpCode, data...].
 */
public class DataCmd extends CommandBase {
    public int xmOpCode;
    public byte[] data;

    public DataCmd(int xmOpCode, byte[] data) {
        super(1, "DataCmd");
        this.xmOpCode = xmOpCode;
        this.data = data;
        setType(1);
    }

    public int getXmOpCode() {
        return xmOpCode;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public byte[] getParamData() {
        int len = data == null ? 0 : data.length;
        byte[] out = new byte[len + 1];
        // Only the low 8 bits of xmOpCode are kept, e.g. 0x1A5 is sent as 0xA5.
        out[0] = (byte) xmOpCode;
        if (len > 0) System.arraycopy(data, 0, out, 1, len);
        return out;
    }

    @Override
    public void setParamData(byte[] payload) {
        // A null or empty payload leaves both fields unchanged; a one-byte payload gives empty
        // data.
        if (payload != null && payload.length > 0) {
            // Masked so a byte such as 0xA5 reads as 165, not -91.
            xmOpCode = payload[0] & 0xff;
            data = new byte[payload.length - 1];
            System.arraycopy(payload, 1, data, 0, data.length);
        }
    }
}
