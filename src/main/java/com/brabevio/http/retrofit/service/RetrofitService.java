/*
 * Declares generic Retrofit endpoints that take the target URL per call through @Url and return
 * the raw ResponseBody, leaving JSON decoding to the caller.
 */
package com.brabevio.http.retrofit.service;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * 使用Retrofit发起网络请求
 */
public interface RetrofitService {
    /**
     * Sends a single file part as a multipart POST.
     */
    @Multipart
    @POST
    Call<ResponseBody> upload(@Url String url, @Part MultipartBody.Part file);

    @POST
    Call<ResponseBody> post(@Url String realUrl, @Body RequestBody body);

    @GET
    Call<ResponseBody> get(@Url String url);
}
