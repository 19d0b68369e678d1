package com.jieli.bluetooth.bean.base;

/**
 * A command or the response to one. The id is the opcode. Type 2 = a command that wants a reply,
 * 1 = a command without reply. Subclasses put their parameter and response in the payload.
 */
public class CommandBase {
    public int id;
    public String name;
    public int status;
    public int opCodeSn;
    public int type = 2;

    public CommandBase(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOpCodeSn() {
        return opCodeSn;
    }

    public void setOpCodeSn(int opCodeSn) {
        this.opCodeSn = opCodeSn;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Payload of this command as a request. */
    public byte[] getParamData() {
        return new byte[0];
    }

    /** Reads the payload of a request. */
    public void setParamData(byte[] data) {
    }

    /** Payload of this command as a response. */
    public byte[] getResponseData() {
        return new byte[0];
    }

    /** Reads the payload of a response. */
    public void setResponseData(byte[] data) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", name='" + name + "', status=" + status
                + ", opCodeSn=" + opCodeSn + ", type=" + type + "}";
    }
}
