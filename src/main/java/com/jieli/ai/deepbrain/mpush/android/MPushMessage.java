package com.jieli.ai.deepbrain.mpush.android;

/**
 * A notification pushed by the server.
 */
public interface MPushMessage {
    String getMsgId();

    String getTitle();

    String getContent();

    String getLargeIcon();

    String getTicker();

    Integer getNid();

    Byte getFlags();

    Integer getNumber();
}
