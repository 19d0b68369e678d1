/*
 * Retrofit description of the licence and upgrade server: each method posts a form-encoded body to
 * a path relative to the base URL. Every body starts with the api_key, nonce and timestamp fields
 * and then adds the fields of that call.
 */
package com.jieli.jl_http.interfaces;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Signed requests to the licence and upgrade server; answers are read as raw JSON strings.
 */
public interface HttpApi {
    /**
     * FormUrlEncoded turns each Field into a name=value pair of the POST body, and Retrofit
     * requires at least one Field on such a method.
     */
    @FormUrlEncoded
    @POST("license/check")
    Call<String> checkDeviceLicense(@Field("api_key") String apiKey, @Field("nonce") String nonce,
                                    @Field("timestamp") String timestamp, @Field("license_data") String licenseData);

    /**
     * Of the four calls, only this one also sends a token field besides the product id and device
     * version.
     */
    @FormUrlEncoded
    @POST("upgrade/query")
    Call<String> queryUpgradeFile(@Field("api_key") String apiKey, @Field("nonce") String nonce, @Field("timestamp") String timestamp,
                                  @Field("token") String token, @Field("product_id") String productId,
                                  @Field("device_version") String deviceVersion);

    /**
     * Reports a licence mismatch, sending the device version, the user level and the licence code
     * the device holds.
     */
    @FormUrlEncoded
    @POST("license/mismatch")
    Call<String> notifyServerLicenseNotMatch(@Field("api_key") String apiKey, @Field("nonce") String nonce,
                                             @Field("timestamp") String timestamp, @Field("product_id") String productId,
                                             @Field("device_version") String deviceVersion, @Field("user_level") String userLevel,
                                             @Field("license_code") String licenseCode);

    /**
     * Sends the product id and the temporary code as temp_code in order to obtain the licence.
     */
    @FormUrlEncoded
    @POST("license/gain")
    Call<String> gainRealLicense(@Field("api_key") String apiKey, @Field("nonce") String nonce, @Field("timestamp") String timestamp,
                                 @Field("product_id") String productId, @Field("temp_code") String tempCode);
}
