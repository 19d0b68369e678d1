/*
 * Registers this device with a device-management server, then opens an MPush connection to a
 * message server looked up over HTTP. bindDevice skips registration when the userId, deviceId and
 * sn saved in shared preferences equal this instance's values. Otherwise it posts a signed bind
 * command and, on success, saves those values and calls requestMPushServers. That call posts a
 * signed lookup and passes the first returned ip and port to initPush, which configures, starts
 * and binds the MPush client. Both requests run asynchronously and retry by calling themselves,
 * limited by two counters this instance keeps for its whole life.
 */
package com.jieli.ai.deepbrain.mpush.jieli;

import android.util.Log;

import com.jieli.ai.deepbrain.internal.json.meta.SecurityToken;
import com.jieli.ai.deepbrain.mpush.android.MPush;
import com.jieli.ai.deepbrain.mpush.android.Notifications;
import com.jieli.component.utils.PreferencesHelper;
import com.jieli.ai.deepbrain.utils.SecretUtil;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;
import com.mpush.client.ClientConfig;
import com.mpush.util.DefaultLogger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备管理器
 */
public class MPushManager {

    public String logTag = "MPushManager";

    public static final String URL_DEVICE_MANAGER = "http://box.example:8680/DeviceServer/app";
    public static final String URL_FETCH_MESSAGE_SERVERS = "http://message.example:9134/open-api/fetchMessageServers";

    /**
     * Sent as the "userId" body field and the "key" header, and used as the last part of the push
     * alias; the constructor turns null into "" so the equals calls in isBind never see null.
     */
    public String userId = "";
    public String deviceId = "";
    public String sn = "";

    /**
     * Checked before the count is raised, so values 0 through 8 pass and at most nine lookups are
     * sent per instance; nothing resets it after a success.
     */
    public int requestRetryCount = 0;
    /**
     * Same scheme as requestRetryCount with a limit of 5, so at most six bind posts are sent per
     * instance.
     */
    public int bindRetryCount = 0;

    public MPushManager(String user_id, String device_id, String sn_num) {
        userId = user_id != null ? user_id : "";
        deviceId = device_id != null ? device_id : "";
        sn = sn_num != null ? sn_num : "";

        requestRetryCount = 0;
        bindRetryCount = 0;
    }

    /**
     * 绑定设备
     */
    public void bindDevice() {
        // An already-bound device goes straight to the server lookup and does not use a bind
        // attempt.
        if (isBind()) {
            requestMPushServers();
            Debug.e(logTag, "device is binded");
            return;
        }
        if (bindRetryCount > 5) {
            return;
        } else {
            bindRetryCount++;
        }

        // A JSONException from put is only printed, and the request is still sent with whatever
        // fields were added before it.
        JSONObject json = new JSONObject();
        try {
            json.put("osType", "android");
            json.put("protocolVersion", "2.0.0.0");
            json.put("requestId", System.currentTimeMillis() + "");
            json.put("userId", userId);
            json.put("appId", "YOUR_APP_ID");
            json.put("robotId", "YOUR_ROBOT_ID");
            json.put("boxVersion", "1.0.1.51");
            json.put("appVersion", "1.9");
            json.put("sn", sn);

            JSONObject content = new JSONObject();
            content.put("commandType", "assistantQRBindCmd");
            JSONObject user = new JSONObject();
            user.put("deviceSN", sn);
            user.put("deviceType", "app");
            user.put("phoneNumber", deviceId);
            user.put("userName", deviceId);
            user.put("bindRole", "ADMIN");
            user.put("bindRelation", "ADMIN");
            user.put("remark", "ADMIN");
            content.put("UserInfo", user);

            json.put("content", content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The 32-character nonce, the creation time and a digest of both with deviceId travel as
        // headers, with userId as "key"; a new token is made for every attempt.
        SecurityToken token = new SecurityToken();
        token.setNonce(SecretUtil.generateNonceStr(32));
        token.setCreatedTime(SecretUtil.getCreatedTime());
        token.setPrivateKey(SecretUtil.doPasswordDigest(token.getNonce(), token.getCreatedTime(), deviceId));

        Debug.e(logTag, "bind device: -->" + json.toString());

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());

        Request.Builder builder = new Request.Builder()
                .url(URL_DEVICE_MANAGER)
                .addHeader("nonce", token.getNonce())
                .addHeader("createdTime", token.getCreatedTime())
                .addHeader("key", userId)
                .addHeader("privateKey", token.getPrivateKey())
                .post(requestBody);
        Request request = builder.build();
        //发送请求获取响应
        OkHttpClient okHttpClient = new OkHttpClient();
        // The callback runs on an OkHttp thread, so retries call bindDevice from there,
        // immediately and with no delay.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Debug.e(logTag, "bind device: failed-->" + e.getMessage());
                bindDevice();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String res;
                try {
                    // A failure while reading the body goes through onFailure, so it is retried
                    // like a network error.
                    res = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }

                Log.i(logTag, "doBind().onResponse() : res = " + res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // getBoolean throws JSONException when "success" is missing or not a boolean,
                    // which the catch below treats as a failed bind and retries.
                    boolean success = jsonObject.getBoolean("success");
                    Log.i(logTag, "doBind().onResponse() : result = " + success);
                    if (success) {
                        // Saved before the lookup so that later bindDevice calls find isBind true
                        // and skip the bind post.
                        saveBindInfo();
                        requestMPushServers();
                    } else {
                        bindDevice();
                    }
                } catch (JSONException e) {
                    Log.i(logTag, "doBind().onResponse() : exception = " + e);
                    bindDevice();
                }
            }
        });
    }

    /**
     * Missing keys read as "", so a manager built with all three values null or empty counts as
     * bound before anything is saved.
     */
    public boolean isBind() {
        String user_id = PreferencesHelper.getSharedPreferences(CommonUtil.getContext()).getString("userId", "");
        String device_id = PreferencesHelper.getSharedPreferences(CommonUtil.getContext()).getString("deviceId", "");
        String sn_num = PreferencesHelper.getSharedPreferences(CommonUtil.getContext()).getString("sn", "");
        return this.userId.equals(user_id)
                && this.deviceId.equals(device_id)
                && this.sn.equals(sn_num);
    }

    /**
     * The account is unbound first, while the client is still running, and the client is stopped
     * after that.
     */
    public void release() {
        MPush.I.checkInit(CommonUtil.getContext()).unbindAccount();
        MPush.I.checkInit(CommonUtil.getContext()).stopPush();
    }

    /**
     * 请求MPUSH服务器地址动态获取服务器信息
     */
    public void requestMPushServers() {
        if (requestRetryCount > 8) {
            return;
        } else {
            requestRetryCount++;
        }
        // Runs on every attempt, including retries.
        Notifications.I.init(CommonUtil.getContext());
        // Same fields as the bind request, without sn and the bind command.
        JSONObject json = new JSONObject();
        try {
            json.put("osType", "android");
            json.put("protocolVersion", "2.0.0.0");
            json.put("requestId", System.currentTimeMillis() + "");
            json.put("userId", userId);
            json.put("appId", "YOUR_APP_ID");
            json.put("robotId", "YOUR_ROBOT_ID");
            json.put("boxVersion", "1.0.1.51");
            json.put("appVersion", "1.9");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SecurityToken token = new SecurityToken();
        token.setNonce(SecretUtil.generateNonceStr(32));
        token.setCreatedTime(SecretUtil.getCreatedTime());

        token.setPrivateKey(SecretUtil.doPasswordDigest(token.getNonce(), token.getCreatedTime(), deviceId));

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());

        Request.Builder builder = new Request.Builder()
                .url(URL_FETCH_MESSAGE_SERVERS)
                .addHeader("nonce", token.getNonce())
                .addHeader("createdTime", token.getCreatedTime())
                .addHeader("key", userId)
                .addHeader("privateKey", token.getPrivateKey())
                .post(requestBody);
        Request request = builder.build();
        //发送请求获取响应
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Debug.e(logTag, "requestMPushServers: failed-->" + e.getMessage());
                // A network failure starts a new lookup until the counter passes 8.
                requestMPushServers();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res;
                try {
                    res = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                Log.i(logTag, "requestMPushServers() success : res = " + res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    String statusCode = jsonObject.getString("statusCode");
                    Log.i(logTag, "requestMPushServers().onResponse() : statusCode = " + statusCode);
                    // Any status other than "OK", in any letter case, is retried.
                    if ("OK".equalsIgnoreCase(statusCode)) {
                        // "content" holds JSON as a string, so it is parsed a second time; only
                        // element 0 of its "data" array is used, and an empty array throws
                        // JSONException, which leads to a retry.
                        JSONObject content = new JSONObject(jsonObject.getString("content"));
                        JSONObject serverInfo = content.getJSONArray("data").getJSONObject(0);
                        String ip = serverInfo.getString("ip");
                        int port = serverInfo.getInt("port");
                        Log.i(logTag, "requestMPushServers().onResponse() : ip = " + ip + ", port = " + port);

                        initPush(ip, port);
                    } else {
                        requestMPushServers();
                    }
                } catch (JSONException e) {
                    Log.i(logTag, "requestMPushServers().onResponse() : JSONException = " + e);
                    requestMPushServers();
                } catch (Exception e) {
                    // Other exceptions, such as one thrown inside initPush, are only logged and
                    // are not retried.
                    Log.i(logTag, "requestMPushServers().onResponse() : Exception = " + e);
                }
            }
        });
    }

    /**
     * Writes the same three keys that isBind reads.
     */
    public final void saveBindInfo() {
        PreferencesHelper.putStringValue(CommonUtil.getContext(), "userId", userId);
        PreferencesHelper.putStringValue(CommonUtil.getContext(), "deviceId", deviceId);
        PreferencesHelper.putStringValue(CommonUtil.getContext(), "sn", sn);
    }

    public final void initPush(String ip, int port) {
        Log.i(logTag, "initPush() : ip = " + ip + ", port = " + port);
        // Joins two fixed identifiers and userId with "###"; the same alias becomes the client
        // user id and the account bound below.
        String alias = "YOUR_APP_ID###YOUR_ROBOT_ID###" + userId;
        // Host and port come from the lookup response; logging is switched off, and the client
        // device id is this manager's deviceId.
        ClientConfig cc = ClientConfig.build()
                .setPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCghPCWCobG8nTD24juwSVataW7iViRxcTkey/B792VZEhuHjQvA3cAJgx2Lv8GnX8NIoShZtoCg3Cx6ecs+VEPD2fBcg2L4JK7xldGpOJ3ONEAyVsLOttXZtNXvyDZRijiErQALMTorcgi79M5uVX9/jMv2Ggb2XAeZhlLD28fHwIDAQAB")
                .setServerHost(ip)
                .setServerPort(port)
                .setDeviceId(deviceId)
                .setLogger(new DefaultLogger())
                .setClientVersion("2.2.6")
                .setLogEnabled(false)
                .setEnableHttpProxy(true)
                .setUserId(alias);
        // The configuration must be set before startPush so that the client connects to the
        // looked-up server.
        MPush.I.checkInit(CommonUtil.getContext()).setClientConfig(cc);
        Log.i(logTag, "initPush() : tag01");
        MPush.I.checkInit(CommonUtil.getContext()).startPush(); //启动MPush
        Log.i(logTag, "initPush() : tag02");

        // Math.random() is in [0, 1), so the tag ends in a digit from 0 to 9; for example, 0.73
        // gives "mpush:7".
        String tags = "mpush:" + (int) (Math.random() * 10);
        MPush.I.bindAccount(alias, tags);
        Log.i(logTag, "initPush() : tag03");
    }
}
