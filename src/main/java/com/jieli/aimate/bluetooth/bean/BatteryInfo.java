/*
 * Carries a single battery value, set either by the constructor or by the setter.
 */
package com.jieli.aimate.bluetooth.bean;

public class BatteryInfo {
    public int battery;

    public BatteryInfo() {
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public BatteryInfo(int battery) {
        this.battery = battery;
    }
}
