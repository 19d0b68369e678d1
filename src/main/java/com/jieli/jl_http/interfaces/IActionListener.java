package com.jieli.jl_http.interfaces;

/**
 * Result of one request: the data, or an error code and message.
 */
public interface IActionListener<T> {
    void onSuccess(T data);

    void onError(int code, String message);
}
