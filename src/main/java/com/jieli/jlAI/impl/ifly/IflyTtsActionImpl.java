/*
 * Wraps the speech SDK's shared synthesizer behind the TtsAction interface. init creates the SDK
 * utility if needed, then builds the synthesizer asynchronously; on a zero init code it applies
 * the stored config, or IFlyConfig's default, and sets isInit. setParams copies entries from the
 * Config map into synthesizer parameters and limits some numeric strings to a range. speak and
 * synthesize start playback or file output with a per-request listener that carries the caller's
 * id and forwards SDK events to the single TtsCallback. Every playback call first passes
 * handleIfNotInit, which reports an error to the callback instead of acting when init has not
 * succeeded.
 */
package com.jieli.jlAI.impl.ifly;

import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.tts.TtsAction;
import com.jieli.jlAI.interfaces.tts.TtsCallback;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;

import java.util.Map;

/**
 * 语音合成实现(讯飞)
 */
public class IflyTtsActionImpl implements TtsAction {
    public final String tag = IflyTtsActionImpl.class.getSimpleName();
    public TtsCallback mTtsCallback;
    public Config config;
    public boolean isInit;

    /**
     * Holds the last non-zero code from onInit; it starts at -1, so an init error reported before
     * any init callback still carries a code.
     */
    public int ttsErrorCode = -1;

    @Override
    public Config getParams() {
        return config;
    }

    @Override
    public void init() {
        // Cleared first so that calls made while the asynchronous init is pending are rejected by
        // handleIfNotInit.
        isInit = false;
        // The SDK utility is process-wide, so it is created only once, with the app id that
        // CommonUtil.getMetaData returns for the key IFLYKEY_APP_ID_KEY.
        if (SpeechUtility.getUtility() == null) {
            String appId = CommonUtil.getMetaData(CommonUtil.getContext(), "IFLYKEY_APP_ID_KEY");
            SpeechUtility.createUtility(CommonUtil.getContext(), "appid=" + appId);
        }
        Debug.e(tag, "before createSynthesizer  SpeechSynthesizer is null : " + (null == SpeechSynthesizer.getSynthesizer()));
        SpeechSynthesizer.createSynthesizer(CommonUtil.getContext(), new InitListener() {
            @Override
            public void onInit(int code) {
                if (code != 0) {
                    isInit = false;
                    ttsErrorCode = code;
                    Debug.e(tag, "createSynthesizer failed: " + code);
                }else {
                    Debug.e(tag, "createSynthesizer succes: " + code);
                    // Parameters can only be pushed once the synthesizer exists, so a config
                    // stored before init is applied here; with none, the default config is applied
                    // and also stored by setParams.
                    setParams(null == config ? IFlyConfig.createDefaultConfig() : config);
                    isInit = true;
                }
            }
        });
    }

    public boolean isInit() {
        return isInit;
    }

    @Override
    public void pauseTts() {
        if (handleIfNotInit()) SpeechSynthesizer.getSynthesizer().pauseSpeaking();
    }

    @Override
    public void release() {
        // Stops and destroys the shared synthesizer only when init succeeded; isInit is cleared
        // either way, so later calls report an init error until init runs again.
        if (isInit() && null != SpeechSynthesizer.getSynthesizer()) {
            SpeechSynthesizer.getSynthesizer().stopSpeaking();
            SpeechSynthesizer.getSynthesizer().destroy();
        }
        isInit = false;
    }

    @Override
    public void resumeTts() {
        if (handleIfNotInit()) SpeechSynthesizer.getSynthesizer().resumeSpeaking();
    }

    @Override
    public void setParams(Config config) {
        // A null config is ignored and the previous one is kept; the config is stored before the
        // synthesizer check, so a call made before init still takes effect when onInit succeeds.
        if(null == config) return;
        this.config = config;
        if(null == SpeechSynthesizer.getSynthesizer()) return;
        // Values are cast to String, so a non-String value in the map throws ClassCastException;
        // setting "params" to null first clears earlier parameters.
        Map<String, Object> params = config.getParams();
        // 清空参数
        SpeechSynthesizer.getSynthesizer().setParameter("params", null);

        //设置合成发音人 String voice
        SpeechSynthesizer.getSynthesizer().setParameter("voice_name", (String) params.get("voice_name"));

        //设置合成语速   String speed
        String speed = (String) params.get("speed");
        // Speed, volume and pitch are set only when the string is non-empty and all digits, then
        // limited to 0..100; for example "150" is sent as "100", while "fast" is not set at all.
        if(!TextUtils.isEmpty(speed) && TextUtils.isDigitsOnly(speed)){
            // A digit string too long for int, such as "99999999999", makes Integer.valueOf throw
            // NumberFormatException.
            int sp = Integer.valueOf(speed);
            if(sp < 0){
                speed = "0";
            }else if(sp > 100){
                speed = "100";
            }
            SpeechSynthesizer.getSynthesizer().setParameter("speed", speed);
        }
        //设置合成音量   String volume
        String volume = (String) params.get("volume");
        if(!TextUtils.isEmpty(volume) && TextUtils.isDigitsOnly(volume)){
            int vo = Integer.valueOf(volume);
            if(vo < 0){
                volume = "0";
            }else if(vo > 100){
                volume = "100";
            }
            SpeechSynthesizer.getSynthesizer().setParameter("volume", volume);
        }
        //设置合成音调   String pitch
        String pitch = (String) params.get("pitch");
        if(!TextUtils.isEmpty(pitch) && TextUtils.isDigitsOnly(pitch)){
            int pi = Integer.valueOf(pitch);
            if(pi < 0){
                pitch = "0";
            }else if(pi > 100){
                pitch = "100";
            }
            SpeechSynthesizer.getSynthesizer().setParameter("pitch", pitch);
        }
        //设置背景音
        SpeechSynthesizer.getSynthesizer().setParameter("background_sound", (String) params.get("background_sound"));
        //设置合成缓冲时间
        SpeechSynthesizer.getSynthesizer().setParameter("tts_buffer_time", (String) params.get("tts_buffer_time"));

        // 设置播放器音频流类型  String stream
        SpeechSynthesizer.getSynthesizer().setParameter("stream_type",(String)params.get("stream_type"));
        String sampleRate = (String)params.get("sample_rate");
        if(!TextUtils.isEmpty(sampleRate) && TextUtils.isDigitsOnly(sampleRate)) {
            int sr = Integer.valueOf(sampleRate);
            // Only 8000 or 16000 is passed on; any other rate is not set.
            if (sr == 8000 || sr == 16000) {
                SpeechSynthesizer.getSynthesizer().setParameter("sample_rate", sampleRate);
            }
        }
        //设置合成音频保存路径，可以设置路径为null，不保存合成音频
        if(!TextUtils.isEmpty("tts_audio_path")) {
            SpeechSynthesizer.getSynthesizer().setParameter("tts_audio_path", (String) params.get("tts_audio_path"));
        }
        // engine_type and tts_res_path are set only when non-empty, unlike most other keys, which
        // are set even when absent from the map.
        String engine_type = (String) params.get("engine_type");
        if(!TextUtils.isEmpty(engine_type)) {
            SpeechSynthesizer.getSynthesizer().setParameter("engine_type", engine_type);
        }
        SpeechSynthesizer.getSynthesizer().setParameter("engine_start", (String) params.get("engine_start"));
        String tts_res_path = (String) params.get("tts_res_path");
        if(!TextUtils.isEmpty(tts_res_path)) {
            SpeechSynthesizer.getSynthesizer().setParameter("tts_res_path", tts_res_path);
        }

        SpeechSynthesizer.getSynthesizer().setParameter("tts_fading", (String) params.get("tts_fading"));
    }

    @Override
    public void setTtsCallback(TtsCallback callback) {
        mTtsCallback = callback;
    }

    @Override
    public void speak(String content, final String id) {
        if (handleIfNotInit()) {
            int res = SpeechSynthesizer.getSynthesizer().startSpeaking(content, new IflytekTTsCallback(id));
            // A non-zero return from startSpeaking means playback did not start, and that code is
            // reported through onSpeakError with the same id.
            if (res != 0) {
                mTtsCallback.onSpeakError(id, res, "语音合成失败");
            }
        }
    }

    @Override
    public void stopTts() {
        if (handleIfNotInit()) SpeechSynthesizer.getSynthesizer().stopSpeaking();
    }

    @Override
    public void synthesize(String content, final String id, String path) {
        // Unlike the playback calls, this passes the request id to the init check, so an init
        // error names this request.
        if (handleIfNotInit(id)) {
            Debug.i(tag, "----------synthesize----------" + path);
            // The listener is built with isSpeak false and the target path, so success is reported
            // as onSynthesizeCompleted with that path.
            SpeechSynthesizer.getSynthesizer().synthesizeToUri(content, path, new IflytekTTsCallback(id, false, path));
        }
    }

    /**
     * Returns true when ready; otherwise it reports ttsErrorCode through onSpeakError, even for
     * synthesis requests, and the caller skips the SDK call.
     */
    private boolean handleIfNotInit(String id) {
        if (!isInit) {
            if (null != mTtsCallback) {
                mTtsCallback.onSpeakError(id, ttsErrorCode, "引擎初始化失败");
            }
            return false;
        }
        return true;
    }

    private boolean handleIfNotInit() {
        // Playback controls have no request id, so their errors are reported with an empty id.
        return handleIfNotInit("");
    }

    /**
     * One instance per request binds SDK events to its id; isSpeak chooses between the speak and
     * the synthesize callbacks.
     */
    private class IflytekTTsCallback implements SynthesizerListener {
        public final String id;
        public boolean isSpeak;
        public String savePath;

        public IflytekTTsCallback(String id) {
            this(id, true, "");
        }

        public IflytekTTsCallback(String id, boolean isSpeak, String path) {
            this.id = id;
            this.isSpeak = isSpeak;
            this.savePath = path;
        }

        @Override
        public void onSpeakBegin() {
            mTtsCallback.onSpeakBegin(id);
        }

        @Override
        public void onSpeakPaused() {
            mTtsCallback.onSpeakPaused(id);
        }

        @Override
        public void onSpeakResumed() {
            mTtsCallback.onSpeakResumed(id);
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            mTtsCallback.onSpeakProgress(id, percent);
        }

        @Override
        public void onCompleted(SpeechError speechError) {
            // A null error means success; the branches split on success and on isSpeak, so for
            // example a failed synthesizeToUri ends in onSynthesizeError with the SDK's code and
            // description.
            if (null == speechError && isSpeak) {
                mTtsCallback.onSpeakCompleted(id);
            } else if (null == speechError) {
                mTtsCallback.onSynthesizeCompleted(id, savePath);
            } else {
                if (isSpeak) {
                    mTtsCallback.onSpeakError(id, speechError.getErrorCode(), speechError.getErrorDescription());
                } else {
                    mTtsCallback.onSynthesizeError(id, speechError.getErrorCode(), speechError.getErrorDescription());
                }
            }
        }

        /**
         * Buffer progress and raw SDK events are not forwarded to the callback.
         */
        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    }
}
