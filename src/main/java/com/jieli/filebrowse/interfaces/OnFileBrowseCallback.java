package com.jieli.filebrowse.interfaces;

import com.jieli.filebrowse.bean.SDCardBean;

import java.util.List;

/**
 * What the Bluetooth manager hands to file browsing: storage changes, file data and the device's
 * stop reasons.
 */
public interface OnFileBrowseCallback {
    void onFileDataReceive(byte[] data);

    void onSdCardChange(List<SDCardBean> list);

    void onFileReadStop(boolean isEnd);

    void OnFlayCallback(boolean cancel);

    void onFileReadFailed(byte reason);

    void onBluetoothConnectionChange(int status);
}
