/*
 * Builds the synthesiser defaults as strings under the SDK's speaker, volume, speed and pitch
 * keys: speaker "0", volume "9", speed "5" and pitch "5".
 */
package com.jieli.jlAI.impl.baidu.tts;

import com.baidu.tts.client.SpeechSynthesizer;
import com.jieli.jlAI.interfaces.Config;

/**
 * Parameters of the Baidu synthesiser; every value is a String.
 */
public class BaiduTtsConfig extends Config {

    public static BaiduTtsConfig createDefaultConfig() {
        BaiduTtsConfig config = new BaiduTtsConfig();
        config.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        config.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        config.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
        config.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
        return config;
    }
}
