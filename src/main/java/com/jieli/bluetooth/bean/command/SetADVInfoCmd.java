/*
 * Opcode 195 request that sends prebuilt LTV records unchanged; each reply is parsed into a new
 * SetADVResponse, and a null reply is parsed as an empty array.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithResponse;
import com.jieli.bluetooth.bean.parameter.SetADVInfoParam;
import com.jieli.bluetooth.bean.response.SetADVResponse;

public class SetADVInfoCmd extends CommandWithResponse<SetADVInfoParam, SetADVResponse> {
    public SetADVInfoCmd(SetADVInfoParam param) {
        super(195, "SetADVInfoCmd", param);
    }

    @Override
    public SetADVResponse createResponse() {
        return new SetADVResponse();
    }
}
