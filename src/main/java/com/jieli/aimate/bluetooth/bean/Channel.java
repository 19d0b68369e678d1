/*
 * Pairs a byte channel index with a float frequency, and toString prints both values.
 */
package com.jieli.aimate.bluetooth.bean;

public class Channel {
    public byte index;
    public float freq;

    public float getFreq() {
        return freq;
    }

    public byte getIndex() {
        return index;
    }

    public void setFreq(float freq) {
        this.freq = freq;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return "Channel{" +
                "index=" + index +
                ", freq=" + freq +
                '}';
    }
}
