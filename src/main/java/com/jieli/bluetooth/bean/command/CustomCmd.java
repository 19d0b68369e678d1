package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParam;
import com.jieli.bluetooth.bean.parameter.CustomCommonParam;

/**
 * Custom data both ways (255): the payload is the param data, in requests and in replies.
 */
public class CustomCmd extends CommandWithParam<CustomCommonParam> {
    public CustomCmd(CustomCommonParam param) {
        super(255, "CustomCmd", param);
    }

    @Override
    public byte[] getResponseData() {
        return getParamData();
    }

    @Override
    public void setResponseData(byte[] data) {
        setParamData(data);
    }
}
