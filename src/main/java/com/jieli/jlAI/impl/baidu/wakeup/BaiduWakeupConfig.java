package com.jieli.jlAI.impl.baidu.wakeup;

import com.jieli.jlAI.interfaces.Config;

/**
 * Parameters of the Baidu wake-up, sent as JSON with wp.start.
 */
public class BaiduWakeupConfig extends Config {

    public static BaiduWakeupConfig createDefaultConfig() {
        BaiduWakeupConfig config = new BaiduWakeupConfig();
        config.setParam("kws-file", "assets:///WakeUp.bin");
        config.setParam("accept-audio-data", false);
        return config;
    }
}
