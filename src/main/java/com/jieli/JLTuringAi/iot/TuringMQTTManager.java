/*
 * Used as a process-wide singleton in two steps. First, init posts the API key and device id as a
 * form to the topic URL and hands the parsed Topic to its listener. Then connect opens a Paho
 * client for that Topic and subscribes to its topic. Both report through listener callbacks that
 * run on OkHttp's or Paho's threads, not the caller's. The client field holds the current
 * connection, and the receive listener is read per message, so it may be registered before or
 * after connecting.
 */
package com.jieli.JLTuringAi.iot;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jieli.JLTuringAi.iot.bean.Topic;
import com.jieli.JLTuringAi.iot.interfaces.MQTTConnectListener;
import com.jieli.JLTuringAi.iot.interfaces.MQTTInitListener;
import com.jieli.JLTuringAi.iot.interfaces.MQTTReceiverListener;
import com.jieli.jlAI.http.HttpManager;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The device's MQTT link to the Turing IoT platform: init asks the platform for the device's topic
 * and credentials, connect subscribes to the topic and hands each message to the receive listener.
 */
public class TuringMQTTManager {
    /** Where the platform hands out the device's MQTT topic. */
    public static String TOPIC_URL = "http://iot-ai.tuling123.com/v2/iot/mqtt/topic";
    private static TuringMQTTManager instance;

    public MqttAsyncClient client;
    public MQTTReceiverListener receiverListener;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized TuringMQTTManager getInstance() {
        if (instance == null) instance = new TuringMQTTManager();
        return instance;
    }

    public void init(Context context, String apiKey, String deviceId, final MQTTInitListener listener) {
        FormBody body = new FormBody.Builder().add("apiKey", apiKey).add("deviceId", deviceId).build();
        Request request = new Request.Builder().url(TOPIC_URL).post(body).build();
        HttpManager.getInstance(null).getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JsonObject answer = new Gson().fromJson(response.body().string(), JsonObject.class);
                    int code = answer.get("code").getAsInt();
                    // A non-zero code or a missing payload fails with the answer's desc, or empty
                    // text if there is none; e.g. {"code":0,"payload":{...}} succeeds, while
                    // {"code":5} fails with 5 and "".
                    if (code != 0 || !answer.has("payload")) {
                        listener.onFailed(code, answer.has("desc") ? answer.get("desc").getAsString() : "");
                        return;
                    }
                    listener.onSccess(new Gson().fromJson(answer.get("payload"), Topic.class));
                } catch (RuntimeException | IOException e) {
                    listener.onFailed(-1, e.getMessage());
                }
            }
        });
    }

    public void connect(final Topic topic, String apiKey, String secret, final MQTTConnectListener listener) {
        try {
            // A previous client is disconnected and closed in the background before the field is
            // replaced.
            if (client != null) release(client);
            client = new MqttAsyncClient("tcp://" + topic.host + ":" + topic.port, topic.clientId, new MemoryPersistence());
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                }

                @Override
                public void messageArrived(String t, MqttMessage message) {
                    // The payload bytes are decoded as UTF-8, and the topic name is not passed on.
                    if (receiverListener != null) {
                        receiverListener.onReceive(new String(message.getPayload(), Charset.forName("UTF-8")));
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            // With a clean session the broker keeps no subscription from earlier connections,
            // which is why subscribe follows every successful connect.
            options.setCleanSession(true);
            // Credentials are set only when the Topic carries them; otherwise none are sent.
            if (topic.username != null) options.setUserName(topic.username);
            if (topic.password != null) options.setPassword(topic.password.toCharArray());
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    try {
                        // Subscribes at QoS 0, at most once delivery; the connect listener
                        // succeeds only after both connect and subscribe have succeeded.
                        client.subscribe(topic.topic, 0, null, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken token) {
                                listener.onSuccess();
                            }

                            @Override
                            public void onFailure(IMqttToken token, Throwable e) {
                                listener.onFailed(-1, e.getMessage());
                            }
                        });
                    } catch (MqttException e) {
                        // Thrown MqttExceptions pass Paho's reason code to onFailed; asynchronous
                        // failures use -1.
                        listener.onFailed(e.getReasonCode(), e.getMessage());
                    }
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    listener.onFailed(-1, e.getMessage());
                }
            });
        } catch (MqttException e) {
            listener.onFailed(e.getReasonCode(), e.getMessage());
        }
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    public void disconnected() {
        release(client);
    }

    private void release(final MqttAsyncClient old) {
        try {
            // Close is called only after the disconnect has finished or failed, and directly when
            // disconnect itself throws.
            old.disconnect(null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    closeClient(old);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    closeClient(old);
                }
            });
        } catch (MqttException e) {
            closeClient(old);
        }
    }

    private static void closeClient(MqttAsyncClient c) {
        try {
            c.close();
        } catch (MqttException e) {
            // Close failures are printed, not passed on, so release does not throw an
            // MqttException.
            e.printStackTrace();
        }
    }

    public void registerReceiveListener(MQTTReceiverListener listener) {
        receiverListener = listener;
    }
}
