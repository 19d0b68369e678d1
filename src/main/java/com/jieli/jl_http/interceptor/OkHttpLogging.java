package com.jieli.jl_http.interceptor;

import android.util.Log;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Sends OkHttp's request and response log to logcat.
 */
public class OkHttpLogging implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        Log.d("jl_http", message);
    }
}
