package com.jieli.JLTuringAi.bean;

/**
 * Answer of the Turing speech dialogue: the code (see AIWifiCode), the recognised text, the reply
 * text and the skill's payload.
 */
public class TuringAsrResult<F> {
    public int code;
    public String asr;
    public String tts;
    public F func;

    public int getCode() {
        return code;
    }

    public String getAsr() {
        return asr;
    }

    public String getTts() {
        return tts;
    }

    public F getFunc() {
        return func;
    }

    @Override
    public String toString() {
        return "TuringAsrResult{code=" + code + ", asr='" + asr + "', tts='" + tts + "', func=" + func + '}';
    }
}
