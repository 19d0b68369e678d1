/*
 * Delivers listener results on the main thread through HandlerUtil. It also turns a JSON answer of
 * the form {code, data} into a JL_Response whose data Gson builds as the requested class, or as an
 * array of it.
 */
package com.jieli.jl_http.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jieli.jl_http.bean.JL_Response;
import com.jieli.jl_http.interfaces.IActionListener;

import java.lang.reflect.Array;

public class HttpUtil {

    /**
     * Posts instead of calling directly, so onSuccess runs later on the main looper even when this
     * is called from that thread.
     */
    public static <T> void notifySuccessEvent(final IActionListener<T> listener, final T data) {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                // The null check happens when the Runnable runs, so a null listener is silently
                // skipped.
                if (listener != null) listener.onSuccess(data);
            }
        });
    }

    public static void notifyErrorEvent(final IActionListener<?> listener, final int code, final String message) {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onError(code, message);
            }
        });
    }

    /**
     * Reads {code, data}; data becomes clazz, or clazz[] when it is a JSON array. Null when the
     * content is not such an object.
     */
    public static JL_Response parseJsonData(String content, Class<?> clazz) {
        // Null or empty content gives null without parsing.
        if (ApiUtil.checkIsEmpty(content)) return null;
        try {
            JsonObject object = new JsonParser().parse(content).getAsJsonObject();
            JL_Response response = new JL_Response();
            // A missing code field makes get return null, and the resulting NullPointerException
            // is caught below, so the method returns null.
            response.setCode(object.get("code").getAsInt());
            JsonElement data = object.get("data");
            // A missing or JSON-null data field leaves data null but keeps the code.
            if (data != null && !data.isJsonNull()) {
                // A zero-length array of clazz provides the array class, so with clazz
                // ProductDesignMessage a JSON array becomes ProductDesignMessage[].
                Class<?> type = data.isJsonArray() ? Array.newInstance(clazz, 0).getClass() : clazz;
                response.setData(new Gson().fromJson(data, type));
            }
            return response;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
