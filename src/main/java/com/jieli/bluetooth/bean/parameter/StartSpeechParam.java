/*
 * Voice start parameter of three bytes, kept in fixed order for both encoding and decoding.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

/**
 * Voice start: [type, freq, way].
 */
public class StartSpeechParam extends BaseParameter {
    public byte type;
    public byte freq;
    public byte way;

    public void setType(byte type) {
        this.type = type;
    }

    public void setFreq(byte freq) {
        this.freq = freq;
    }

    public byte getWay() {
        return way;
    }

    @Override
    public byte[] getParamData() {
        return new byte[]{type, freq, way};
    }

    @Override
    public void parseParamData(byte[] data) {
        // Needs at least three bytes; shorter or null input leaves all three fields unchanged
        // rather than reading part of it, and any extra bytes are ignored.
        if (data != null && data.length >= 3) {
            type = data[0];
            freq = data[1];
            way = data[2];
        }
    }
}
