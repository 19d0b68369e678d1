/*
 * Sends a recorded audio file to the Turing speech chat endpoint as a multipart POST and reports
 * the outcome to an IRecogListener on the main thread. Callers set parameters, uid and listener
 * before start, because start calls the listener at once and warpParams reads parameters. The HTTP
 * callback parses the JSON reply and stores any returned token on the Parameters. It then sorts
 * the reply with AIWifiCode.isError and passes a result or an error to postResult or postError,
 * which deliver it through one shared Action on the main handler. audioPath, recording and headers
 * are static, so all instances share them.
 */
package com.jieli.JLTuringAi.wifi.asr;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.jieli.JLTuringAi.Parameters;
import com.jieli.component.utils.PreferencesHelper;
import com.jieli.jlAI.http.HttpManager;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;
import com.jieli.jlAI.util.JL_AiHandlerManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 对接图灵AiWifi在线的识别功能
 */

public class TuringRecognizer {

    public IRecogListener listener;
    public Call call;
    public Parameters parameters;
    /**
     * One Runnable is reused for every post. release removes it from the main handler, which drops
     * any result or error not yet delivered.
     */
    public Action action = new Action();
    /**
     * Static, so a later start on any instance replaces the file the next request uploads.
     */
    public static String audioPath = "";
    public HttpManager httpManager = HttpManager.getInstance(null);
    public String uid;
    public static boolean recording = false;
    public static Map<String, String> headers;

    @SuppressLint("HardwareIds")
    public TuringRecognizer() {
    }

    public void cancel() {
        Debug.i("TuringRecognizer", "取消识别");
        // Nulling the call makes a second cancel or stop do nothing. The cancelled call's
        // callbacks return early on isCanceled.
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    public Map<String, String> getHeaders() {
        // Built once on first use and shared by every instance through the static field.
        if (headers == null) {
            headers = new HashMap<>();
            headers.put("Content-Type", "multipart/form-data");
            headers.put("Accept", "*/*");
            headers.put("Accept-Encoding", "gzip, deflate");
            headers.put("Accept-Language", "zh-CN");
            headers.put("Cache-Control", "no-cache");
        }
        return headers;
    }

    public void release() {
        cancel();
        if (recording) recording = false;
        JL_AiHandlerManager.getInstance().getMainHandler().removeCallbacks(action);
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
        // Seeds the token from the saved preference, or empty when none is saved, and replaces
        // whatever token the passed Parameters held.
        this.parameters.setToken(PreferencesHelper.getSharedPreferences(CommonUtil.getContext()).getString("turing_token_asr", ""));
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setiRecogListener(IRecogListener iRecogListener) {
        listener = iRecogListener;
    }

    public void start(String savePath) {
        // The listener is called before the request is built, so a null listener throws here.
        listener.onAsrOnlineNluBegin();
        audioPath = savePath;
        call = httpManager.doPost("http://smartdevice.ai.tuling123.com/speech/chat", warpParams(), getHeaders(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Debug.i("TuringRecognizer", "http request fail: \n" + e.getMessage());
                // A cancelled request is dropped silently. Other failures become error 60979 with
                // the exception text.
                if (call.isCanceled()) return;
                if (!call.isExecuted()) call.cancel();
                notifyError(TuringRecognizer.this, 60979, e == null ? "" : e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Replies are ignored when the call was cancelled, no listener is set, or the body
                // is null.
                if (!call.isCanceled() && getListener(TuringRecognizer.this) != null && response.body() != null) {
                    try {
                        String res = response.body().string();
                        if (!TextUtils.isEmpty(res)) {
                            Debug.i("TuringRecognizer", "http response json: \n" + res);
                        }
                        JSONObject jsonObject = new JSONObject(res);
                        // Looks for the key in the raw text before reading it, so a reply without
                        // a token keeps the current one.
                        if (res.contains("\"token\":")) {
                            getParameters(TuringRecognizer.this).setToken(jsonObject.getString("token"));
                        }
                        // A reply with no code key produces neither a result nor an error
                        // callback.
                        if (res.contains("\"code\":")) {
                            int code = jsonObject.getInt("code");
                            // An invalid-token reply clears the token, so the next warpParams
                            // sends an empty one. The reply is still reported as an error, since
                            // 40007 is a failure code.
                            if (code == AIWifiCode.TOKEN_INVALID.getCode()) {
                                getParameters(TuringRecognizer.this).setToken("");
                            }
                            if (AIWifiCode.isError(code)) {
                                notifyError(TuringRecognizer.this, 60979, res.contains("\"err\":") ? jsonObject.getString("err") : "未知错误");
                            } else {
                                notifyResult(TuringRecognizer.this, res);
                            }
                        }

                    } catch (Exception e) {
                        // Malformed JSON, or a missing field read with getString or getInt, ends
                        // here as error 60982.
                        notifyError(TuringRecognizer.this, 60982, e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void stop() {
        Debug.i("TuringRecognizer", "停止录音");
        cancel();
    }

    public Map<String, Object> warpParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("speech", new File(getPath()));
        Map<String, Object> param = new HashMap<>();
        param.put("ak", "YOUR_TURING_API_KEY");
        param.put("uid", uid);
        param.put("token", parameters.getToken());
        param.put("asr", parameters.getAsr());
        param.put("tts", parameters.getTts());
        param.put("flag", 3);
        param.put("encode", parameters.getEncode());
        param.put("type", parameters.getType());
        param.put("speed", parameters.getSpeed());
        param.put("tone", parameters.getTone());
        param.put("pitch", parameters.getPitch());
        // All request settings are serialised into one JSON string under the parameters form
        // field, next to the speech file field.
        map.put("parameters", (new JSONObject(param)).toString());
        return map;
    }

    public static IRecogListener getListener(TuringRecognizer recognizer) {
        return recognizer.listener;
    }

    public static void notifyResult(TuringRecognizer recognizer, String result) {
        recognizer.postResult(result);
    }

    public static void notifyError(TuringRecognizer recognizer, int code, String desc) {
        recognizer.postError(code, desc);
    }

    public static Parameters getParameters(TuringRecognizer recognizer) {
        return recognizer.parameters;
    }

    public final void postResult(final String result) {
        // The Action reads its runnable when it runs, not when it is posted. So the latest
        // setRunnable call decides what each queued run delivers.
        action.setRunnable(new Runnable() {
            @Override
            public void run() {
                getListener(TuringRecognizer.this).onAsrOnlineNluResult(result);
            }
        });
        JL_AiHandlerManager.getInstance().getMainHandler().post(action);
    }

    public final void postError(final int code, final String desc) {
        action.setRunnable(new Runnable() {
            @Override
            public void run() {
                getListener(TuringRecognizer.this).onAsrError(code, desc);
            }
        });
        JL_AiHandlerManager.getInstance().getMainHandler().post(action);
    }

    public static String getPath() {
        return audioPath;
    }

    private class Action implements Runnable {
        public Runnable runnable;

        public void setRunnable(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            // Guards a run that happens before any postResult or postError has set a runnable.
            if (runnable != null) {
                runnable.run();
            }
        }
    }

}
