package com.jieli.JLTuringAi.iot;

import com.jieli.jlAI.bean.JL_Music;

/**
 * Events of the platform's MQTT control; override the ones needed.
 */
public class MQTTCallbcak {
    public void onMQTTReceive(String msg) {
    }

    public void onMusicInfoChange(JL_Music music, boolean isPlay) {
    }

    public void onMQTTConnectSuccessed(String homePage) {
    }

    public void onMQTTConnectFailed(int code, String msg) {
    }
}
