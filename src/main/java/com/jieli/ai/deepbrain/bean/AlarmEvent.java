/*
 * Holds one reminder row: its text, its due time (which the timer compares against epoch
 * milliseconds) and an integer type, stored and read back unchanged.
 */
package com.jieli.ai.deepbrain.bean;

public class AlarmEvent {
    private String event;
    private long date;
    private int type;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
