package com.brabevio.http.listener;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Result of one request. The response type is the type argument of the subclass, e.g.
 * {@code new OnRequestListener<MyResult>() {...}} decodes the body as MyResult.
 */
public abstract class OnRequestListener<OUT> {

    public Type getResponseType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public abstract void onRequestCompleted(OUT out);

    public abstract void onRequestError(int code, String msg);

    public abstract void onRequestCancel();
}
