package com.jieli.JLTuringAi.iot.bean;

/**
 * Where and as whom the device listens for the platform's control messages.
 */
public class Topic {
    public String host;
    public int port;
    public String clientId;
    public String username;
    public String password;
    public String topic;
}
