/*
 * Wraps a byte array that is used as the payload as-is, keeping the caller's array reference
 * rather than a copy.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

/**
 * Raw payload of a custom command; under opcode 240 it starts with the private opcode.
 */
public class CustomCommonParam extends BaseParameter {
    public byte[] data;

    public CustomCommonParam(int opcode) {
        this.data = new byte[]{(byte) opcode};
    }

    public CustomCommonParam(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] getParamData() {
        // Null data encodes as an empty array; otherwise the held array itself is returned, so
        // later changes to it alter later payloads.
        return data == null ? new byte[0] : data;
    }

    @Override
    public void parseParamData(byte[] data) {
        // Replaces data outright, including with null.
        this.data = data;
    }
}
