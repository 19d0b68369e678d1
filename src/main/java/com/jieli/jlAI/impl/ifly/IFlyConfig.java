/*
 * Builds one default set of string parameters for both recognition and synthesis. These are a
 * cloud engine, JSON results, zh_cn with mandarin accent, 16000 Hz audio, and voice activity
 * detection on with vad_bos 4000 and vad_eos 600. asr_ptt and audio_source take the values shown,
 * and voice xiaoyan uses speed 50, volume 80, pitch 50 and stream type 3.
 */
package com.jieli.jlAI.impl.ifly;

import com.jieli.jlAI.interfaces.Config;

/**
 * Parameters of the iFly recogniser and synthesiser; every value is a String.
 */
public class IFlyConfig extends Config {

    public static IFlyConfig createDefaultConfig() {
        IFlyConfig config = new IFlyConfig();
        config.setParam("engine_type", "cloud");
        config.setParam("result_type", "json");
        config.setParam("language", "zh_cn");
        config.setParam("accent", "mandarin");
        config.setParam("sample_rate", "16000");
        config.setParam("audio_source", "-1");
        config.setParam("vad_enable", "true");
        config.setParam("vad_bos", "4000");
        config.setParam("vad_eos", "600");
        config.setParam("asr_ptt", "1");
        config.setParam("voice_name", "xiaoyan");
        config.setParam("speed", "50");
        config.setParam("volume", "80");
        config.setParam("pitch", "50");
        config.setParam("stream_type", "3");
        return config;
    }
}
