/*
 * Builds the default recogniser parameters: pid 1536, a 16000 Hz sample rate, volume reporting on,
 * and the dnn voice-activity detector with an endpoint timeout of 600.
 */
package com.jieli.jlAI.impl.baidu.asr;

import com.jieli.jlAI.interfaces.Config;

/**
 * Parameters of the Baidu recogniser, sent as JSON with asr.start.
 */
public class BaiduAsrConfig extends Config {

    public static BaiduAsrConfig createDefaultConfig() {
        BaiduAsrConfig config = new BaiduAsrConfig();
        config.setParam("pid", 1536);
        config.setParam("sample", 16000);
        config.setParam("accept-audio-volume", true);
        config.setParam("vad", "dnn");
        config.setParam("vad.endpoint-timeout", 600);
        return config;
    }
}
