/*
 * A holder with no logic. It keeps four integer handler values, named for USB, two SD slots and
 * flash, plus a status byte, and each one has its own getter and setter.
 */
package com.jieli.aimate.bluetooth.bean;

public class DevInfo {
    public int usbHandler;
    public int sd0Handler;
    public int sd1Handler;
    public int flashHandler;
    /**
     * Kept as a raw byte; nothing in this class interprets its value.
     */
    public byte status;

    public int getFlashHandler() {
        return flashHandler;
    }

    public int getSd0Handler() {
        return sd0Handler;
    }

    public int getSd1Handler() {
        return sd1Handler;
    }

    public byte getStatus() {
        return status;
    }

    public int getUsbHandler() {
        return usbHandler;
    }

    public void setFlashHandler(int flashHandler) {
        this.flashHandler = flashHandler;
    }

    public void setSd0Handler(int sd0Handler) {
        this.sd0Handler = sd0Handler;
    }

    public void setSd1Handler(int sd1Handler) {
        this.sd1Handler = sd1Handler;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setUsbHandler(int usbHandler) {
        this.usbHandler = usbHandler;
    }
}
