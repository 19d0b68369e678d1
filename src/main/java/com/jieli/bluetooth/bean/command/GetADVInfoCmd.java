/*
 * Opcode 193 request sending a four-byte attribute mask; each reply payload is parsed into a fresh
 * ADVInfoResponse, which replaces any earlier one.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithResponse;
import com.jieli.bluetooth.bean.parameter.GetADVInfoParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;

public class GetADVInfoCmd extends CommandWithResponse<GetADVInfoParam, ADVInfoResponse> {
    public GetADVInfoCmd(GetADVInfoParam param) {
        super(193, "GetADVInfoCmd", param);
    }

    @Override
    public ADVInfoResponse createResponse() {
        return new ADVInfoResponse();
    }
}
