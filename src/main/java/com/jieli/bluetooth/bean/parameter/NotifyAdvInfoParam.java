/*
 * Adapts a BleScanMessage as the payload of an ADV push. Decoding parses the bytes from offset 0
 * into a message, encoding asks the held message for its bytes, and each getter reads straight
 * from that message.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.base.BaseParameter;

/**
 * ADV push of an earphone (194): the same fields as its advertisement (BleScanMessage layout).
 */
public class NotifyAdvInfoParam extends BaseParameter {
    /**
     * Starts as an empty message, and parsing only replaces it with a non-null result, so msg is
     * never null.
     */
    public BleScanMessage msg = new BleScanMessage();

    @Override
    public void parseParamData(byte[] data) {
        BleScanMessage parsed = BleScanMessage.parse(data, 0);
        // A failed parse (null result) keeps the previous message instead of clearing it, so
        // getters may still report data from an earlier push.
        if (parsed != null) msg = parsed;
    }

    @Override
    public byte[] getParamData() {
        return msg.toBytes();
    }

    public int getSeq() {
        return msg.getSeq();
    }

    public int getAction() {
        return msg.getAction();
    }

    public int getVid() {
        return msg.getVid();
    }

    public int getUid() {
        return msg.getUid();
    }

    public int getPid() {
        return msg.getPid();
    }

    public String getEdrAddr() {
        return msg.getEdrAddr();
    }

    public boolean isLeftCharging() {
        return msg.isLeftCharging();
    }

    public boolean isRightCharging() {
        return msg.isRightCharging();
    }

    public boolean isDeviceCharging() {
        return msg.isDeviceCharging();
    }

    public int getLeftDeviceQuantity() {
        return msg.getLeftDeviceQuantity();
    }

    public int getRightDeviceQuantity() {
        return msg.getRightDeviceQuantity();
    }

    public int getChargingBinQuantity() {
        return msg.getChargingBinQuantity();
    }
}
