package com.jieli.bluetooth.bean.base;

/**
 * Response of a command, read from the reply payload.
 */
public class BaseResponse {
    public void parseResponseData(byte[] data) {
    }
}
