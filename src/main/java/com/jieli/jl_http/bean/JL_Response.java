package com.jieli.jl_http.bean;

/**
 * Answer of the firmware and design server: a code (0 or 200 is success) and the parsed data.
 */
public class JL_Response {
    public int code;
    public Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
