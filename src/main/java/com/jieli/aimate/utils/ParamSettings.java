/*
 * Keeps the speech settings in a lazily created singleton backed by shared preferences: the
 * app-parameter switch, the recognition and NLP platform codes, the synthesis type, and the file
 * or stream playback flags. The constructor reads each value through ContextUtil's Context, so
 * ContextUtil.setContext must run before the first getInstance call. Each setter updates its field
 * and writes the same preference key that the constructor reads, so values survive a restart.
 * Stream playback is the exception, because the constructor always turns it back on.
 */
package com.jieli.aimate.utils;

import com.jieli.component.utils.PreferencesHelper;

public class ParamSettings {
    public static ParamSettings instance;

    public boolean enableAppParam = false; // 是否使用APP配置参数
    public int asrAnaTtsPlatform = 0; //语音识别平台
    public int nlpPlatform = 0; //自然语言处理平台
    public int ttsType = 0; //语音合成类型


    /**
     * The file and stream flags are independent; nothing here keeps only one of them true.
     */
    public boolean playFile = false; // 收到数据是否使用文件方式播放
    public boolean playStream = true; // 收到数据是否使用流方式播放

    public ParamSettings() {
        super();
        enableAppParam = PreferencesHelper.getSharedPreferences(ContextUtil.getContext())
                .getBoolean("ENABLE_APP_PARAM", false);
        asrAnaTtsPlatform = PreferencesHelper.getSharedPreferences(ContextUtil.getContext())
                .getInt("ASR_TTS_PLATFORM_PARAM", 0);
        nlpPlatform = PreferencesHelper.getSharedPreferences(ContextUtil.getContext())
                .getInt("NLP_PLATFORM_PARAM", 0);
        ttsType = PreferencesHelper.getSharedPreferences(ContextUtil.getContext())
                .getInt("TTS_TYPE_PARAM", 0);
        playFile = PreferencesHelper.getSharedPreferences(ContextUtil.getContext())
                .getBoolean("PLAY_FILE", false);
        // PLAY_STREAM is still read, but the next assignment overrides it. A stored false
        // therefore never applies at startup, while setPlayStream(false) still changes the flag
        // for the current run.
        playStream = PreferencesHelper.getSharedPreferences(ContextUtil.getContext())
                .getBoolean("PLAY_STREAM", false);
        // 启动时始终使用流方式播放
        playStream = true;
    }

    public static ParamSettings getInstance() {
        // The preferences are read only on this first construction; later calls return the same
        // object with its in-memory values.
        if (instance == null) {
            instance = new ParamSettings();
        }
        return instance;
    }
    public int getAsrAnaTtsPlatform() {
        return asrAnaTtsPlatform;
    }

    public int getNlpPlatform() {
        return nlpPlatform;
    }

    public int getTtsType() {
        return ttsType;
    }

    public boolean isEnableAppParam() {
        return enableAppParam;
    }

    public boolean isPlayFile() {
        return playFile;
    }

    public boolean isPlayStream() {
        return playStream;
    }

    public void setAsrAnaTtsPlatform(int asrAnaTtsPlatform) {
        this.asrAnaTtsPlatform = asrAnaTtsPlatform;
        // The field is set before the write, so getters reflect the new value even if the
        // preference write is delayed.
        PreferencesHelper.putIntValue(ContextUtil.getContext(), "ASR_TTS_PLATFORM_PARAM", asrAnaTtsPlatform);
    }

    public void setEnableAppParam(boolean enableAppParam) {
        this.enableAppParam = enableAppParam;
        PreferencesHelper.putBooleanValue(ContextUtil.getContext(), "ENABLE_APP_PARAM", enableAppParam);
    }

    public void setNlpPlatform(int nlpPlatform) {
        this.nlpPlatform = nlpPlatform;
        PreferencesHelper.putIntValue(ContextUtil.getContext(), "NLP_PLATFORM_PARAM", nlpPlatform);
    }

    public void setPlayFile(boolean playFile) {
        this.playFile = playFile;
        PreferencesHelper.putBooleanValue(ContextUtil.getContext(), "PLAY_FILE", playFile);
    }

    public void setPlayStream(boolean playStream) {
        this.playStream = playStream;
        PreferencesHelper.putBooleanValue(ContextUtil.getContext(), "PLAY_STREAM", playStream);
    }

    public void setTtsType(int ttsType) {
        this.ttsType = ttsType;
        PreferencesHelper.putIntValue(ContextUtil.getContext(), "TTS_TYPE_PARAM", ttsType);
    }

    /**
     * Covers only the enable flag and the three platform fields; the two playback flags are left
     * out.
     */
    @Override
    public String toString() {
        return "ParamSettings{" +
                "enableAppParam=" + enableAppParam +
                ", asrAnaTtsPlatform=" + asrAnaTtsPlatform +
                ", nlpPlatform=" + nlpPlatform +
                ", ttsType=" + ttsType +
                '}';
    }
}
