/*
 * Holds three lists of key options that Gson fills from the JSON fields key_num, key_action and
 * key_function.
 */
package com.jieli.jl_http.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 按键设置信息
 */
public class KeySettingsBean {
    @SerializedName("key_num")
    public List<ValueBean> keyNums;
    @SerializedName("key_action")
    public List<ValueBean> keyActions;
    @SerializedName("key_function")
    public List<ValueBean> keyFunctions;

    /**
     * Only the function list has a getter; the other two are read through their public fields.
     */
    public List<ValueBean> getKeyFunctions() {
        return keyFunctions;
    }
}
