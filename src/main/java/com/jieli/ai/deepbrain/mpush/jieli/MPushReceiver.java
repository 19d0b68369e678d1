/*
 * Receives MPush broadcasts and turns "playList" commands into lists of JL_Music delivered to
 * every registered MPushCallback. Callbacks live in a static set that register, unregister and
 * clean edit, shared by all receiver instances. For a received message it parses the nested JSON,
 * builds and dispatches the list, and then acknowledges the message id when it is positive, even
 * if parsing failed. Bind, unbind, connectivity and handshake broadcasts are only logged; the
 * other actions are ignored.
 */
package com.jieli.ai.deepbrain.mpush.jieli;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.jieli.ai.deepbrain.mpush.android.MPush;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.util.Debug;
import com.mpush.api.Constants;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPushReceiver extends BroadcastReceiver {

    /**
     * A HashSet holds a callback only once however often it is registered, and its static scope
     * lets registrations made anywhere reach each receiver instance.
     */
    public static Set<MPushCallback> callbacks = new HashSet<MPushCallback>();

    public static void cleanMPushCallback() {
        callbacks.clear();
    }

    public static void registerMPushCallback(MPushCallback callback) {
        callbacks.add(callback);
    }

    public static void unregisterMPushCallback(MPushCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Runs on the caller's thread and iterates the set directly, so a callback must not register
     * or unregister while onMusicPush runs.
     */
    public final void dispatchMusic(List<JL_Music> list){
        for (MPushCallback callback:callbacks){
            callback.onMusicPush(list);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        if ("com.mpush.MESSAGE_RECEIVED".equals(intent.getAction())) {
            byte[] content = intent.getByteArrayExtra("push_message");
            // A missing id reads as 0, which skips the acknowledgement below.
            int msgId = intent.getIntExtra("push_message_id", 0);
            String message = new String(content, Constants.UTF_8);

            Log.i("MyReceiver", "onReceive() : message = " + message);

            try {
                JSONObject jsonObject = new JSONObject(message);
                // "content" is a JSON string that is parsed again here; msgType and data both come
                // from that inner object.
                String msgType = new JSONObject(jsonObject.getString("content")).getString("msgType");
                String data = new JSONObject(jsonObject.getString("content")).getString("data");
                // Only msgType "cmd" with command "playList" is handled, both compared ignoring
                // letter case.
                if (!TextUtils.isEmpty(msgType) && msgType.equalsIgnoreCase("cmd")) {
                    String command = new JSONObject(data).getString("command");
                    if (!TextUtils.isEmpty(command) && command.equalsIgnoreCase("playList")) {
                        JSONArray playList = new JSONObject(data).getJSONArray("data");
                        List<JL_Music> musicList = new ArrayList<>();
                        JL_Music music;
                        JSONObject musicInfo;
                        // Each id is this millisecond base plus the item index; a base of 1000
                        // with three items gives 1000, 1001 and 1002.
                        long id = new Date().getTime();
                        for (int i = 0; i < playList.length(); i++) {
                            musicInfo = playList.getJSONObject(i);
                            music = new JL_Music();
                            music.setTitle(musicInfo.getString("name"));
                            music.setUrl(musicInfo.getString("url"));
                            music.setId(i + id); //以当前时间为基数生成id
                            musicList.add(music);
                        }
                        // An empty "data" array still dispatches an empty list.
                        dispatchMusic(musicList);

                    }
                }

            } catch (JSONException e) {
                // A parse error drops the message, but the acknowledgement below still runs.
                e.printStackTrace();
            }
            if (msgId > 0) {
                // 回执服务器
                MPush.I.ack(msgId);
            }

        } else if ("com.mpush.NOTIFICATION_OPENED".equals(intent.getAction())) {//通知栏消息
            //目前暂不处理

        } else if ("com.mpush.KICK_USER".equals(intent.getAction())) {
            //目前暂不处理

        } else if ("com.mpush.BIND_USER".equals(intent.getAction())) {
            // The bind result is only logged here; MPushManager does not act on it.
            String userId = intent.getStringExtra("user_id");
            String deviceId = intent.getStringExtra("device_id");
            boolean success = intent.getBooleanExtra("bind_ret", false);
            Log.e("MyReceiver", "绑定用户:" + userId + "\t" + deviceId + "\t" + (success ? "成功" : "失败"));
        } else if ("com.mpush.UNBIND_USER".equals(intent.getAction())) {
            boolean success = intent.getBooleanExtra("bind_ret", false);
            Debug.e("MyReceiver", "解绑用户:" + (success ? "成功" : "失败"));
        } else if ("com.mpush.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            // Connection state is only logged, and a missing extra reads as offline.
            boolean isOnline = intent.getBooleanExtra("connect_state", false);
            Debug.e("MyReceiver", isOnline ? "MPUSH连接建立成功" : "MPUSH连接断开");
        } else if ("com.mpush.HANDSHAKE_OK".equals(intent.getAction())) {
            int heartbeat = intent.getIntExtra("heartbeat", 0);
            Debug.e("MyReceiver", "MPUSH握手成功, 心跳:" + heartbeat);
        }
    }
}
