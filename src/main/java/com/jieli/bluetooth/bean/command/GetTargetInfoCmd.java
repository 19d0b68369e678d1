/*
 * Opcode 3 request sending a four-byte attribute mask; each reply payload is parsed into a new
 * TargetInfoResponse, which replaces the previous one, and null is parsed as empty bytes.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithResponse;
import com.jieli.bluetooth.bean.parameter.GetTargetInfoParam;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;

public class GetTargetInfoCmd extends CommandWithResponse<GetTargetInfoParam, TargetInfoResponse> {
    public GetTargetInfoCmd(GetTargetInfoParam param) {
        super(3, "GetTargetInfoCmd", param);
    }

    @Override
    public TargetInfoResponse createResponse() {
        return new TargetInfoResponse();
    }
}
