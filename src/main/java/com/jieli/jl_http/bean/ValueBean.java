/*
 * Pairs an int value with a title given in English and in Chinese; DeviceBean holds lists of these
 * for microphone channels and work modes.
 */
package com.jieli.jl_http.bean;

/**
 * 带中英文标题的数值项
 */
public class ValueBean {
    public TitleBean title;
    public int value;

    public TitleBean getTitle() {
        return title;
    }

    public void setTitle(TitleBean title) {
        this.title = title;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }


    /**
     * Either language string is null when the JSON omits it.
     */
    public static class TitleBean {
        public String en;
        public String zh;

        public String getEn() {
            return en;
        }

        public void setEn(String en) {
            this.en = en;
        }

        public String getZh() {
            return zh;
        }

        public void setZh(String zh) {
            this.zh = zh;
        }
    }
}
