/*
 * Reads the device's answer to an update inquiry from the first payload byte into canUpdateFlag.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.BaseResponse;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * One byte: canUpdateFlag (0 = ok).
 */
public class InquireUpdateResponse extends BaseResponse {
    /**
     * Stays -1 when the payload is empty, so an empty answer never reads as 0.
     */
    public int canUpdateFlag = -1;

    @Override
    public void parseResponseData(byte[] data) {
        if (data.length > 0) canUpdateFlag = CHexConver.byteToInt(data[0]);
    }

    public int getCanUpdateFlag() {
        return canUpdateFlag;
    }
}
