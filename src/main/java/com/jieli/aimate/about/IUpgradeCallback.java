package com.jieli.aimate.about;

import com.jieli.bluetooth.bean.base.BaseError;

/**
 * Firmware upgrade events, delivered on the main thread.
 */
public interface IUpgradeCallback {

    void onStartOTA();

    /**
     * @param progress percent of the upgrade file the device has taken in, 0 to 100
     */
    void onProgress(float progress);

    void onStopOTA();

    void onCancelOTA();

    void onError(BaseError error);
}
