/*
 * Holds one device's advertised scan record as 18 bytes decoded into fields, and encodes it back.
 * parse reads the fixed layout starting at an offset in a larger packet; toBytes writes the same
 * layout from index 0, and ProductUtil.equalScanMessage compares those bytes. Being Serializable,
 * it travels in intents, as FloatingViewService reads it from its start extras.
 */
package com.jieli.bluetooth.bean;

import com.jieli.bluetooth.utils.CHexConver;

import java.io.Serializable;

/**
 * What a device advertises after the scan filter marker (and pushes with NotifyAdvInfoCmd):
 * [flags (bit 0 = connectable), seq, action, vid u16, uid u16, pid u16, edr addr (6),
 * left, right, case quantity (bit 7 = charging)].
 */
public class BleScanMessage implements Serializable {
    /**
     * Number of bytes parse needs after the offset and toBytes produces.
     */
    public static final int LENGTH = 18;

    public boolean enableConnect;
    public int seq;
    public int action;
    public int vid;
    public int uid;
    public int pid;
    public String edrAddr;
    public boolean leftCharging;
    public boolean rightCharging;
    public boolean deviceCharging;
    public int leftDeviceQuantity;
    public int rightDeviceQuantity;
    public int chargingBinQuantity;

    public static BleScanMessage parse(byte[] data, int offset) {
        // Fewer than 18 bytes from the offset give null, e.g. a 20-byte array with offset 3 leaves
        // only 17.
        if (data == null || data.length - offset < LENGTH) return null;
        BleScanMessage msg = new BleScanMessage();
        // Only bit 0 of the flag byte is read, and toBytes writes back only 0 or 1, so other flag
        // bits are lost on a round trip.
        msg.enableConnect = (data[offset] & 0x01) != 0;
        msg.seq = CHexConver.byteToInt(data[offset + 1]);
        msg.action = CHexConver.byteToInt(data[offset + 2]);
        msg.vid = CHexConver.bytesToInt(data[offset + 3], data[offset + 4]);
        msg.uid = CHexConver.bytesToInt(data[offset + 5], data[offset + 6]);
        msg.pid = CHexConver.bytesToInt(data[offset + 7], data[offset + 8]);
        msg.edrAddr = CHexConver.bytesToAddress(data, offset + 9);
        // Each battery byte holds a level in its low 7 bits (0 to 127) and a charging flag in bit
        // 7; e.g. 0xE4 gives level 100, charging.
        msg.leftDeviceQuantity = data[offset + 15] & 0x7f;
        msg.leftCharging = (data[offset + 15] & 0x80) != 0;
        msg.rightDeviceQuantity = data[offset + 16] & 0x7f;
        msg.rightCharging = (data[offset + 16] & 0x80) != 0;
        msg.chargingBinQuantity = data[offset + 17] & 0x7f;
        msg.deviceCharging = (data[offset + 17] & 0x80) != 0;
        return msg;
    }

    public byte[] toBytes() {
        byte[] data = new byte[LENGTH];
        data[0] = (byte) (enableConnect ? 1 : 0);
        // The casts keep only the low 8 bits, so a seq of 256 is written as 0.
        data[1] = (byte) seq;
        data[2] = (byte) action;
        // Ids are written high byte first, e.g. vid 0x05D6 becomes 0x05 then 0xD6; bits above
        // 0xFFFF are dropped.
        data[3] = (byte) (vid >> 8);
        data[4] = (byte) vid;
        data[5] = (byte) (uid >> 8);
        data[6] = (byte) uid;
        data[7] = (byte) (pid >> 8);
        data[8] = (byte) pid;
        // Bytes 9 to 14 take the six bytes of the EDR address.
        System.arraycopy(CHexConver.addressToBytes(edrAddr), 0, data, 9, 6);
        // A level above 127 would spill into the charging bit, so levels must stay within 0 to 127
        // for the flag to round-trip.
        data[15] = (byte) (leftDeviceQuantity | (leftCharging ? 0x80 : 0));
        data[16] = (byte) (rightDeviceQuantity | (rightCharging ? 0x80 : 0));
        data[17] = (byte) (chargingBinQuantity | (deviceCharging ? 0x80 : 0));
        return data;
    }

    public boolean isEnableConnect() {
        return enableConnect;
    }

    public void setEnableConnect(boolean enableConnect) {
        this.enableConnect = enableConnect;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getEdrAddr() {
        return edrAddr;
    }

    public void setEdrAddr(String edrAddr) {
        this.edrAddr = edrAddr;
    }

    public boolean isLeftCharging() {
        return leftCharging;
    }

    public void setLeftCharging(boolean leftCharging) {
        this.leftCharging = leftCharging;
    }

    public boolean isRightCharging() {
        return rightCharging;
    }

    public void setRightCharging(boolean rightCharging) {
        this.rightCharging = rightCharging;
    }

    public boolean isDeviceCharging() {
        return deviceCharging;
    }

    public void setDeviceCharging(boolean deviceCharging) {
        this.deviceCharging = deviceCharging;
    }

    public int getLeftDeviceQuantity() {
        return leftDeviceQuantity;
    }

    public void setLeftDeviceQuantity(int leftDeviceQuantity) {
        this.leftDeviceQuantity = leftDeviceQuantity;
    }

    public int getRightDeviceQuantity() {
        return rightDeviceQuantity;
    }

    public void setRightDeviceQuantity(int rightDeviceQuantity) {
        this.rightDeviceQuantity = rightDeviceQuantity;
    }

    public int getChargingBinQuantity() {
        return chargingBinQuantity;
    }

    public void setChargingBinQuantity(int chargingBinQuantity) {
        this.chargingBinQuantity = chargingBinQuantity;
    }

    @Override
    public String toString() {
        // Battery levels and charging flags are left out of this text.
        return "BleScanMessage{enableConnect=" + enableConnect + ", seq=" + seq + ", action=" + action
                + ", vid=" + vid + ", uid=" + uid + ", pid=" + pid + ", edrAddr=" + edrAddr + "}";
    }
}
