/*
 * Describes a product as two nested parts, chip details and device details, which Gson fills from
 * JSON by field name or by SerializedName key. DeviceBean keeps its feature flags as ints,
 * microphone channels and work modes as lists of ValueBean, and LED and key settings as
 * LedSettingsBean and KeySettingsBean objects. Each class here prints itself as JSON in toString,
 * using a new default Gson.
 */
package com.jieli.jl_http.bean;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 产品信息Message
 */
public class ProductMessage {
    /**
     * Either part stays null when its key is missing from the parsed JSON, so callers must check
     * before reading nested fields.
     */
    public ChipBean chip;
    public DeviceBean device;

    public ChipBean getChip() {
        return chip;
    }

    public void setChip(ChipBean chip) {
        this.chip = chip;
    }

    public DeviceBean getDevice() {
        return device;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    @Override
    public String toString() {
        return new GsonBuilder().create().toJson(this);
    }

    //产品芯片信息
    public static class ChipBean {
        /**
         * The JSON key is type, read into cipType; the getter and setter keep that spelling.
         */
        @SerializedName("type")
        public String cipType; //芯片的类型
        public String name;   //芯片的名称
        public String series; //芯片的系列

        public String getCipType() {
            return cipType;
        }

        public void setCipType(String cipType) {
            this.cipType = cipType;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSeries() {
            return series;
        }

        public void setSeries(String series) {
            this.series = series;
        }

        @Override
        public String toString() {
            return new GsonBuilder().create().toJson(this);
        }
    }

    //产品设备信息
    public static class DeviceBean {
        /**
         * The type key appears in both the chip and device objects, but each maps to its own
         * field, devType here and cipType in ChipBean.
         */
        @SerializedName("type")
        public String devType;  //设备的类型

        /**
         * The has_ flags are ints, so Gson expects JSON numbers for them; a JSON true or false
         * makes parsing fail.
         */
        @SerializedName("has_ai")
        public int hasAi;  //设备是否具备AI功能
        @SerializedName("has_charging_bin")
        public int hasChargingBin; //设备是否具备充电仓功能
        @SerializedName("has_ota")
        public int hasOta; //设备是否具备OTA功能
        @SerializedName("has_tws")
        public int hasTws; //设备是否具备TWS功能
        /**
         * Each entry pairs an int value with English and Chinese titles. The list is null when the
         * key is missing and empty when the JSON array is empty.
         */
        @SerializedName("mic_channel")
        public List<ValueBean> micChannels; //设备的麦克风通道列表
        @SerializedName("work_mode")
        public List<ValueBean> workModes;     //设备的工作模式列表
        @SerializedName("led_settings")
        public LedSettingsBean ledSettings;    //LED 的设置信息，为一个 LedSettingsBean 对象。
        @SerializedName("key_settings")
        public KeySettingsBean keySettings;   //按键的设置信息，为一个 KeySettingsBean 对象。

        public String getDevType() {
            return devType;
        }

        public void setDevType(String devType) {
            this.devType = devType;
        }

        public int getHasAi() {
            return hasAi;
        }

        public void setHasAi(int hasAi) {
            this.hasAi = hasAi;
        }

        public int getHasChargingBin() {
            return hasChargingBin;
        }

        public void setHasChargingBin(int hasChargingBin) {
            this.hasChargingBin = hasChargingBin;
        }

        public int getHasOta() {
            return hasOta;
        }

        public void setHasOta(int hasOta) {
            this.hasOta = hasOta;
        }

        public int getHasTws() {
            return hasTws;
        }

        public void setHasTws(int hasTws) {
            this.hasTws = hasTws;
        }

        public List<ValueBean> getMicChannels() {
            return micChannels;
        }

        public void setMicChannels(List<ValueBean> micChannels) {
            this.micChannels = micChannels;
        }

        public List<ValueBean> getWorkModes() {
            return workModes;
        }

        public void setWorkModes(List<ValueBean> workModes) {
            this.workModes = workModes;
        }

        public LedSettingsBean getLedSettings() {
            return ledSettings;
        }

        public void setLedSettings(LedSettingsBean ledSettings) {
            this.ledSettings = ledSettings;
        }

        public KeySettingsBean getKeySettings() {
            return keySettings;
        }

        public void setKeySettings(KeySettingsBean keySettings) {
            this.keySettings = keySettings;
        }

        @Override
        public String toString() {
            // Nested beans and lists are serialized as well, and null fields are left out.
            return new GsonBuilder().create().toJson(this);
        }
    }
}
