/*
 * Opcode 7 request sending a function byte followed by a four-byte mask; each reply is parsed into
 * a fresh SysInfoResponse, and a null reply is read as empty.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithResponse;
import com.jieli.bluetooth.bean.parameter.GetSysInfoParam;
import com.jieli.bluetooth.bean.response.SysInfoResponse;

public class GetSysInfoCmd extends CommandWithResponse<GetSysInfoParam, SysInfoResponse> {
    public GetSysInfoCmd(GetSysInfoParam param) {
        super(7, "GetSysInfoCmd", param);
    }

    @Override
    public SysInfoResponse createResponse() {
        return new SysInfoResponse();
    }
}
