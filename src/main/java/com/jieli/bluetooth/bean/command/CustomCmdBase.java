package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParam;
import com.jieli.bluetooth.bean.parameter.CustomCommonParam;

/**
 * Private sub-protocol (240): the payload starts with the private opcode, in requests and replies.
 */
public class CustomCmdBase<P extends CustomCommonParam> extends CommandWithParam<P> {
    public CustomCmdBase(String name, P param) {
        super(240, name, param);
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
