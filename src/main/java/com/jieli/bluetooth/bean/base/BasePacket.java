/*
 * Frame fields kept as plain ints with the payload as bytes, filled before encoding or after
 * decoding; no field is range checked, so each keeps whatever value it is given. toString renders
 * the payload as hex via CHexConver.
 */
package com.jieli.bluetooth.bean.base;

import com.jieli.bluetooth.utils.CHexConver;

/**
 * One packet of the framing (ParseHelper): type 1 = command, 0 = response; hasResponse 1 = the
 * sender wants a reply; opCode and its sequence number; xmOpCode only for opCode 1 (data);
 * status only for responses; paramData the payload.
 */
public class BasePacket {
    public int type;
    public int hasResponse;
    public int opCode;
    /**
     * Sequence number paired with opCode; nothing here bounds, wraps or increments it.
     */
    public int opCodeSn;
    public int xmOpCode;
    public int status;
    /**
     * May be null; toString handles that case, and any other reader must check for it too.
     */
    public byte[] paramData;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHasResponse() {
        return hasResponse;
    }

    public void setHasResponse(int hasResponse) {
        this.hasResponse = hasResponse;
    }

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    public int getOpCodeSn() {
        return opCodeSn;
    }

    public void setOpCodeSn(int opCodeSn) {
        this.opCodeSn = opCodeSn;
    }

    public int getXmOpCode() {
        return xmOpCode;
    }

    public void setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public byte[] getParamData() {
        return paramData;
    }

    public void setParamData(byte[] paramData) {
        this.paramData = paramData;
    }

    @Override
    public String toString() {
        // Dumps the payload over its full length, printing null when there is none.
        return "BasePacket{type=" + type + ", hasResponse=" + hasResponse + ", opCode=" + opCode
                + ", opCodeSn=" + opCodeSn + ", xmOpCode=" + xmOpCode + ", status=" + status
                + ", paramData=" + (paramData == null ? "null" : CHexConver.byte2HexStr(paramData, paramData.length)) + "}";
    }
}
