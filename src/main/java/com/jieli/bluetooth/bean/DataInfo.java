/*
 * Mutable holder passed through the queues, where type decides which fields a consumer should
 * read: basePacket, timeoutMs and callback for an outgoing item, recvData for an incoming one.
 */
package com.jieli.bluetooth.bean;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;

/**
 * One item of DataHandler's queues: type 0 a packet to send (with its timeout and callback),
 * type 1 bytes received.
 */
public class DataInfo {
    public int type;
    public BasePacket basePacket;
    /**
     * Left null unless set, so a send item normally carries no bytes here.
     */
    public byte[] recvData;
    /**
     * Nothing here checks the value, so zero or negative timeouts are kept as given.
     */
    public int timeoutMs;
    public CommandCallback callback;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BasePacket getBasePacket() {
        return basePacket;
    }

    public void setBasePacket(BasePacket basePacket) {
        this.basePacket = basePacket;
    }

    public byte[] getRecvData() {
        return recvData;
    }

    public void setRecvData(byte[] recvData) {
        this.recvData = recvData;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public CommandCallback getCallback() {
        return callback;
    }

    public void setCallback(CommandCallback callback) {
        this.callback = callback;
    }
}
