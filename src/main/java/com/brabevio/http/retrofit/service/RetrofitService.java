package com.brabevio.http.retrofit.service;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import unnamed.Body;
import unnamed.Call;
import unnamed.GET;
import unnamed.Headers;
import unnamed.Multipart;
import unnamed.POST;
import unnamed.Part;
import unnamed.Url;

/**
 * 使用Retrofit发起网络请求
 */
public interface RetrofitService {
    @Multipart
    @Headers
    @POST
    Call<ResponseBody> upload(@Url String url, @Part MultipartBody.Part file);

    /**
     * The body must already be encoded; no converter runs on it here.
     */
    @POST
    Call<ResponseBody> post(@Url String realUrl, @Body RequestBody body);

    @GET
    Call<ResponseBody> get(@Url String url);
}
