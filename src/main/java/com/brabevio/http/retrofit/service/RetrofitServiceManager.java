/*
 * Holds one process-wide set of OkHttp and Retrofit builders. The setters change those builders,
 * and createService turns their current state into a new client and Retrofit instance for every
 * service. A base URL must be set before createService, because Retrofit.Builder.build throws when
 * none is present. Services created earlier keep the client they were built with.
 */
package com.brabevio.http.retrofit.service;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.Retrofit;

/**
 * Desc:利用Retrofit动态代理Api请求接口
 */

public class RetrofitServiceManager {

    public OkHttpClient.Builder mOkHttpClientbuilder;
    public OkHttpClient mHttpClient;
    public final Retrofit.Builder mRetrofitBuilder;


    private RetrofitServiceManager() {
        mOkHttpClientbuilder = new OkHttpClient.Builder();
        mHttpClient = mOkHttpClientbuilder.build();
        mRetrofitBuilder = new Retrofit.Builder();
        // The RequestBody and ResponseBody types used by RetrofitService are handled by Retrofit's
        // built-in converters, so this factory matters only for other service interfaces.
        mRetrofitBuilder.addConverterFactory(GsonConverterFactory.create());

    }

    public static RetrofitServiceManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public <T> T createService(Class<T> clz) {
        // Rebuilding here is what applies timeout changes made since the previous service was
        // created.
        mHttpClient = mOkHttpClientbuilder.build();
        mRetrofitBuilder.client(mHttpClient);
        Retrofit retrofit = mRetrofitBuilder.build();
        return retrofit.create(clz);
    }

    public void setBaseUrl(String baseUrl) {
        // Null or empty strings are rejected with a RuntimeException before they reach Retrofit.
        if (TextUtils.isEmpty(baseUrl)) {
            throw new RuntimeException("Illegal url:" + baseUrl);
        }
        mRetrofitBuilder.baseUrl(baseUrl);
    }

    public void setConnectTimeout(long millis) {
        mOkHttpClientbuilder = mOkHttpClientbuilder.connectTimeout(millis, TimeUnit.MILLISECONDS);
    }

    public void setReadTimeout(long millis) {
        mOkHttpClientbuilder = mOkHttpClientbuilder.readTimeout(millis, TimeUnit.MILLISECONDS);
    }

    public void setWriteTimeout(long millis) {
        mOkHttpClientbuilder = mOkHttpClientbuilder.writeTimeout(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        public final static RetrofitServiceManager INSTANCE = new RetrofitServiceManager();
    }
}
