/*
 * Plain holder for one equalizer mode: a display name, a mode number and a byte array of band
 * values; the fragment here fills only name and mode.
 */
package com.jieli.aimate.eq;

/**
 * <pre>
 *     desc   : eq模式
 * </pre>
 */
public class EqBean {
    public String name;
    public int mode;
    public byte[] value;

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public byte[] getValue() {
        return value;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }
}
