/*
 * Error value holding a category code, a detailed sub code, an optional opcode of the failing
 * command and a message; toString adds a description looked up from code and sub code.
 */
package com.jieli.bluetooth.bean.base;

import com.jieli.bluetooth.constant.ErrorCode;

/**
 * An error: a code (1 parameter, 2 bluetooth, 3 command, 4 OTA, 5 auth), a sub code and a message.
 */
public class BaseError {
    public int code;
    public int subCode;
    /**
     * -1 means no command is linked until setOpCode is called.
     */
    public int opCode = -1;
    public String message;

    public BaseError(int code, int subCode, String message) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }

    public BaseError(int subCode, String message) {
        // Derives the category from the bits above the low 12 of the sub code, e.g. sub code
        // 0x3001 (12289) >> 12 gives code 3.
        this(subCode >> 12, subCode, message);
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "BaseError{code=" + code + ", subCode=" + subCode + ", opCode=" + opCode
                + ", message='" + message + "', desc='" + ErrorCode.code2Msg(code, subCode) + "'}";
    }
}
