/*
 * Result of requesting the device's MQTT topic and credentials from the platform.
 */
package com.jieli.JLTuringAi.iot.interfaces;

import com.jieli.JLTuringAi.iot.bean.Topic;

public interface MQTTInitListener {
    void onFailed(int code, String msg);

    void onSccess(Topic topic);
}
