/*
 * Declares the asynchronous licence and upgrade operations of the device server; none returns a
 * value, and each delivers its result or failure to the IActionListener passed in.
 */
package com.jieli.jl_http.interfaces;

import com.jieli.jl_http.bean.LicenseResponse;
import com.jieli.jl_http.bean.UpgradeResponse;

/**
 * Licence and upgrade calls of the device server.
 */
public abstract class ClientFunc {
    public abstract void checkDeviceLicense(String licenseData, IActionListener<String> listener);

    public abstract void queryUpgradeFile(String productId, String deviceVersion, IActionListener<UpgradeResponse[]> listener);

    public abstract void notifyServerLicenseNotMatch(String productId, String deviceVersion, String userLevel,
                                                     String licenseCode, IActionListener<String> listener);

    /**
     * Exchanges a product id and a temporary code for the licence carried in a LicenseResponse.
     */
    public abstract void gainRealLicense(String productId, String tempCode, IActionListener<LicenseResponse> listener);
}
