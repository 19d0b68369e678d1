/*
 * Reads the result of a set-earphone-info command from the first payload byte.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.BaseResponse;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * One byte: result (0 = ok).
 */
public class SetADVResponse extends BaseResponse {
    /**
     * Stays -1 when the payload is empty, so an empty reply is never read as 0, which means
     * success.
     */
    public int result = -1;

    @Override
    public void parseResponseData(byte[] data) {
        if (data.length > 0) result = CHexConver.byteToInt(data[0]);
    }

    public int getResult() {
        return result;
    }
}
