package com.jieli.jl_http.interfaces;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Requests to the maker's firmware and design server; answers are read as raw JSON strings.
 */
public interface JL_HttpApi {
    @GET("ota/file")
    Call<String> requestOTAFile(@Query("uuid") String uuid, @Query("status") String status, @Query("version") String version);

    @GET("product/design")
    Call<String> requestProductDesign(@Query("project_id") int projectId, @Query("chip_type") int chipType);

    @Streaming
    @GET
    Call<ResponseBody> downloadFileByUrl(@Url String fileUrl);
}
