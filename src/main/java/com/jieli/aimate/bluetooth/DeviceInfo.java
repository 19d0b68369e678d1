/*
 * Holds one device's attributes as public fields with plain getters and setters, plus a few
 * derived readers. getProtocolVersionCode turns the protocol version text into a number, and
 * isAiSdk and isStSdk test sdkType. Nothing is validated, so each field holds whatever the caller
 * last set.
 */
package com.jieli.aimate.bluetooth;

import android.text.TextUtils;

import com.jieli.aimate.bluetooth.bean.AlarmListInfo;

/**
 * 设备属性信息<br/>
 */
public class DeviceInfo {
    public int maxVolume; // 最大音量
    public int volume; // 音量
    public int battery; // 电池电量
    public String version; // 版本号
    /**
     * Starts at -1 rather than 0, so an instance that was never given a type reads -1.
     */
    public int type = -1; // 设备类型
    public String license; // 授权码
    public int cluster;
    public byte currentDevIndex; // 当前设备索引
    public String protocolVersion; // 协议版本号
    public byte deviceFun; // 设备功能
    /**
     * Left at its default of 0, this makes isAiSdk() return true on a new instance.
     */
    public int sdkType; // SDK类型
    public int functionMask; // 设备支持功能mask
    /**
     * Set only through this field or setAlarmListInfo; a new instance holds null.
     */
    public AlarmListInfo alarmListInfo; // 闹钟列表信息
    public String format;

    public AlarmListInfo getAlarmListInfo() {
        return alarmListInfo;
    }

    public void setAlarmListInfo(AlarmListInfo alarmListInfo) {
        this.alarmListInfo = alarmListInfo;
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public int getVolume() {
        return volume;
    }

    public int getBattery() {
        return battery;
    }

    public String getVersion() {
        return version;
    }

    public String getLicense() {
        return license;
    }

    public int getCluster() {
        return cluster;
    }

    public byte getCurrentDevIndex() {
        return currentDevIndex;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * 获取蓝牙协议版本号的整数值。
     *
     * @return 版本号整数
     */
    public int getProtocolVersionCode() {
        // Null or empty gives 0. Otherwise the "V_" prefix and every dot are removed and the rest
        // is parsed: "V_1.0.2" becomes "102", which is 102. Any other character left over makes
        // Integer.valueOf throw NumberFormatException.
        return TextUtils.isEmpty(protocolVersion) ? 0 : Integer.valueOf(protocolVersion.replace("V_", "").replace(".", ""));
    }


    public byte getDeviceFun() {
        return deviceFun;
    }

    public int getSdkType() {
        return sdkType;
    }

    public boolean isAiSdk() {
        // A value of 0 selects the AI SDK and 1 the ST SDK; any other value makes both tests
        // false.
        return sdkType == 0;
    }

    public boolean isStSdk() {
        return sdkType == 1;
    }

    /**
     * The accessor names read "Fuction" while the field is functionMask; both accessors use the
     * same field.
     */
    public int getFuctionMask() {
        return functionMask;
    }

    public int getType() {
        return type;
    }

    public String getFormat() {
        return format;
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setCluster(int cluster) {
        this.cluster = cluster;
    }

    public void setCurrentDevIndex(byte currentDevIndex) {
        this.currentDevIndex = currentDevIndex;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setDeviceFun(byte deviceFun) {
        this.deviceFun = deviceFun;
    }

    public void setSdkType(int sdkType) {
        this.sdkType = sdkType;
    }

    public void setFuctionMask(int functionMask) {
        this.functionMask = functionMask;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    @Override
    public String toString() {
        // Prints the functionMask field under the key "fuctionMask", the spelling of its
        // accessors. alarmListInfo is printed through its own toString, or as "null".
        return "DeviceInfo{" +
                "maxVolume=" + maxVolume +
                ", volume=" + volume +
                ", battery=" + battery +
                ", version='" + version + '\'' +
                ", type=" + type +
                ", license='" + license + '\'' +
                ", cluster=" + cluster +
                ", currentDevIndex=" + currentDevIndex +
                ", protocolVersion='" + protocolVersion + '\'' +
                ", deviceFun=" + deviceFun +
                ", sdkType=" + sdkType +
                ", fuctionMask=" + functionMask +
                ", alarmListInfo=" + alarmListInfo +
                ", format='" + format + '\'' +
                '}';
    }
}
