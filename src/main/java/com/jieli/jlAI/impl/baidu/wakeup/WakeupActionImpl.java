/*
 * Drives wake-word detection through a Baidu speech EventManager created under the name "asr".
 * init creates the manager, registers this object as its listener and stores a default config.
 * enableWakeup sends "wp.start" with the config's params as JSON, while disableWakeup, cancel and
 * release send "wp.stop". init must run before the start and stop calls, because they use asr
 * without a null check and release sets it to null. Engine events come back through onEvent, which
 * logs each one.
 */
package com.jieli.jlAI.impl.baidu.wakeup;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.wakeup.WakeupAction;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;

import org.json.JSONObject;

/**
 * 唤醒逻辑
 */
public class WakeupActionImpl implements WakeupAction, EventListener {
    public final String tag = "WakeupActionImpl";
    public EventManager asr;
    public Config config;

    @Override
    public void init() {
        asr = EventManagerFactory.create(CommonUtil.getContext(), "asr");
        if (asr != null) {
            asr.registerListener(this);
        }
        // The default config is stored even when the manager could not be created.
        setParams(BaiduWakeupConfig.createDefaultConfig());
    }

    @Override
    public void release() {
        if (asr != null) {
            asr.send("wp.stop", "{}", null, 0, 0);
            asr.unregisterListener(this);
            // Clearing asr makes a second release call do nothing.
            asr = null;
        }

    }

    @Override
    public void enableWakeup() {
        // 开启唤醒
        JSONObject jsonObject = new JSONObject(config.getParams());
        // The config's parameter map is serialised to a JSON string, which is the form send
        // expects for its params argument.
        String params=jsonObject.toString();
        asr.send("wp.start", params, null, 0, 0);

    }

    @Override
    public void disableWakeup() {
        // 手动关闭唤醒
        asr.send("wp.stop", "{}", null, 0, 0);
    }

    @Override
    public void cancel() {
        asr.send("wp.stop", "{}", null, 0, 0);
    }

    @Override
    public Config getParams() {
        return config;
    }

    @Override
    public void setParams(Config config) {
        this.config = config;
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        Debug.e(tag, "===============" + name + "===============" + params);
        if (name.equals("wp.enter")) {//进入唤醒模式

        } else if (name.equals("wp.data")) {//检测到唤醒词

        } else if (name.equals("wp.error")) {//wp.error 报错

        } else if (name.equals("wp.exit")) {//wp退出

        }
    }
}
