/*
 * Serialises a request object to JSON with Gson, posts it with OkHttp and reports either the body
 * text or an error code to a small callback. Both public methods share enqueue and differ only in
 * where the callback runs: directly on OkHttp's callback thread, or posted to the shared main
 * handler. Transport failures map to code 60979 and unsuccessful or bodiless replies to 60980,
 * each paired with the text CodeUtil gives for that code.
 */
package com.jieli.ai.deepbrain.internal;

import com.google.gson.Gson;
import com.jieli.jlAI.util.CodeUtil;
import com.jieli.jlAI.util.JL_AiHandlerManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a request object as JSON to the understanding service.
 */
public class HttpNetworkModule {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client is reused for every call, with 10 s to connect and 15 s per read.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private final Gson gson = new Gson();

    public interface Callback {
        void onFailure(int code, String msg);

        void onResponse(String json);
    }

    /**
     * The callback runs on a network thread.
     */
    public Call post(String url, Object body, Callback callback) {
        return enqueue(url, body, callback, false);
    }

    /**
     * The callback runs on the main thread, so never before the caller has the returned call.
     */
    public Call postWithHook(String url, Object body, Callback callback) {
        return enqueue(url, body, callback, true);
    }

    private Call enqueue(String url, Object body, final Callback callback, final boolean onMain) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, gson.toJson(body)))
                .build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(onMain, () -> callback.onFailure(60979, CodeUtil.translateCode(60979)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status outside 200–299, or a missing body, counts as failure; the response
                // is closed here because its body is never read.
                if (!response.isSuccessful() || response.body() == null) {
                    response.close();
                    deliver(onMain, () -> callback.onFailure(60980, CodeUtil.translateCode(60980)));
                    return;
                }
                final String json;
                try {
                    // string() reads the whole body and closes it. A read cut off midway is
                    // reported with the same code as a transport failure.
                    json = response.body().string();
                } catch (IOException e) {
                    deliver(onMain, () -> callback.onFailure(60979, CodeUtil.translateCode(60979)));
                    return;
                }
                deliver(onMain, () -> callback.onResponse(json));
            }
        });
        // Returned at once so the caller can cancel the call; when onMain is false the callback
        // may already have run by this point.
        return call;
    }

    private static void deliver(boolean onMain, Runnable runnable) {
        if (onMain) {
            JL_AiHandlerManager.getInstance().getMainHandler().post(runnable);
        } else {
            runnable.run();
        }
    }
}
