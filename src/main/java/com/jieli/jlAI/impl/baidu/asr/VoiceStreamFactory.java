/*
 * Holds one shared BaiduVoiceStream and builds a "#<class name>.getVoiceStream()" string that
 * names the static getter returning it.
 */
package com.jieli.jlAI.impl.baidu.asr;

/**
 * 设置百度语音输入流生产工厂
 */
public class VoiceStreamFactory {
    public static final BaiduVoiceStream mVoiceStream = new BaiduVoiceStream();

    public static String createVoiveStreamMethod() {
        return "#" + VoiceStreamFactory.class.getName() + ".getVoiceStream()";
    }

    public static BaiduVoiceStream getVoiceStream() {
        return mVoiceStream;
    }
}
