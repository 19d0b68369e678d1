/*
 * Puts a function byte before the inherited mask, giving a five-byte payload.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.utils.CHexConver;

/**
 * [function, int32 mask].
 */
public class GetSysInfoParam extends MaskParam {
    public byte function;

    public GetSysInfoParam(byte function, int mask) {
        super(mask);
        this.function = function;
    }

    @Override
    public byte[] getParamData() {
        byte[] data = new byte[5];
        data[0] = function;
        // The mask's four bytes from CHexConver.intToBytes fill indexes 1 to 4, after the function
        // byte.
        System.arraycopy(CHexConver.intToBytes(mask), 0, data, 1, 4);
        return data;
    }
}
