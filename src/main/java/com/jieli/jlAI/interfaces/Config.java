package com.jieli.jlAI.interfaces;

import java.util.HashMap;
import java.util.Map;

public abstract class Config {

    /**
     * getParams hands out this same map, so changes made through it change this config.
     */
    public final Map<String, Object> params = new HashMap<>();

    /**
     * 获取设置的参数
     * @param key 参数名
     * @return 参数值 （注：需要自行强转）
     */
    public Object getParam(String key){
        // Returns null for an absent key.
        return  params.get(key);
    }

    /**
     * 获取设置的参数
     */
    public Map<String,Object> getParams(){
        return params;
    }

    /**
     * 设置配置参数
     * @param name 参数名
     * @param value 参数值
     */
    public void setParam(String name, Object value){
        params.put(name, value);
    }
}
