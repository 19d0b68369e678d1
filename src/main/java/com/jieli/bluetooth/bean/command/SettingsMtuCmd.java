/*
 * Opcode 209 request sending a four-byte mask parameter; each reply is parsed into a fresh
 * SettingsMtuResponse, and a null reply is parsed as empty bytes.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithResponse;
import com.jieli.bluetooth.bean.parameter.MaskParam;
import com.jieli.bluetooth.bean.response.SettingsMtuResponse;

public class SettingsMtuCmd extends CommandWithResponse<MaskParam, SettingsMtuResponse> {
    public SettingsMtuCmd(MaskParam param) {
        super(209, "SettingsMtuCmd", param);
    }

    @Override
    public SettingsMtuResponse createResponse() {
        return new SettingsMtuResponse();
    }
}
