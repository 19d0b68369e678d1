/*
 * Plain per-device state record whose fields are all public and mutable; only targetInfo has an
 * accessor, so callers read and write the others directly.
 */
package com.jieli.bluetooth.bean;

import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;

/**
 * What DeviceStatusManager keeps for one device.
 */
public class DeviceStatus {
    public TargetInfoResponse targetInfo;
    public ADVInfoResponse advInfo;
    public boolean auth;
    public boolean authProgressResult;
    public boolean lowPowerMode;
    public int connectStatus;
    public String reconnectEdrAddress;

    public TargetInfoResponse getTargetInfo() {
        return targetInfo;
    }
}
