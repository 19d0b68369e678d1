/*
 * Result of connecting and subscribing to the device's MQTT topic.
 */
package com.jieli.JLTuringAi.iot.interfaces;

public interface MQTTConnectListener {
    void onFailed(int code, String msg);

    void onSuccess();
}
