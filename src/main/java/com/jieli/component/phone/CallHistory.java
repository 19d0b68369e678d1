/*
 * A mutable call record with public fields and setters, printed field by field by toString;
 * ContactBean holds lists of these.
 */
package com.jieli.component.phone;

/**
 * 一条通话记录，type 取 CallLog.Calls 的类型值
 */
public class CallHistory {
    /**
     * The fields are public and there are no getters, so readers use the fields directly.
     */
    public int type;
    public String name;
    public long date;
    public int duration;
    public String number;
    public int news;

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setNews(int news) {
        this.news = news;
    }

    @Override
    public String toString() {
        return "CallHistory{type=" + type + ", name='" + name + "', number='" + number + "', date=" + date
                + ", duration=" + duration + ", news=" + news + '}';
    }
}
