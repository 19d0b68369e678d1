/*
 * Enumerates AC693x device setting actions, each tied to an integer code. getDeviceSettings scans
 * values() in declaration order and returns the first constant with that code. For example, 0x05
 * gives MUSIC_PP, 0x00 gives NONE, and an unlisted code such as 0x0C gives null.
 */
package com.jieli.ac693x.settings.model;

/**
 * AC693x 设备设置
 */
public enum DeviceSettings {
    BOOT_UP(0x01),
    SHUT_DOWN(0x02),
    PREVIOUS(0x03),
    NEXT(0x04),
    MUSIC_PP(0x05),
    ANSWER_CALL(0x06),
    HANG_UP(0x07),
    CALL_BACK(0x08),
    VOICE_INC(0x09),
    VOICE_DEC(0x0A),
    TAKE_PHOTO(0x0B),
    NONE(0x00);
    
    public int value;

    DeviceSettings(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static DeviceSettings getDeviceSettings(int value){
        DeviceSettings settings = null;
        for (DeviceSettings setting : DeviceSettings.values()) {
            if (setting.value == value) {
                settings = setting;
                break;
            }
        }
        return settings;
    }
}
