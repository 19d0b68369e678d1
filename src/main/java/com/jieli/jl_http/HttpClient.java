/*
 * Calls a remote license and upgrade service through a Retrofit HttpApi and hands the results to
 * IActionListener callbacks on the Android main thread. Each request method checks its inputs and
 * reads the api key and secret from app metadata. It signs the request with a timestamp and a
 * JL_MD5 nonce, then enqueues an asynchronous Call<String>. The raw body is turned into a
 * BaseResponse by parseResponse, and postSuccess or postFailure reports the outcome. Local error
 * codes are 1000 (no api), 1001 (empty arguments), 1002 (transport failure), 1003 (non-2xx HTTP),
 * 1004 (unparseable body) and 1005 (empty tempCode); the shared instance, token and licenseToken
 * persist until release.
 */
package com.jieli.jl_http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jieli.jl_http.bean.BaseResponse;
import com.jieli.jl_http.bean.LicenseResponse;
import com.jieli.jl_http.bean.UpgradeResponse;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import com.jieli.jl_http.interceptor.HeaderInterceptor;
import com.jieli.jl_http.interceptor.OkHttpLogging;
import com.jieli.jl_http.interfaces.ClientFunc;
import com.jieli.jl_http.interfaces.HttpApi;
import com.jieli.jl_http.interfaces.IActionListener;
import com.jieli.jl_http.util.ApiUtil;
import com.jieli.jl_http.util.Constant;
import com.jieli.jl_http.util.HttpCode;
import com.jieli.jl_http.util.JL_MD5;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求工具类
 */
public class HttpClient extends ClientFunc {
    /**
     * Volatile so that the double-checked locking in newInstance cannot let another thread see a
     * partly constructed HttpClient.
     */
    public static volatile HttpClient instance;

    public HttpApi api;
    public Retrofit retrofit;
    public Handler handler;
    public Context context;
    /**
     * Sent as a parameter by queryUpgradeFile; it stays empty unless assigned from outside this
     * class.
     */
    public String token = "";
    /**
     * Overwritten with the message of each successful checkDeviceLicense response and returned by
     * getLicenseToken.
     */
    public String licenseToken = "";

    /**
     * A null context throws at once. A null retrofit gets a default one on Constant.BASE_URL, and
     * a null client gets getDefaultOkHttpClient.
     */
    public HttpClient(Context context, Retrofit retrofit, OkHttpClient client) {
        if (context == null) {
            throw new NullPointerException("context can not be empty.");
        }
        this.context = context;
        OkHttpClient httpClient = (client == null) ? getDefaultOkHttpClient(): client;
        // Every HttpApi call returns Call<String>, so the String converter is needed; the raw
        // body is parsed later by parseResponse.
        this.retrofit = (retrofit == null)? new Retrofit.Builder()
                .baseUrl(Constant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build() : retrofit;
        // Bound to the main looper so that postSuccess and postFailure run listeners on the main
        // thread, whatever thread Retrofit uses for its callbacks.
        this.handler = new Handler(Looper.getMainLooper());
        this.api = this.retrofit.create(HttpApi.class);
    }

    /**
     * 获取接口对象
     * @param context 应用上下文
     * @return HttpClient实例对象
     */
    public static HttpClient getInstance(Context context) {
        // Passes nulls so that the first creation uses the default Retrofit and OkHttp setup.
        return newInstance(context, null, null);
    }

    /**
     * 获取接口对象
     * @param context 应用上下文
     * @return HttpClient实例对象
     */
    public static HttpClient newInstance(Context context, Retrofit retrofit, OkHttpClient okHttpClient) {
        // Double-checked locking. The arguments only take effect on the call that creates the
        // instance; later calls return the existing object and ignore a different context,
        // retrofit or client.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient(context, retrofit,  okHttpClient);
                }
            }
        }
        return instance;
    }

    /**
     * 获取默认的OKHttpClient对象
     * @return  A new {@link OkHttpClient} instance.
     */
    public OkHttpClient getDefaultOkHttpClient() {
        // Logs full request and response bodies through OkHttpLogging. The HeaderInterceptor is
        // added after it in the chain.
        HttpLoggingInterceptor logging  =  new HttpLoggingInterceptor(new OkHttpLogging());
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keeps up to 5 idle connections alive for 30 seconds and fails any connect, read or write
        // that takes longer than 5 seconds.
        return new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(5, 30, TimeUnit.SECONDS))
                .addInterceptor(logging)
                .addInterceptor(new HeaderInterceptor())
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 获取设备授权令牌
     * @return String
     */
    public String getLicenseToken() {
        return licenseToken;
    }

    /**
     * 获取云端升级相关功能接口令牌
     * @return String
     */
    public String getToken() {
        return token;
    }

    /**
     * 获取Retrofit对象
     * @return retrofit instance
     */
    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Drops callbacks still queued on the handler so listeners are not called after release.
        // Clearing instance makes the next getInstance build a new client.
        handler.removeCallbacksAndMessages(null);
        this.context = null;
        instance = null;
    }

    @Override
    public void checkDeviceLicense(String licenseData, IActionListener<String> listener) {
        // On a missing api the listener gets code 1000 and no request is made; the
        // checkDeviceLicense pattern that follows is repeated by the other request methods.
        if (api == null) {
            postFailure(listener, 1000,  HttpCode.translateErrorMsg(1000));
            return;
        }
        // The key and secret are read from manifest metadata on every call.
        String apiKey = ApiUtil.getMetaMsg(context, "com.jieli.api_key");
        String secretKey = ApiUtil.getMetaMsg(context, "com.jieli.api_secret_key");
        String timestamp = JL_MD5.getJLTimestamp();
        // Only apiKey and licenseData are checked here; the secret key goes to the nonce as read.
        if (ApiUtil.checkIsEmpty(apiKey) || ApiUtil.checkIsEmpty(licenseData)) {
            postFailure(listener, 1001, HttpCode.translateErrorMsg(1001));
            return;
        }
        // The timestamp is sent next to the nonce built from apiKey, secretKey and that same
        // timestamp, so each request carries a fresh signature.
        Call<String> request = api.checkDeviceLicense(apiKey, JL_MD5.getJLNonce(apiKey, secretKey, timestamp), timestamp, licenseData);
        Callback<String> callBack = new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String result = response.body();
                    // Returns null for an empty or malformed body, which is reported as 1004
                    // below.
                    BaseResponse<String> baseResponse = (BaseResponse<String>) parseResponse(result, String.class);
                    if (baseResponse != null) {
                        if (baseResponse.isSuccessful()) {
                            // Stored before posting so that getLicenseToken already returns the
                            // new value when the listener runs.
                            licenseToken = baseResponse.getMessage() ;
                            postSuccess(listener, licenseToken);
                        } else {
                            postFailure(listener, baseResponse.getStatus(), baseResponse.getMessage());
                        }
                    } else {
                        postFailure(listener, 1004, HttpCode.translateErrorMsg(1004));
                    }
                } else {
                    // HTTP errors keep the status in the message, for example a 500 reply gives
                    // code 1003 with "response code : 500".
                    postFailure(listener, 1003, "response code : " + response.code());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or conversion exceptions are reported as 1002 with the throwable's
                // message.
                postFailure(listener, 1002, t.getMessage());
            }
        };
        request.enqueue(callBack);
    }

    @Override
    public void queryUpgradeFile(String productId, String deviceVersion, IActionListener<UpgradeResponse[]> listener) {
        if (api == null) {
            postFailure(listener, 1000,  HttpCode.translateErrorMsg(1000));
            return;
        }
        String apiKey = ApiUtil.getMetaMsg(context, "com.jieli.api_key");
        String secretKey = ApiUtil.getMetaMsg(context, "com.jieli.api_secret_key");
        String timestamp = JL_MD5.getJLTimestamp();
        // Both productId and deviceVersion must be non-empty as well as apiKey, or 1001 is posted.
        if (ApiUtil.checkIsEmpty(apiKey) || ApiUtil.checkIsEmpty(productId) || ApiUtil.checkIsEmpty(deviceVersion)) {
            postFailure(listener, 1001, HttpCode.translateErrorMsg(1001));
            return;
        }
        // The upgrade query is the only request in this class that also sends the token field.
        Call<String> request = api.queryUpgradeFile(apiKey, JL_MD5.getJLNonce(apiKey, secretKey, timestamp), timestamp, token, productId, deviceVersion);
        Callback<String> callBack = new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String result = response.body();
                    // Parses first with the array form, BaseResponse<UpgradeResponse[]>.
                    BaseResponse<UpgradeResponse[]> baseResponse = (BaseResponse<UpgradeResponse[]>) parseResponse(result, UpgradeResponse.class);
                    // If the array form fails to parse, the body is parsed again as a string
                    // message. A failed status in it is reported with the server's own message; a
                    // successful string-form body falls through to 1004.
                    if (baseResponse == null) {
                        BaseResponse<String> errorResponse = (BaseResponse<String>) parseResponse(result, String.class);
                        if (errorResponse != null && !errorResponse.isSuccessful()) {
                            postFailure(listener, errorResponse.getStatus(), errorResponse.getMessage());
                            return;
                        }
                    }
                    if (baseResponse != null) {
                        if (baseResponse.isSuccessful()) {
                            postSuccess(listener, baseResponse.getMessage());
                        } else {
                            // Unlike the other requests, the failure text here comes from
                            // HttpCode.translateErrorMsg of the status, not from the server
                            // message.
                            postFailure(listener, baseResponse.getStatus(), HttpCode.translateErrorMsg(baseResponse.getStatus()));
                        }
                    } else {
                        postFailure(listener, 1004, HttpCode.translateErrorMsg(1004));
                    }
                } else {
                    postFailure(listener, 1003, "response code : " + response.code());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                postFailure(listener, 1002, t.getMessage());
            }
        };
        request.enqueue(callBack);
    }

    @Override
    public void notifyServerLicenseNotMatch(String productId, String deviceVersion, String userLevel,
                                            String licenseCode, IActionListener<String> listener) {
        if (api == null) {
            postFailure(listener, 1000,  HttpCode.translateErrorMsg(1000));
            return;
        }
        String apiKey = ApiUtil.getMetaMsg(context, "com.jieli.api_key");
        String secretKey = ApiUtil.getMetaMsg(context, "com.jieli.api_secret_key");
        // All five inputs must be non-empty; the timestamp is only taken after this check passes.
        if (ApiUtil.checkIsEmpty(apiKey) || ApiUtil.checkIsEmpty(productId) || ApiUtil.checkIsEmpty(deviceVersion)
               || ApiUtil.checkIsEmpty(userLevel) || ApiUtil.checkIsEmpty(licenseCode)) {
            postFailure(listener, 1001, HttpCode.translateErrorMsg(1001));
            return;
        }
        String timestamp = JL_MD5.getJLTimestamp();
        Call<String> request = api.notifyServerLicenseNotMatch(apiKey, JL_MD5.getJLNonce(apiKey, secretKey, timestamp), timestamp, productId, deviceVersion, userLevel, licenseCode);
        Callback<String> callBack = new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String result = response.body();
                    BaseResponse<String> baseResponse = (BaseResponse<String>) parseResponse(result, String.class);
                    if (baseResponse != null) {
                        if (baseResponse.isSuccessful()) {
                            postSuccess(listener, baseResponse.getMessage());
                        } else {
                            postFailure(listener, baseResponse.getStatus(), baseResponse.getMessage());
                        }
                    } else {
                        postFailure(listener, 1004, HttpCode.translateErrorMsg(1004));
                    }
                } else {
                    postFailure(listener, 1003, "response code : " + response.code());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                postFailure(listener, 1002, t.getMessage());
            }
        };
        request.enqueue(callBack);
    }

    @Override
    public void gainRealLicense(String productId, String tempCode, IActionListener<LicenseResponse> listener) {
        if (api == null) {
            postFailure(listener, 1000,  HttpCode.translateErrorMsg(1000));
            return;
        }
        String apiKey = ApiUtil.getMetaMsg(context, "com.jieli.api_key");
        String secretKey = ApiUtil.getMetaMsg(context, "com.jieli.api_secret_key");
        if (ApiUtil.checkIsEmpty(apiKey) || ApiUtil.checkIsEmpty(productId)) {
            postFailure(listener, 1001, HttpCode.translateErrorMsg(1001));
            return;
        }
        // Checked after apiKey and productId, so a call with both an empty productId and an empty
        // tempCode reports 1001, not 1005.
        if (ApiUtil.checkIsEmpty(tempCode)) {
            postFailure(listener, 1005, HttpCode.translateErrorMsg(1005));
            return;
        }
        String timestamp = JL_MD5.getJLTimestamp();
        Call<String> request = api.gainRealLicense(apiKey, JL_MD5.getJLNonce(apiKey, secretKey, timestamp), timestamp, productId, tempCode);
        Callback<String> callBack = new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String result = response.body();
                    // Parsed as a single LicenseResponse object, which becomes the success
                    // payload.
                    BaseResponse<LicenseResponse> baseResponse = (BaseResponse<LicenseResponse> )parseResponse(result, LicenseResponse.class);
                    if (baseResponse != null) {
                        if (baseResponse.isSuccessful()) {
                            postSuccess(listener, baseResponse.getMessage());
                        } else {
                            postFailure(listener, baseResponse.getStatus(), (String) (Object) baseResponse.getMessage());
                        }
                    } else {
                        postFailure(listener, 1004, HttpCode.translateErrorMsg(1004));
                    }
                } else {
                    postFailure(listener, 1003, "response code : " + response.code());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                postFailure(listener, 1002, t.getMessage());
            }
        };
        request.enqueue(callBack);
    }
    /**
     * Queues delivery on the main handler; a null listener is skipped when the runnable runs, and
     * nothing is queued if handler is null.
     */
    public final <T> void postSuccess(IActionListener<T> callback, T data) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }
            });
        }
    }

    /**
     * Takes a raw IActionListener so that one method serves the listeners of every result type.
     */
    public final void postFailure(IActionListener callback, int errCode, String errMsg) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(errCode, errMsg);
                    }
                }
            });
        }
    }

    /**
     * 按目标类型解析响应内容，解析失败返回null
     */
    @SuppressWarnings("rawtypes")
    public final BaseResponse parseResponse(String content, Class clazz) {
        // An empty body yields null at once, without calling Gson.
        if (ApiUtil.checkIsEmpty(content)) return null;
        BaseResponse response = null;
        try {
            TypeToken<?> typeToken;
            // Picks the generic target from clazz: UpgradeResponse gives an array payload,
            // LicenseResponse a single object, and any other class a String payload. The anonymous
            // TypeToken subclasses keep the generic argument, which Gson needs at runtime.
            if (clazz.equals(UpgradeResponse.class)) {
                typeToken = new TypeToken<BaseResponse<UpgradeResponse[]>>(){};
            } else  if (clazz.equals(LicenseResponse.class)) {
                typeToken = new TypeToken<BaseResponse<LicenseResponse>>(){};
            } else {
                typeToken = new TypeToken<BaseResponse<String>>(){};
            }
            // Any exception from Gson is caught and printed, and null is returned; callers turn
            // that null into 1004.
            response = new GsonBuilder().create().fromJson(content, typeToken.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

}
