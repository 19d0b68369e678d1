/*
 * Reads the packet size the device accepts from the first two payload bytes.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.BaseResponse;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * u16: the packet size the device accepts.
 */
public class SettingsMtuResponse extends BaseResponse {
    public int realMtu;

    @Override
    public void parseResponseData(byte[] data) {
        // With fewer than two bytes, realMtu stays 0. Any bytes after the first two are ignored.
        if (data.length >= 2) realMtu = CHexConver.bytesToInt(data[0], data[1]);
    }

    public int getRealMtu() {
        return realMtu;
    }
}
