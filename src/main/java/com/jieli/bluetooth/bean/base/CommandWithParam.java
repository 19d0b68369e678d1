/*
 * Binds a parameter object to a command, so request encoding and decoding delegate to it; a null
 * parameter gives an empty payload and incoming request data is dropped.
 */
package com.jieli.bluetooth.bean.base;

/**
 * A command carrying a parameter.
 */
public class CommandWithParam<P extends BaseParameter> extends CommandBase {
    public P param;

    public CommandWithParam(int id, String name, P param) {
        super(id, name);
        this.param = param;
    }

    public P getParam() {
        return param;
    }

    @Override
    public byte[] getParamData() {
        return param == null ? new byte[0] : param.getParamData();
    }

    @Override
    public void setParamData(byte[] data) {
        if (param != null) {
            param.parseParamData(data);
        }
    }
}
