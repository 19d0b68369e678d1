/*
 * Pairs an EQ mode byte with a byte array of values; the setter stores the array reference given.
 */
package com.jieli.aimate.bluetooth.bean;

public class EqInfo {
    public byte[] value;
    public byte mode;

    public byte getMode() {
        return mode;
    }

    public byte[] getValue() {
        return value;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }
}
