/*
 * Adapts the iFlytek SpeechRecognizer singleton to the AsrAction interface. init creates the
 * SpeechUtility if none exists, then creates the recognizer asynchronously. Its onInit callback
 * applies the config and sets isInit, which startAsr, stopAsr, cancelAsr and writeAudioData check
 * first. startAsr picks the audio source and starts listening with asrListener, and writeAudioData
 * batches incoming bytes in a 2048-byte buffer before writing them to the recognizer. asrListener
 * joins partial results keyed by their sn field and forwards each as an AsrResult tagged with the
 * session id, marking the last one.
 */
package com.jieli.jlAI.impl.ifly;

import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.jieli.jlAI.bean.AsrResult;
import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.ParamConfigAction;
import com.jieli.jlAI.interfaces.asr.AsrAction;
import com.jieli.jlAI.interfaces.asr.AsrCallback;
import com.jieli.jlAI.util.CodeUtil;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讯飞语音识别实现
 */
public class IflyAsrActionImpl implements AsrAction, ParamConfigAction {
    public final String tag = IflyAsrActionImpl.class.getSimpleName();

    /**
     * (1<<10)<<1 = 2048 bytes, the size at which buffered audio is flushed to the recognizer.
     */
    public static final int BUFFER_SIZE = (1<<10)<<1;
    public boolean isInit;//是否初始化
    /**
     * Stays -1 unless onInit reports a non-zero code, so errors raised before initialisation
     * finishes carry -1.
     */
    public int initErrorCode = -1;//初始化错误码
    public Config config;//参数配置
    /**
     * Millisecond timestamp taken at each startAsr and copied into every AsrResult, so all results
     * of one session share an id.
     */
    public long asrId;//标识id
    public AsrCallback mAsrCallback;

    public final byte[] buffer = new byte[BUFFER_SIZE];
    /**
     * Count of valid bytes at the front of buffer; every flush and every startAsr reset it to 0.
     */
    public int index = 0;
    /**
     * Built as a LinkedHashMap, so onResult joins segments in the order their sn first arrived; a
     * repeated sn replaces its text but keeps its place.
     */
    public final HashMap<String, String> mIatResults = new LinkedHashMap<>();


    @Override
    public void init() {
        isInit = false;
        if (null==SpeechUtility.getUtility()){
            // The app id is read by CommonUtil.getMetaData under the key "IFLYKEY_APP_ID_KEY" and
            // passed as "appid=<value>".
            String appid = CommonUtil.getMetaData(CommonUtil.getContext(), "IFLYKEY_APP_ID_KEY");
            SpeechUtility.createUtility(CommonUtil.getContext(), "appid="+appid);
        }
        Debug.e(tag, "before createRecognizer  SpeechRecognizer is null : " + (SpeechRecognizer.getRecognizer() == null));
        // createRecognizer returns before onInit runs, and calls made in that gap are rejected by
        // handleIfNotInit.
        SpeechRecognizer.createRecognizer(CommonUtil.getContext(), new InitListener() {
            @Override
            public void onInit(int i) {
                if (i != 0) {
                    isInit = false;
                    initErrorCode = i;
                    Debug.e(tag, "createRecognizer failed: " + i);
                } else {
                    Debug.e(tag, "createRecognizer success: " + i);
                    // A config given to setParams before initialisation finished is kept and
                    // applied now; otherwise the defaults are used.
                    if (config == null) {
                        setParams(IFlyConfig.createDefaultConfig());
                    } else {
                        setParams(config);
                    }
                    isInit = true;
                }
            }
        });
    }

    public boolean isInit() {
        return isInit;
    }

    @Override
    public void release() {
        // Without a successful init only the flag is cleared and the recognizer is not touched.
        if (isInit()) {
            SpeechRecognizer.getRecognizer().stopListening();
            SpeechRecognizer.getRecognizer().cancel();
            SpeechRecognizer.getRecognizer().destroy();
        }
        isInit = false;
    }

    @Override
    public void setAsrCallback(AsrCallback callback) {
        mAsrCallback = callback;
    }

    @Override
    public void startAsr(String source) {
        if (!handleIfNotInit()) return;
        // Drops any bytes and partial results still held from the previous session.
        index = 0;
        mIatResults.clear();
        asrId = new Date().getTime();
        // A null or empty source sets audio_source "1"; "stream", in any case, sets "-1"; any
        // other value sets "-2" and is passed on as asr_source_path.
        if (!TextUtils.isEmpty(source)) {
            //离线
            if (source.equalsIgnoreCase("stream")) {
                SpeechRecognizer.getRecognizer().setParameter("audio_source", "-1");
            } else {
                SpeechRecognizer.getRecognizer().setParameter("audio_source", "-2");
                SpeechRecognizer.getRecognizer().setParameter("asr_source_path", source);
            }
            SpeechRecognizer.getRecognizer().startListening(asrListener);
        } else {
            //在线
            SpeechRecognizer.getRecognizer().setParameter("audio_source", "1");
            SpeechRecognizer.getRecognizer().startListening(asrListener);
        }
    }

    @Override
    public void writeAudioData(byte[] datas) {
        // Without an engine there is no recogniser to write to; starting already reported the error.
        if (!isInit) return;
        // Example: with 1500 bytes held, 600 more give 2100 > 2048, so a new 2100-byte array
        // holding both is written at once.
        if (index + datas.length > BUFFER_SIZE) {
            byte[] results = new byte[index + datas.length];
            System.arraycopy(buffer, 0, results, 0, index);
            System.arraycopy(datas, 0, results, index, datas.length);
            writeAudioToAsr(results);
        } else if (index + datas.length == BUFFER_SIZE) {
            System.arraycopy(datas, 0, buffer, index, datas.length);
            writeAudioToAsr(buffer);
        } else {
            // Example: with 1000 bytes held, 600 more are appended, index becomes 1600, and
            // nothing is written yet.
            System.arraycopy(datas, 0, buffer, index, datas.length);
            index += datas.length;
        }
    }

    private void writeAudioToAsr(byte[] datas) {
        // Resetting index here means every flush, whichever branch called it, empties the buffer.
        index = 0;
        Debug.i(tag, "----------------writeAudioToAsr------------" + datas.length);
        SpeechRecognizer.getRecognizer().writeAudio(datas, 0, datas.length);
    }

    @Override
    public void stopAsr() {
        if (!handleIfNotInit()) return;
        SpeechRecognizer.getRecognizer().stopListening();
    }

    @Override
    public void cancelAsr() {
        if (!handleIfNotInit()) return;
        SpeechRecognizer.getRecognizer().cancel();
        if (mAsrCallback != null) mAsrCallback.onCancelOfAsr();
    }

    /**
     * Reports initErrorCode to the callback, if one is set, and returns false; every caller then
     * returns without touching the recognizer.
     */
    private boolean handleIfNotInit() {
        if (!isInit) {
            if (mAsrCallback != null) {
                mAsrCallback.onError(initErrorCode, "引擎初始化失败");
            }
            return false;
        }
        return true;
    }

    @Override
    public Config getParams() {
        return config;
    }

    @Override
    public void setParams(Config config) {
        // A null config is ignored and the previous one stays in place.
        if (config == null) return;
        this.config = config;
        // Until the recognizer exists the config is only kept; onInit applies it.
        if (SpeechRecognizer.getRecognizer() == null) return;
        Map<String, Object> inCfgMap = config.getParams();
        // Clears the recognizer's earlier parameters so values missing from this config are not
        // carried over.
        SpeechRecognizer.getRecognizer().setParameter("params", null);
        config.setParam("cloud_grammar", null);
        config.setParam("local_grammar", null);
        config.setParam("subject", null);
        // 设置超时
        String timeout = (String) inCfgMap.get("timeout");
        // Only digit strings pass: "5000" is applied, while "5s" or "-1" is skipped because
        // isDigitsOnly rejects '-' and letters.
        if (!TextUtils.isEmpty(timeout) && TextUtils.isDigitsOnly(timeout))
            SpeechRecognizer.getRecognizer().setParameter("timeout", timeout);
        // 设置音频语音超时
        timeout = (String) inCfgMap.get("speech_timeout");
        if (!TextUtils.isEmpty(timeout) && TextUtils.isDigitsOnly(timeout))
            SpeechRecognizer.getRecognizer().setParameter("speech_timeout", timeout);
        // 设置语言
        String lang = (String) inCfgMap.get("language");
        if (!TextUtils.isEmpty(lang))
            SpeechRecognizer.getRecognizer().setParameter("language", lang);
        // 设置语音识别类型
        lang = (String) inCfgMap.get("domain");
        if (!TextUtils.isEmpty(lang))
            SpeechRecognizer.getRecognizer().setParameter("domain", lang);
        // 自定义语音输入类型
        timeout = (String) inCfgMap.get("audio_source");
        if (!TextUtils.isEmpty(timeout) && TextUtils.isDigitsOnly(timeout))
            SpeechRecognizer.getRecognizer().setParameter("audio_source", timeout);
        // 开启蓝牙SCO模式
        String bluetooth = (String) inCfgMap.get("bluetooth");
        // Only "0" or "1" is accepted for bluetooth; any other value is skipped.
        if (bluetooth != null && !TextUtils.isEmpty(bluetooth) && (bluetooth.equals("0") || bluetooth.equals("1"))) {
            SpeechRecognizer.getRecognizer().setParameter("bluetooth", bluetooth);
        }
        // 设置静音超时时间
        bluetooth = (String) inCfgMap.get("vad_bos");
        if (bluetooth != null && !TextUtils.isEmpty(bluetooth) && TextUtils.isDigitsOnly(bluetooth)) {
            // A digit string beyond int range, such as "99999999999", makes Integer.valueOf throw
            // NumberFormatException.
            int vadBos = Integer.valueOf(bluetooth);
            // vad_bos is applied only from 1000 to 99999, so "500" is dropped here, although the
            // same value passes the vad_eos check from 0.
            if (vadBos >= 1000 && vadBos < 100000)
                SpeechRecognizer.getRecognizer().setParameter("vad_bos", bluetooth);
        }
        // 设置音频后端点
        bluetooth = (String) inCfgMap.get("vad_eos");
        if (bluetooth != null && !TextUtils.isEmpty(bluetooth) && TextUtils.isDigitsOnly(bluetooth)) {
            int vadEos = Integer.valueOf(bluetooth);
            if (vadEos >= 0 && vadEos < 100000)
                SpeechRecognizer.getRecognizer().setParameter("vad_eos", bluetooth);
        }
        // vad_enable is passed without any check, even when the key is absent from the map.
        SpeechRecognizer.getRecognizer().setParameter("vad_enable", (String) inCfgMap.get("vad_enable"));
        // 音频采样率 可选值：8000,16000
        bluetooth = (String) inCfgMap.get("sample_rate");
        if (bluetooth != null && !TextUtils.isEmpty(bluetooth) && TextUtils.isDigitsOnly(bluetooth)) {
            int rate = Integer.valueOf(bluetooth);
            // Of the sample rates, only 8000 and 16000 are applied.
            if (rate == 8000 || rate == 16000)
                SpeechRecognizer.getRecognizer().setParameter("sample_rate", bluetooth);
        }
        // 开启标点符号添加功能
        SpeechRecognizer.getRecognizer().setParameter("asr_ptt", (String) inCfgMap.get("asr_ptt"));
        // 设置听写结果格式
        lang = (String) inCfgMap.get("result_type");
        if (!TextUtils.isEmpty(lang))
            SpeechRecognizer.getRecognizer().setParameter("result_type", lang);
        // 设置识别引擎
        lang = (String) inCfgMap.get("engine_type");
        if (!TextUtils.isEmpty(lang))
            SpeechRecognizer.getRecognizer().setParameter("engine_type", lang);
        // 设置本地识别资源
        lang = (String) inCfgMap.get("asr_res_path");
        if (!TextUtils.isEmpty(lang))
            SpeechRecognizer.getRecognizer().setParameter("asr_res_path", lang);
        // The remaining keys are passed through unchecked.
        SpeechRecognizer.getRecognizer().setParameter("engine_start", (String) inCfgMap.get("engine_start"));
        SpeechRecognizer.getRecognizer().setParameter("asr_sch", (String) inCfgMap.get("asr_sch"));
        SpeechRecognizer.getRecognizer().setParameter("translang", (String) inCfgMap.get("translang"));//目标语言
        SpeechRecognizer.getRecognizer().setParameter("addcap", (String) inCfgMap.get("addcap"));
        SpeechRecognizer.getRecognizer().setParameter("trssrc", (String) inCfgMap.get("trssrc"));
        SpeechRecognizer.getRecognizer().setParameter("dvc_info", (String) inCfgMap.get("dvc_info"));
    }

    public final RecognizerListener asrListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            if (mAsrCallback != null) mAsrCallback.onVolumeChanged(i, bytes);
        }

        @Override
        public void onBeginOfSpeech() {
            if (mAsrCallback != null) mAsrCallback.onBeginOfAsr();
        }

        @Override
        public void onEndOfSpeech() {
            Debug.e(tag, "-------------------onEndOfSpeech-----------------");
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean b) {
            String result = recognizerResult.getResultString();
            // IFlyJsonParser turns the raw JSON of one segment into its text.
            String word = IFlyJsonParser.parseIatResult(result);
            String sn = null;
            // 读取json结果中的sn字段
            try {
                JSONObject resultJson = new JSONObject(recognizerResult.getResultString());
                // optString yields "" when sn is missing; if parsing fails, sn stays null and the
                // segment is stored under the null key.
                sn = resultJson.optString("sn");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mIatResults.put(sn, word);
            Debug.e(tag, "isLast=" + b + "\t" + result);
            StringBuilder sb = new StringBuilder();
            // The full text is rebuilt from every stored segment on each call, e.g. sn 1 "hello"
            // and sn 2 " world" give "hello world".
            for (String key : mIatResults.keySet()) {
                sb.append(mIatResults.get(key));
            }
            String text = sb.toString();
            Debug.e(tag, text);
            // On the last segment the callback gets onEndOfAsr, then the plain text, then an
            // AsrResult marked last; earlier segments only produce an AsrResult with last false.
            if (b) {
                if (mAsrCallback != null) mAsrCallback.onEndOfAsr();
                if (mAsrCallback != null) mAsrCallback.onResult(text);
                if (mAsrCallback != null) {
                    AsrResult asrResult = new AsrResult();
                    asrResult.setId(asrId);
                    asrResult.setAsrText(text);
                    asrResult.setLast(true);
                    mAsrCallback.onResult(asrResult);
                }
            } else if (mAsrCallback != null) {
                AsrResult asrResult = new AsrResult();
                asrResult.setId(asrId);
                asrResult.setAsrText(text);
                asrResult.setLast(false);
                mAsrCallback.onResult(asrResult);
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            Debug.e(tag, "-------------------onError-----------------" + speechError.getErrorDescription());
            if (mAsrCallback != null) {
                // Engine codes 10118, 11606 and 11604 are reported as code 1007 with CodeUtil's
                // text; every other code is forwarded with the engine's own description.
                if (speechError.getErrorCode() == 10118 || speechError.getErrorCode() == 11606 || speechError.getErrorCode() == 11604) {
                    mAsrCallback.onError(1007, CodeUtil.translateCode(1007));
                } else {
                    mAsrCallback.onError(speechError.getErrorCode(), speechError.getErrorDescription());
                }
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
        }
    };
}
