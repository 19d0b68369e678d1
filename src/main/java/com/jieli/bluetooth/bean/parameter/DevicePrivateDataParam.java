/*
 * Fixed five-byte payload: the opcode byte, then the value's four bytes as produced by
 * CHexConver.intToBytes.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.utils.CHexConver;

/**
 * Private op 2: [2, int32].
 */
public class DevicePrivateDataParam extends CustomCommonParam {
    public DevicePrivateDataParam(int value) {
        super(new byte[5]);
        data[0] = 2;
        System.arraycopy(CHexConver.intToBytes(value), 0, data, 1, 4);
    }
}
