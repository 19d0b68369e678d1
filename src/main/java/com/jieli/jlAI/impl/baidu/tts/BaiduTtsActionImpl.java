/*
 * Adapts the Baidu SpeechSynthesizer to the TtsAction interface in online mode. init must run
 * first: it reads the credentials from manifest meta-data, authenticates, starts the engine,
 * registers the listener and pushes the config. speak plays text. synthesize only synthesizes, and
 * the listener writes the arriving audio to the given path, opening the file when synthesis starts
 * and closing it when synthesis finishes. The TtsCallback must be set before engine events arrive,
 * because onError, onSpeechStart and onSynthesizeFinish call it without a null check. Speech
 * completion is reported 500 ms late through the main handler.
 */
package com.jieli.jlAI.impl.baidu.tts;

import android.os.Build;
import android.text.TextUtils;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.tts.TtsAction;
import com.jieli.jlAI.interfaces.tts.TtsCallback;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;
import com.jieli.jlAI.util.JL_AiHandlerManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class BaiduTtsActionImpl implements TtsAction {
    public static final String tag = "BaiduTtsActionImpl";
    public Config config;
    public TtsCallback mCallback;
    public SpeechSynthesizer mSpeechSynthesizer;
    public FileOutputStream fos;
    /**
     * Set by synthesize and read once in onSynthesizeStart, which then clears it; only the next
     * synthesis that starts is saved to this path.
     */
    public String savePath;
    /**
     * Kept so that a pending delayed completion can be cancelled by a later finish event or by
     * release.
     */
    public SpeakFinishTask speakFinishTask;
    public final SpeechSynthesizerListener mSpeechSynthesizerListener = new SpeechSynthesizerListener() {

        @Override
        public void onError(String utteranceId, SpeechError speechError) {
            Debug.i(tag, "--------------------onError---------" + speechError.toString() + "\t");
            // On Android P and later, a -14 error whose description mentions the Apache
            // BasicNameValuePair class is dropped and never reaches the callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (!TextUtils.isEmpty(speechError.toString()) && speechError.code == -14 && speechError.description.contains("Lorg/apache/http/message/BasicNameValuePair")) {
                    return;
                }
            }
            mCallback.onSpeakError(utteranceId, speechError.code, getErrorDesc(speechError.code));
        }

        @Override
        public void onSpeechFinish(String s) {
            Debug.i(tag, "--------------------onSpeechFinish---------" + s + "\t");
            // Each finish event cancels the pending completion and posts a new one. If two
            // finishes arrive 200 ms apart, only the second id is reported, 500 ms after it
            // arrives.
            if (speakFinishTask != null) {
                JL_AiHandlerManager.getInstance().getMainHandler().removeCallbacks(speakFinishTask);
            }
            speakFinishTask = new SpeakFinishTask(s);
            JL_AiHandlerManager.getInstance().getMainHandler().postDelayed(speakFinishTask, 500);
        }

        @Override
        public void onSpeechProgressChanged(String s, int i) {

        }

        @Override
        public void onSpeechStart(String s) {
            Debug.i(tag, "--------------------onSpeechStart---------" + s + "\t");
            mCallback.onSpeakBegin(s);
        }

        @Override
        public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {
            Debug.i(tag, "--------------------onSynthesizeDataArrived---------" + s + "\t" + bytes.length + "\t" + i);
            // fos is non-null only between onSynthesizeStart and onSynthesizeFinish of a synthesis
            // that was given a path. A failed write is logged and that chunk is lost.
            if (fos != null) {
                try {
                    fos.write(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onSynthesizeFinish(String s) {
            Debug.i(tag, "--------------------onSynthesizeFinish---------" + s + "\t");
            mCallback.onSynthesizeCompleted(s, "");
            closeSaveStream();
        }

        @Override
        public void onSynthesizeStart(String s) {
            Debug.i(tag, "--------------------onSynthesizeStart---------" + s);
            // Closes any stream left over from an earlier synthesis before opening a new one.
            // FileOutputStream truncates an existing file. If opening fails, fos stays null and
            // the audio is not saved.
            closeSaveStream();
            if (!TextUtils.isEmpty(savePath)) {
                try {
                    fos = new FileOutputStream(savePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Clearing the path stops later syntheses, including those started by speak, from
            // overwriting the file.
            savePath = null;
        }
    };


    @Override
    public Config getParams() {
        return config;
    }

    @Override
    public void init() {
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        // The three values come from the application's manifest meta-data under these keys.
        String secretKey = CommonUtil.getMetaData(CommonUtil.getContext(), "com.baidu.speech.SECRET_KEY");
        String appKey = CommonUtil.getMetaData(CommonUtil.getContext(), "com.baidu.speech.API_KEY");
        String appId = CommonUtil.getMetaData(CommonUtil.getContext(), "com.baidu.speech.APP_ID");
        Debug.i(tag, "appid=" + appId);
        mSpeechSynthesizer.setAppId(appId);
        mSpeechSynthesizer.setApiKey(appKey, secretKey);
        mSpeechSynthesizer.setContext(CommonUtil.getContext());
        mSpeechSynthesizer.auth(TtsMode.ONLINE); // 纯在线合成鉴权
        mSpeechSynthesizer.initTts(TtsMode.ONLINE);
        mSpeechSynthesizer.setSpeechSynthesizerListener(mSpeechSynthesizerListener);
        // setParams called before init only stores the config because the engine is still null, so
        // the stored config is applied here; without one, the default config is used.
        if (config == null) {
            setParams(BaiduTtsConfig.createDefaultConfig());
        } else {
            setParams(config);
        }
    }

    @Override
    public void pauseTts() {
        mSpeechSynthesizer.pause();
    }

    @Override
    public void release() {
        // Cancels a pending completion so that onSpeakCompleted does not fire after the engine is
        // released.
        if (speakFinishTask != null) {
            JL_AiHandlerManager.getInstance().getMainHandler().removeCallbacks(speakFinishTask);
        }
        mSpeechSynthesizer.release();
        closeSaveStream();
    }

    @Override
    public void resumeTts() {
        mSpeechSynthesizer.resume();
    }

    @Override
    public void setParams(Config config) {
        this.config = config;
        if (mSpeechSynthesizer != null) {
            Set<Map.Entry<String, Object>> params = config.getParams().entrySet();
            for (Map.Entry<String, Object> m : params) {
                // Null values are skipped. Every other value is cast to String, so a value of any
                // other type throws ClassCastException.
                if (m.getValue() == null) {
                    continue;
                }
                mSpeechSynthesizer.setParam(m.getKey(), (String) m.getValue());
            }
        }

    }

    @Override
    public void setTtsCallback(TtsCallback callback) {
        mCallback = callback;
    }

    @Override
    public void speak(String text, String utteranceId) {
        // Text shorter than two characters is spoken at speed "2". Longer text restores the
        // configured speed, so a one-character utterance does not change the speed used by later
        // ones.
        if (text.length() < 2) {
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "2");
        } else {
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, (String) getParams().getParam(SpeechSynthesizer.PARAM_SPEED));
        }
        mSpeechSynthesizer.speak(text, utteranceId);
    }

    @Override
    public void stopTts() {

        mSpeechSynthesizer.stop();
    }

    @Override
    public void synthesize(String text, String utteranceId, String filePath) {
        // Only the next onSynthesizeStart reads this path.
        savePath = filePath;
        mSpeechSynthesizer.synthesize(text, utteranceId); // 合成不播放
    }

    private void closeSaveStream() {
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The field is cleared in finally, so a failed close still leaves no stale stream
                // for the next synthesis.
                fos = null;
            }
        }
    }

    /**
     * Maps Baidu SDK error codes to Chinese descriptions for onSpeakError; any code not listed,
     * such as -14, gives an empty string.
     */
    public static String getErrorDesc(int errorCode) {
        String des;
        switch (errorCode) {
            case -500:
                des = "Context被释放或为空";
                break;
            case -600:
                des = "播放器为空";
                break;
            case -405:
                des = "TTS APP ID无效";
                break;
            case -400:
                des = "TTS未初始化";
                break;
            case -406:
                des = "TTS被调用方法参数无效";
                break;
            case -401:
                des = "TTS模式无效";
                break;
            case -404:
                des = "TTS停止失败";
                break;
            case -300:
                des = "合成文本为空";
                break;
            case -301:
                des = "合成文本长度过长";
                break;
            case -302:
                des = "合成文本无法获取GBK字节";
                break;
            case -402:
                des = "TTS合成队列已满";
                break;
            case -403:
                des = "TTS批量合成文本过多";
                break;
            case -10:
                des = "在线引擎合成时异常";
                break;
            case -9:
                des = "在线引擎没有初始化";
                break;
            case -2:
                des = "在线合成请求失败";
                break;
            case -8:
                des = "在线授权token为空";
                break;
            case -4:
                des = "在线授权中断异常";
                break;
            case -5:
                des = "在线授权执行时异常";
                break;
            case -6:
                des = "在线授权时间超时";
                break;
            case -3:
                des = "在线合成停止失败";
                break;
            case -7:
                des = "在线合成返回错误信息";
                break;
            case -1:
                des = "在线引擎授权失败";
                break;
            case -9999:
                des = "未知错误";
                break;
            default:
                des = "";
                break;
        }
        return des;
    }

    /**
     * Runs on the main handler after the 500 ms delay and reports completion for the stored
     * utterance id; unlike the listener methods, it skips the call when no callback is set.
     */
    private class SpeakFinishTask implements Runnable {
        public final String id;

        public SpeakFinishTask(String id) {
            this.id = id;
        }

        @Override
        public void run() {
            if (mCallback != null) {
                mCallback.onSpeakCompleted(id);
            }
        }
    }
}
