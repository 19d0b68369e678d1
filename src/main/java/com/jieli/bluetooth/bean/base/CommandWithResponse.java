package com.jieli.bluetooth.bean.base;

/**
 * A command carrying a parameter whose reply carries a response (null until the reply came).
 */
public abstract class CommandWithResponse<P extends BaseParameter, R extends BaseResponse> extends CommandWithParam<P> {
    public R response;

    public CommandWithResponse(int id, String name, P param) {
        super(id, name, param);
    }

    public R getResponse() {
        return response;
    }

    public abstract R createResponse();

    @Override
    public void setResponseData(byte[] data) {
        R rsp = createResponse();
        rsp.parseResponseData(data == null ? new byte[0] : data);
        response = rsp;
    }
}
