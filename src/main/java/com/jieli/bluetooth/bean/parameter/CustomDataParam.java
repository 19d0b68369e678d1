/*
 * Lays out private op 1 as the opcode byte, a type byte and the custom data, all in one freshly
 * sized array.
 */
package com.jieli.bluetooth.bean.parameter;

/**
 * Private op 1: [1, type, data...].
 */
public class CustomDataParam extends CustomCommonParam {
    public CustomDataParam(int type, byte[] customData) {
        // Sized 2 + data length, e.g. 3 custom bytes give a 5-byte payload; null custom data gives
        // just the two header bytes.
        super(new byte[2 + (customData == null ? 0 : customData.length)]);
        data[0] = 1;
        data[1] = (byte) type;
        if (customData != null) {
            System.arraycopy(customData, 0, data, 2, customData.length);
        }
    }
}
