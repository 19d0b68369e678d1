/*
 * Opcode 226 request whose payload is the raw bytes of a CustomCommonParam; its reply is parsed
 * into a fresh InquireUpdateResponse, with a null reply read as empty bytes.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithResponse;
import com.jieli.bluetooth.bean.parameter.CustomCommonParam;
import com.jieli.bluetooth.bean.response.InquireUpdateResponse;

public class InquireUpdateCmd extends CommandWithResponse<CustomCommonParam, InquireUpdateResponse> {
    public InquireUpdateCmd(CustomCommonParam param) {
        super(226, "InquireUpdateCmd", param);
    }

    @Override
    public InquireUpdateResponse createResponse() {
        return new InquireUpdateResponse();
    }
}
