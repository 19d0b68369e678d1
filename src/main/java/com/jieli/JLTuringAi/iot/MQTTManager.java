/*
 * Connects a device to a cloud IoT messaging service and relays its events to registered
 * callbacks. The sequence is a form POST that binds the device, then TuringMQTTManager init, then
 * its connect. Each step advances only from the previous step's success listener, and every
 * failure ends in notifyConnectFailed. Once connected, incoming messages are parsed for music
 * commands, and track and play-state changes are reported over JSON HTTP POSTs. All callback
 * notifications are posted to the main handler because the HTTP and MQTT listeners may run on
 * other threads.
 */
package com.jieli.JLTuringAi.iot;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jieli.JLTuringAi.iot.bean.Topic;
import com.jieli.JLTuringAi.iot.interfaces.MQTTConnectListener;
import com.jieli.JLTuringAi.iot.interfaces.MQTTInitListener;
import com.jieli.JLTuringAi.iot.interfaces.MQTTReceiverListener;
import com.jieli.JLTuringAi.iot.json.DeviceBindResult;
import com.jieli.JLTuringAi.SpeechAiManager;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.http.util.CustomHostnameVerifier;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;
import com.jieli.jlAI.util.JL_AiHandlerManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class MQTTManager {

    private static final String TAG = "MQTTManager";

    /**
     * Sent as a credential in the bind request, the MQTT init and connect calls, the home page
     * query string and every status request.
     */
    public String apiKey = "YOUR_API_KEY";
    /**
     * Set through setUid and cleared by disconnected; an empty value makes getHomePage return an
     * empty string.
     */
    public String uid = "";
    public String deviceId = "";
    public SpeechAiManager speechAiManager;
    public OkHttpClient httpClient;
    /**
     * Iterated on the main handler by every notify method, so changing it from another thread
     * while a notification runs risks a ConcurrentModificationException.
     */
    public List<MQTTCallbcak> callbacks = new ArrayList<>();

    /**
     * Second stage of the connect chain: success moves on to the MQTT connect, and failure is
     * reported like any other connect failure.
     */
    public MQTTInitListener initListener = new MQTTInitListener() {
        @Override
        public void onFailed(int i, String s) {
            notifyConnectFailed(i, s);
            Debug.e(TAG, "MQTTInitListener----------onFailed--" + s);
        }

        @Override
        public void onSccess(Topic topic) {
            Debug.e(TAG, "MQTTInitListener----------successed");
            TuringMQTTManager.getInstance().connect(topic, apiKey, "YOUR_SECRET", connectListener);
        }
    };

    /**
     * Final stage of the chain; success registers the receive listener and tells callbacks the
     * home page.
     */
    public MQTTConnectListener connectListener = new MQTTConnectListener() {
        @Override
        public void onFailed(int i, String s) {
            notifyConnectFailed(i, s);
            Debug.e(TAG, "mMqttConnectListener----------onFaile--" + s);
        }

        @Override
        public void onSuccess() {
            notifyConnectSuccess();
        }
    };

    /**
     * Every raw message is forwarded before parsing, so callbacks see it even when it is not a
     * music command.
     */
    public MQTTReceiverListener receiverListener = new MQTTReceiverListener() {
        @Override
        public void onReceive(String msg) {
            notifyMqttReceive(msg);
            Debug.e(TAG, "mMqttReceiverListener----------onReceive--" + msg);
            try {
                JSONObject jsonObject = new JSONObject(msg);
                // getInt and getJSONObject throw when a key is missing; the catch below swallows
                // this, so malformed messages simply produce no music notification.
                int type = jsonObject.getInt("type");
                jsonObject = jsonObject.getJSONObject("message");
                // Only type 1 carries music, and operate 1 means play; any other operate value is
                // reported as not playing.
                if (type == 1) {
                    JL_Music music = new JL_Music();
                    music.setId(jsonObject.getInt("mediaId"));
                    music.setTitle(jsonObject.getString("arg"));
                    music.setUrl(jsonObject.getString("url"));
                    int operate = jsonObject.getInt("operate");
                    notifyMusicInfoChange(music, operate == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    public String deviceName = "";
    public String imageUrl = "";

    /**
     * CommonUtil must already hold a context, because bindDevice later passes it to the MQTT init;
     * otherwise construction fails immediately.
     */
    public MQTTManager(SpeechAiManager aiSpeechManager) {
        if (CommonUtil.getContext() == null)
            throw new RuntimeException("请先将SpeechAiManager初始化");
        speechAiManager = aiSpeechManager;
        // Connection failures are not retried, and each connect, read and write waits at most 60
        // seconds.
        httpClient = new OkHttpClient.Builder()
                .hostnameVerifier(new CustomHostnameVerifier())
                .retryOnConnectionFailure(false)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Returns true as soon as the bind request is queued, not once a connection exists; the
     * outcome arrives later through the callbacks.
     */
    public boolean connect() {
        if (!speechAiManager.isInit() || TuringMQTTManager.getInstance().isConnected())
            return false;
        bindDevice();
        return true;
    }

    /**
     * Clearing uid makes getHomePage return an empty string, but deviceId keeps the old value.
     */
    public void disconnected() {
        uid = "";
        if (TuringMQTTManager.getInstance().isConnected()) {
            TuringMQTTManager.getInstance().disconnected();
        } else {
            Log.e(TAG, "TuringMQTTManager.getInstance().isConnected ==false");
        }
    }

    public String getHomePage() {
        return TextUtils.isEmpty(uid) ? "" : "http://iot-ai.tuling123.com/jump/app/source?apiKey=" + apiKey + "&uid=" + uid + "&client=android";
    }

    public boolean isConnected() {
        return TuringMQTTManager.getInstance().isConnected();
    }



    public boolean playNext() {
        Log.d(TAG, "MQTT-----------播放下一曲");
        return switchTrack(true);
    }

    /**
     * Returns false without sending anything when not connected; true only means the status POST
     * was queued.
     */
    public boolean playOrPause(long mediaId, String title, boolean isPlay) {
        Debug.e(TAG, "MQTT-----------播放\tid:" + mediaId + "\ttitle:" + title + "\t isplay=" + isPlay);
        if (!isConnected())
            return false;
        // Status type 1 carries play state, with play set to 1 for playing and 2 for paused;
        // mediaId and title are added only when positive and non-empty.
        Map<String, Object> params = buildStatusParams(1);
        Map<String, Object> status = new HashMap<>();
        status.put("play", isPlay ? 1 : 2);
        if (mediaId > 0)
            status.put("mediaId", mediaId);
        if (!TextUtils.isEmpty(title))
            status.put("title", title);
        params.put("status", status);
        postJson("http://iot-ai.tuling123.com/iot/status/notify", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Debug.e(TAG, "play----" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                Debug.e(TAG, "play----" + s);
            }
        });
        return true;
    }

    public boolean playPrev() {
        Log.d(TAG, "MQTT-----------播放上一曲");
        return switchTrack(false);
    }

    /**
     * Ignores a callback that is already registered, so it is never notified twice.
     */
    public void registerMQTTCallbcak(MQTTCallbcak callbcak) {
        if (!callbacks.contains(callbcak))
            callbacks.add(callbcak);
    }

    /**
     * Empty input is ignored so an existing uid is not wiped; the same value also becomes
     * deviceId, which is the ID sent in bind, init and status requests.
     */
    public void setUid(String uid) {
        if (TextUtils.isEmpty(uid)) return;
        this.uid = uid;
        deviceId = uid;
    }

    public void unregisterMQTTCallbcak(MQTTCallbcak callbcak) {
        if (callbacks.contains(callbcak))
            callbacks.remove(callbcak);
    }

    public final void notifyMqttReceive(final String msg) {
        JL_AiHandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (MQTTCallbcak callbcak : callbacks) {
                    callbcak.onMQTTReceive(msg);
                }
            }
        });
    }

    public final void notifyMusicInfoChange(final JL_Music music, final boolean isplay) {
        JL_AiHandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (MQTTCallbcak callbcak : callbacks) {
                    callbcak.onMusicInfoChange(music, isplay);
                }
            }
        });
    }

    public final void notifyConnectSuccess() {
        TuringMQTTManager.getInstance().registerReceiveListener(receiverListener);
        JL_AiHandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (MQTTCallbcak callbcak : callbacks) {
                    callbcak.onMQTTConnectSuccessed(MQTTManager.this.getHomePage());
                }
            }
        });
    }

    /**
     * Suppressed while connected, so a late failure from an earlier stage cannot report failure
     * after a successful connect.
     */
    public final void notifyConnectFailed(final int code, final String msg) {
        if (isConnected()) return;
        JL_AiHandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (MQTTCallbcak callbcak : callbacks) {
                    callbcak.onMQTTConnectFailed(code, msg);
                }
            }
        });
    }

    /**
     * Binding must succeed before the MQTT init is attempted; uid, deviceId, name and imageUrl are
     * sent as they currently stand.
     */
    public final void bindDevice() {
        Map<String, String> params = new HashMap<>();
        params.put("apiKey", apiKey);
        params.put("uid", uid);
        params.put("deviceId", deviceId);
        params.put("name", deviceName);
        params.put("imageUrl", imageUrl);
        postForm("http://iot-ai.tuling123.com/app-author/bind", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyConnectFailed(-1, e != null ? e.getMessage() : "bind failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A missing body ends here without notifying anyone, so callbacks get neither
                // success nor failure.
                if (response.body() == null) return;
                // Non-200 responses are closed and rerouted through onFailure so callbacks receive
                // a failure with code -1.
                if (response.code() != 200) {
                    response.close();
                    onFailure(call, new IOException("加载失败"));
                } else {
                    DeviceBindResult bindResult;
                    try {
                        bindResult = parseBindResult(response.body().string());
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    if (bindResult == null)
                        onFailure(call, new IOException("加载失败"));
                    else {
                        // Result codes 0 and 41009 both let the chain continue to init; any other
                        // code fails with the service's description.
                        if (bindResult.getCode() != 0 && bindResult.getCode() != 41009) {
                            onFailure(call, new IOException(bindResult.getDesc()));
                        } else {
                            TuringMQTTManager.getInstance().init(CommonUtil.getContext(), apiKey, deviceId, initListener);
                        }
                    }
                }
            }
        });
    }

    /**
     * Values go through org.json's JSONObject, so nested maps such as the status map become nested
     * JSON objects.
     */
    public final void postJson(String url, Map<String, Object> params, Callback callback) {
        JSONObject jsonObject = new JSONObject(params);
        String jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        postRequest(url, body, callback);
    }

    /**
     * A null params map produces an empty form body.
     */
    public final void postForm(String url, Map<String, String> params, Callback callback) {

        FormBody.Builder builder = new FormBody.Builder();
        builder.build();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        postRequest(url, builder.build(), callback);
    }

    /**
     * The request is enqueued asynchronously, so the callback runs on an OkHttp worker thread
     * rather than the caller's thread.
     */
    public final void postRequest(String url, RequestBody body, Callback callback) {
        Request.Builder builder = new Request.Builder();
        Request request = builder.post(body).url(url).build();
        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Returns null when Gson cannot parse the body, which bindDevice treats as a load failure.
     */
    public final DeviceBindResult parseBindResult(String body) {
        Gson gson = new GsonBuilder().create();
        try {
            DeviceBindResult bindResult = gson.fromJson(body, DeviceBindResult.class);
            Debug.e(TAG, String.valueOf(bindResult));
            return bindResult;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null unless desc is exactly "success" and the payload has id, name and url; a
     * missing key throws and is caught.
     */
    public final JL_Music parseMusic(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            String desc = jsonObject.getString("desc");
            if (desc == null || !desc.equals("success")) {
                return null;
            }
            jsonObject = jsonObject.getJSONObject("payload");
            JL_Music music = new JL_Music();
            music.setId(jsonObject.getInt("id"));
            music.setTitle(jsonObject.getString("name"));
            music.setUrl(jsonObject.getString("url"));
            return music;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base map for status requests; callers add their own fields such as status before posting.
     */
    public final Map<String, Object> buildStatusParams(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("apiKey", apiKey);
        params.put("deviceId", deviceId);
        params.put("type", type);
        return params;
    }

    /**
     * Returns false when not connected; otherwise true once the request is queued, whether or not
     * a track comes back.
     */
    public final boolean switchTrack(boolean isNext) {
        Debug.e(TAG, "MQTT-----------播放" + (isNext ? "下一曲" : "上一曲"));
        if (!isConnected())
            return false;
        String url = "http://iot-ai.tuling123.com/v2/iot/audio";
        // type 0 requests the next track, 1 the previous one
        Map<String, Object> params = buildStatusParams(isNext ? 0 : 1);
        postJson(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Debug.e(TAG, "play----" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                JL_Music music = parseMusic(s);
                // A parsed track is always reported as playing, and an unparseable response is
                // dropped silently.
                if (music != null) notifyMusicInfoChange(music, true);
            }
        });
        return true;
    }
}
