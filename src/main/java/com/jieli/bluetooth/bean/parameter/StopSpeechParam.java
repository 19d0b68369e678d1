/*
 * Holds the one-byte stop-speech reason in the inherited value field, which starts at 0.
 */
package com.jieli.bluetooth.bean.parameter;

/**
 * Reason: 0 stop, else cancel.
 */
public class StopSpeechParam extends ByteParam {
    public StopSpeechParam() {
        super(0);
    }

    public byte getReason() {
        return (byte) value;
    }

    public void setReason(byte reason) {
        value = reason;
    }
}
