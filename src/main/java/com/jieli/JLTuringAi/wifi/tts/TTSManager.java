/*
 * Turns text into speech by posting it to the Turing TTS HTTP endpoint, downloading the audio at
 * the first returned URL and handing the bytes to an AudioPlayer. setParameters must run before
 * speak, because the request builder reads the voice settings and the token from parameters. speak
 * does its network work on the shared ThreadPool, and results reach TtsCallback through the main
 * handler. The token in each response is written back into parameters for the next request. The
 * wasPlaying flag ties stop to whether the next playback reports completion.
 */
package com.jieli.JLTuringAi.wifi.tts;

import com.google.gson.GsonBuilder;
import com.jieli.JLTuringAi.Parameters;
import com.jieli.JLTuringAi.utils.AudioPlayer;
import com.jieli.component.utils.PreferencesHelper;
import com.jieli.JLTuringAi.utils.ThreadPool;
import com.jieli.JLTuringAi.wifi.json.TTSBean;
import com.jieli.jlAI.http.HttpManager;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.JL_AiHandlerManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class TTSManager {

    public String tag = TTSManager.class.getSimpleName();
    public AudioPlayer audioPlayer;
    public TtsCallback callback;
    public Parameters parameters;
    public String uid;
    public HttpManager httpManager = HttpManager.getInstance(null);
    /**
     * stop sets this to whether audio was playing at that moment; downloadAndPlay reads it to skip
     * one completion callback and then clears it.
     */
    public boolean wasPlaying;


    public TTSManager() {
        initPlayer();
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Builds a map with the single key parameters, whose values are all strings; the numeric
     * settings are turned into text by string concatenation.
     */
    public final Map<String, Object> buildRequestParams(String text) {
        Map<String, Object> bodyMap = new HashMap<>();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("ak", "YOUR_TURING_API_KEY");
        parameters.put("uid", uid);
        parameters.put("token", this.parameters.getToken());
        parameters.put("text", text);
        parameters.put("tts", this.parameters.getTts() + "");
        parameters.put("speed", this.parameters.getSpeed() + "");
        parameters.put("pitch", this.parameters.getPitch() + "");
        int lan = this.parameters.getTts_lan();
        //自动模式下，文本含英文字母时切换语言类型为1
        if (lan == 0) {
            Matcher matcher = Pattern.compile(".*[a-zA-Z].*").matcher(text);
            if (matcher.find()) {
                lan = 1;
            }
        }
        parameters.put("tts_lan", lan + "");
        parameters.put("tone", this.parameters.getTone() + "");
        parameters.put("volume", this.parameters.getVolume() + "");
        bodyMap.put("parameters", parameters);
        return bodyMap;
    }

    public void pause() {
        audioPlayer.pausePlay();
    }

    /**
     * The token is read from the preference key turing_token_tts, with an empty default when none
     * was saved. The object is kept by reference, so later changes to it affect the next requests.
     */
    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
        this.parameters.setToken(PreferencesHelper
                .getSharedPreferences(CommonUtil.getContext())
                .getString("turing_token_tts", ""));
    }

    public void setTtsCallback(TtsCallback callback) {
        this.callback = callback;
    }

    public void speak(String text, String id) {
        if (text == null) {  //文本为空时直接回调错误
            dispatchSpeakError(id, -1, "不能播放空内容");
            return;
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = postTtsRequest(text.trim());
                    TTSBean bean = parseTtsResponse(response);
                    // The returned token replaces the stored one before the code is checked, so an
                    // error response updates it too.
                    parameters.setToken(bean.getToken());
                    if (bean.getCode() == 200) {        //成功时发送播放
                        bean.setId(id);
                        downloadAndPlay(bean);
                    } else {            //200以外则回调错误
                        dispatchSpeakError(id, bean.getCode(), bean.getErr());
                    }
                } catch (Exception e) {
                    // Failures in the request, parsing, download and playback all end here and are
                    // reported with code -1 and the exception message.
                    e.printStackTrace();
                    dispatchSpeakError(id, -1, e.getMessage());
                }
            }
        });
    }

    /**
     * Blocks until the server answers, so it has to run off the main thread; the nested parameters
     * map becomes a nested JSON object.
     */
    public final Response postTtsRequest(String text) throws IOException {
        String rawJson = new JSONObject(buildRequestParams(text)).toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), rawJson);
        Request request = new Request.Builder()
                .post(body)
                .url("http://smartdevice.ai.tuling123.com/speech/v2/tts")
                .build();
        return httpManager.getOkHttpClient().newCall(request).execute();
    }

    public void stop() {
        wasPlaying = audioPlayer.isPlay();
        audioPlayer.stopPlay();
    }

    public final void initPlayer() {
        audioPlayer = new AudioPlayer();
        audioPlayer.createAudioPlayer();
    }


    public final TTSBean parseTtsResponse(Response response) throws IOException {
        if (response == null)
            return null;
        String jsonStr = response.body().string();
        return new GsonBuilder().create().fromJson(jsonStr, TTSBean.class);
    }

    public final void downloadAndPlay(final TTSBean bean) throws IOException {
        if (bean == null) return;
        // onSpeakBegin is posted before the download starts. Only the first URL is fetched, and
        // its whole body is loaded into memory before playback.
        dispatchSpeakBegin(bean.getId());
        Request request = new Request
                .Builder()
                .get()
                .url(bean.getUrl().get(0))
                .addHeader("Connection", "close")
                .build();
        byte[] raw = httpManager.getOkHttpClient().newCall(request).execute().body().bytes();
        audioPlayer.startPlay(raw);
        // Example: if stop() ran while audio was playing, wasPlaying is true, so this call posts
        // no completion and then resets the flag, and the following call reports normally.
        if (!wasPlaying)
            dispatchSpeakCompleted(bean);
        wasPlaying = false;
    }

    public final void dispatchSpeakError(final String id, final int errCode, final String errMsg) {
        // Posting to the main handler makes the callback run on the main thread. callback is read
        // only when the runnable executes, so a callback cleared in between receives nothing.
        JL_AiHandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onSpeakError(id, errCode, errMsg);
            }
        });
    }

    public final void dispatchSpeakBegin(final String id) {
        JL_AiHandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onSpeakBegin(id);
            }
        });
    }

    public final void dispatchSpeakCompleted(final TTSBean bean) {
        JL_AiHandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onSpeakCompleted(bean.getId());
            }
        });
    }
}
