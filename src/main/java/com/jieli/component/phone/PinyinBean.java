/*
 * A plain holder for three spellings of a name, filled through setters. Only pinyinName has a
 * getter, which ContactBean.toString uses.
 */
package com.jieli.component.phone;

/**
 * 姓名的拼音、去除模糊音后的拼音及首字母
 */
public class PinyinBean {
    public String pinyinName;
    public String pinyinNameWithNoMatch;
    public String letterName;

    public String getPinyinName() {
        return pinyinName;
    }

    public void setPinyinName(String pinyinName) {
        this.pinyinName = pinyinName;
    }

    public void setPinyinNameWithNoMatch(String pinyinNameWithNoMatch) {
        this.pinyinNameWithNoMatch = pinyinNameWithNoMatch;
    }

    public void setLetterName(String letterName) {
        this.letterName = letterName;
    }
}
