/*
 * Wraps an OkHttpClient to send asynchronous GET and multipart POST requests, handing back the
 * Call so the caller can cancel it. getInstance makes a new wrapper on every call, but when given
 * null it shares one lazily built default client with a 10 s connect and 20 s read timeout.
 * getBaiduHttpClient derives a second shared client from that default and adds a browser-like
 * User-Agent to each request. Both static clients are created under the class lock, so concurrent
 * first calls build each one only once.
 */
package com.jieli.jlAI.http;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpManager {
    /**
     * Created on the first request without a client and reused from then on; it is never replaced.
     */
    private static OkHttpClient defaultClient;
    /**
     * Built from the default client's builder, so it keeps the same timeouts and shares its
     * connection pool.
     */
    private static OkHttpClient baiduClient;
    private final OkHttpClient okHttpClient;

    private HttpManager(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    /**
     * @param client the client to send with, or null for the shared default one
     */
    public static synchronized HttpManager getInstance(OkHttpClient client) {
        if (client == null) {
            if (defaultClient == null) {
                defaultClient = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .build();
            }
            client = defaultClient;
        }
        // A fresh wrapper every time; only the client inside is shared, so two calls with null
        // wrap the same OkHttpClient.
        return new HttpManager(client);
    }

    /**
     * The music service answers only requests that look like a browser's.
     */
    public static synchronized OkHttpClient getBaiduHttpClient() {
        if (baiduClient == null) {
            // The nested getInstance call is also synchronized on the class, which is safe because
            // the lock is reentrant. The interceptor uses header, which replaces any User-Agent a
            // request already had, so every request through this client carries this one.
            baiduClient = getInstance(null).getOkHttpClient().newBuilder()
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .header("User-Agent", "Mozilla/5.0 (Linux; Android 9)")
                            .build()))
                    .build();
        }
        return baiduClient;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Call doGet(String url, Callback callback) {
        Call call = okHttpClient.newCall(new Request.Builder().url(url).get().build());
        // enqueue runs the request on OkHttp's dispatcher threads, so the callback fires there and
        // not on the caller's thread.
        call.enqueue(callback);
        return call;
    }

    /**
     * Sends a multipart form: File values become file parts, other values become text fields.
     */
    public Call doPost(String url, Map<String, Object> params, Map<String, String> headers, Callback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                // Null values are dropped. For a File, the part's filename is the file's own name
                // and its type is a generic binary one.
                if (value instanceof File) {
                    File file = (File) value;
                    body.addFormDataPart(entry.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                } else if (value != null) {
                    // Any other object is sent as its String.valueOf text, so the Integer 16000
                    // becomes the field "16000".
                    body.addFormDataPart(entry.getKey(), String.valueOf(value));
                }
            }
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // addHeader keeps earlier values of the same name rather than replacing them.
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Call call = okHttpClient.newCall(request.build());
        call.enqueue(callback);
        return call;
    }
}
