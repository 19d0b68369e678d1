/*
 * Holds an int mask that is encoded and decoded through the CHexConver helpers.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * A 32-bit attribute mask (bit n asks for attribute n; -1 = all).
 */
public class MaskParam extends BaseParameter {
    public int mask;

    public MaskParam(int mask) {
        this.mask = mask;
    }

    @Override
    public byte[] getParamData() {
        return CHexConver.intToBytes(mask);
    }

    @Override
    public void parseParamData(byte[] data) {
        // Null input or fewer than four bytes leaves the mask unchanged; otherwise the whole array
        // is passed to bytesToInt.
        if (data != null && data.length >= 4) {
            mask = CHexConver.bytesToInt(data);
        }
    }
}
