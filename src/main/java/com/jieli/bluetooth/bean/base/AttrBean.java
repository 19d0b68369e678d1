package com.jieli.bluetooth.bean.base;

/**
 * One attribute of a function: a type byte and its data. On the wire it is an LTV record
 * (see ParseDataUtil.packLTVPacket).
 */
public class AttrBean {
    public byte type;
    public byte[] attrData;

    public AttrBean() {
    }

    public AttrBean(byte type, byte[] attrData) {
        this.type = type;
        this.attrData = attrData;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte[] getAttrData() {
        return attrData;
    }

    public void setAttrData(byte[] attrData) {
        this.attrData = attrData;
    }
}
