/*
 * Holds the LED scene and effect option lists that Gson fills from the JSON fields scene and
 * effect.
 */
package com.jieli.jl_http.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * LED 设置信息
 */
public class LedSettingsBean {
    @SerializedName("scene")
    public List<ValueBean> scenes;
    @SerializedName("effect")
    public List<ValueBean> effects;

    public List<ValueBean> getEffects() {
        return effects;
    }
}
