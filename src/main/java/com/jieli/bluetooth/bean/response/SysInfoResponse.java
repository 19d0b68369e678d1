/*
 * Parses a system info reply into its list of attributes.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseResponse;
import com.jieli.bluetooth.utils.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * [function, LTV attrs...].
 */
public class SysInfoResponse extends BaseResponse {
    public List<AttrBean> attrs = new ArrayList<>();

    @Override
    public void parseResponseData(byte[] data) {
        if (data.length > 0) {
            // Byte 0, the function, is not stored, and the attributes are read from offset 1. An
            // empty payload leaves the empty default list.
            attrs = ParseDataUtil.parseAttrBeans(data, 1);
        }
    }

    public List<AttrBean> getAttrs() {
        return attrs;
    }
}
