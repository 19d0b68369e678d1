/*
 * Holds the single licence string that gainRealLicense hands to its listener.
 */
package com.jieli.jl_http.bean;

/**
 * 设备正式授权信息
 */
public class LicenseResponse {
    public String license;
}
