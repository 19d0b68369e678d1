/*
 * A mutable contact with public fields and some accessors. It links a PinyinBean holding spellings
 * of the name and a list of CallHistory records.
 */
package com.jieli.component.phone;

import java.util.List;

/**
 * 联系人：姓名、号码、头像、排序键、拼音及最近通话记录
 */
public class ContactBean {
    public String name;
    public String number;
    public String phoneUrl;
    public String keySort;
    public PinyinBean pinyinBean;
    /**
     * Set to the list passed in, not a copy, and may be null.
     */
    public List<CallHistory> histories;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPhoneUrl(String phoneUrl) {
        this.phoneUrl = phoneUrl;
    }

    public void setKeySort(String keySort) {
        this.keySort = keySort;
    }

    public PinyinBean getPinyinBean() {
        return pinyinBean;
    }

    public void setPinyinBean(PinyinBean pinyinBean) {
        this.pinyinBean = pinyinBean;
    }

    public void setHistories(List<CallHistory> histories) {
        this.histories = histories;
    }

    @Override
    public String toString() {
        // A null pinyinBean prints as null rather than throwing. The histories print through
        // CallHistory.toString.
        return "ContactBean{name='" + name + "', number='" + number + "', keySort='" + keySort
                + "', pinyin='" + (pinyinBean == null ? null : pinyinBean.getPinyinName()) + "', histories=" + histories + '}';
    }
}
