/*
 * Mutable holder for one pushed notification that implements MPushMessage. Every setter returns
 * this, so values can be chained, for example new NotificationDO().setTitle("a").setContent("b").
 * Fields have no defaults and stay null until set; toString prints them all.
 */
package com.jieli.ai.deepbrain.mpush.jieli;

import com.jieli.ai.deepbrain.mpush.android.MPushMessage;

import org.json.JSONObject;

/**
 * 服务器push的消息内容
 */
public final class NotificationDO implements MPushMessage {

    public String msgId;
    public String title;
    public String content;
    /**
     * Boxed, so an unset value is null, and unboxing it into an int would throw
     * NullPointerException.
     */
    public Integer nid;
    public Byte flags;
    public String largeIcon;
    public String ticker;
    public Integer number;
    public JSONObject extras;

    @Override
    public String getTitle() {
        return title;
    }

    public NotificationDO setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public String getMsgId(){
        return msgId;
    }

    public NotificationDO setMsgId(String msgId) {
        this.msgId = msgId;
        return this;
    }

    @Override
    public String getLargeIcon() {
        return largeIcon;
    }

    public NotificationDO setLargeIcon(String largeIcon) {
        this.largeIcon = largeIcon;
        return this;
    }

    @Override
    public String getTicker() {
        return ticker;
    }

    public NotificationDO setTicker(String ticker) {
        this.ticker = ticker;
        return this;
    }

    public JSONObject getExtras() {
        return extras;
    }

    public NotificationDO setExtras(JSONObject extras) {
        this.extras = extras;
        return this;
    }

    @Override
    public String getContent() {
        return content;
    }

    public NotificationDO setContent(String content) {
        this.content = content;
        return this;
    }

    @Override
    public Integer getNid() {
        return nid;
    }

    public NotificationDO setNid(Integer nid) {
        this.nid = nid;
        return this;
    }

    @Override
    public Byte getFlags() {
        return flags;
    }

    public NotificationDO setFlags(Byte flags) {
        this.flags = flags;
        return this;
    }

    @Override
    public Integer getNumber() {
        return number;
    }

    public NotificationDO setNumber(Integer number) {
        this.number = number;
        return this;
    }

    @Override
    public String toString() {
        // String fields are printed in quotes; unset fields print as null, and extras prints its
        // own JSON text.
        return "NotificationDO{" +
                "msgId='" + msgId + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", nid=" + nid +
                ", flags=" + flags +
                ", largeIcon='" + largeIcon + '\'' +
                ", ticker='" + ticker + '\'' +
                ", number=" + number +
                ", extras=" + extras +
                '}';
    }
}
