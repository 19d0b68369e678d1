package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

/**
 * LTV records (ParseDataUtil.packLTVPacket) of the settings to change.
 */
public class SetADVInfoParam extends BaseParameter {
    public byte[] ltv;

    public SetADVInfoParam(byte[] ltv) {
        this.ltv = ltv;
    }

    @Override
    public byte[] getParamData() {
        return ltv == null ? new byte[0] : ltv;
    }
}
