/*
 * Receives each MQTT message payload, decoded as UTF-8 text.
 */
package com.jieli.JLTuringAi.iot.interfaces;

public interface MQTTReceiverListener {
    void onReceive(String msg);
}
