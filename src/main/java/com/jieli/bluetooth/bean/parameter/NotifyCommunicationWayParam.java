/*
 * Names ByteParam's value as the way; decoding uses ByteParam's signed first-byte read.
 */
package com.jieli.bluetooth.bean.parameter;

/**
 * Communication way: 0 BLE, 1 SPP.
 */
public class NotifyCommunicationWayParam extends ByteParam {
    public NotifyCommunicationWayParam(int way) {
        super(way);
    }

    public int getWay() {
        return value;
    }
}
