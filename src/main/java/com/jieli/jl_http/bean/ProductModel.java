/*
 * Lists product configuration modes, each tied to the string key used for lookups, and maps such a
 * string back to its constant.
 */
package com.jieli.jl_http.bean;

import android.text.TextUtils;

/**
 * 产品升级配置的部分项目模式
 */
public enum ProductModel {

    /**
     * The stored string differs from the constant name, so lookups must use these values and not
     * name() or valueOf.
     */
    MODEL_DEVICE_LEFT_IDLE("LEFT_DEVICE_IDLE"),                                 //左耳 空闲模式
    MODEL_DEVICE_LEFT_CONNECTED("LEFT_DEVICE_CONNECTED"),                        //左耳 已连接模式
    MODEL_DEVICE_RIGHT_IDLE("RIGHT_DEVICE_IDLE"),                               //右耳 空闲模式

    MODEL_DEVICE_RIGHT_CONNECTED("RIGHT_DEVICE_CONNECTED"),                     //右耳 已连接模式
    MODEL_DEVICE_CHARGING_BIN_IDLE("CHARGING_BIN_IDLE"),                        //充电仓 空闲模式
    MODEL_DEVICE_CHARGING_BIN_WORKING("CHARGING_BIN_WORKING"),                  //充电仓 工作模式

    MODEL_DOUBLE_HEADSET("DOUBLE_HEADSET"),
    MODEL_PRODUCT_MESSAGE("PRODUCT_MESSAGE"),

    MODEL_PRODUCT_LOGO("PRODUCT_LOGO");

    public String value;

    ProductModel(String value) {
        this.value = value;
    }

    /**
     * Matches the stored value exactly and case-sensitively; null, empty or unknown input all
     * return null, so callers must check the result.
     */
    public static ProductModel getProductModel(String model) {
        if (TextUtils.isEmpty(model)) return null;
        for (ProductModel m : values()) {
            if (model.equals(m.getValue()))
                return m;
        }
        return null;
    }

    public String getValue() {
        return value;
    }
}
