package com.jieli.jl_http.bean;

/**
 * Answer of the licence and upgrade server: a status (0 is success) and a message that holds the
 * data on success and the reason otherwise.
 */
public class BaseResponse<T> {
    public int status;
    public T message;

    public boolean isSuccessful() {
        return status == 0;
    }

    public int getStatus() {
        return status;
    }

    public T getMessage() {
        return message;
    }
}
