package com.brabevio.http;

import com.brabevio.http.entity.BaseRequest;
import com.brabevio.http.listener.OnRequestListener;

/**
 * HTTP access the SDKs call: JSON POST/GET against the base URL, cancel, and timeouts.
 */
public interface ISdkHttpInterface {
    <IN extends BaseRequest, OUT> void postRequest(String realUrl, IN in, OnRequestListener<OUT> onRequestListener);

    <OUT> void getRequest(String realUrl, OnRequestListener<OUT> onRequestListener);

    void cancelRequest();

    void setBaseUrl(String url);

    void setConnectTimeout(long millis);

    void setWriteTimeout(long millis);

    void setReadTimeout(long millis);
}
