/*
 * Single-byte parameter; only the low 8 bits of value are sent.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

/**
 * A one-byte parameter.
 */
public class ByteParam extends BaseParameter {
    public int value;

    public ByteParam(int value) {
        this.value = value;
    }

    @Override
    public byte[] getParamData() {
        return new byte[]{(byte) value};
    }

    @Override
    public void parseParamData(byte[] data) {
        if (data != null && data.length > 0) {
            // Stores the signed byte, so 0xFF reads back as -1, not 255; null or empty input keeps
            // the old value.
            value = data[0];
        }
    }
}
