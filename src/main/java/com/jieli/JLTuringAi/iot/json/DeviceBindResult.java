/*
 * Holds the code and description Gson reads from the platform's binding answer; toString prints
 * both fields.
 */
package com.jieli.JLTuringAi.iot.json;

/**
 * Answer of the platform's device binding.
 */
public class DeviceBindResult {
    public int code;
    public String desc;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return "DeviceBindResult{code=" + code + ", desc='" + desc + "'}";
    }
}
