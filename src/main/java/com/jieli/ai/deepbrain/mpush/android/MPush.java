package com.jieli.ai.deepbrain.mpush.android;

import android.content.Context;
import android.content.Intent;

import com.mpush.api.Client;
import com.mpush.api.ClientListener;
import com.mpush.client.ClientConfig;

/**
 * Runs the push client and tells the app's receiver what happens as "com.mpush.*" broadcasts.
 * The client of this version knows no tags and no message ids: tags are dropped and ack does
 * nothing.
 */
public enum MPush {
    I;

    public Context context;
    public ClientConfig clientConfig;
    public Client client;

    public MPush checkInit(Context context) {
        if (this.context == null && context != null) this.context = context.getApplicationContext();
        return this;
    }

    public void setClientConfig(ClientConfig config) {
        clientConfig = config.setClientListener(listener);
    }

    public synchronized void startPush() {
        if (clientConfig == null) return;
        if (client == null) client = clientConfig.create();
        if (!client.isRunning()) client.start();
    }

    public synchronized void stopPush() {
        if (client != null) {
            client.stop();
            client = null;
        }
    }

    public void bindAccount(String alias, String tags) {
        if (client != null) client.bindUser(alias);
    }

    public void unbindAccount() {
        if (client != null) client.unbindUser();
    }

    public boolean ack(int msgId) {
        return false;
    }

    public void broadcast(Intent intent) {
        if (context != null) context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    /** The client's events as broadcasts. */
    public final ClientListener listener = new ClientListener() {
        @Override
        public void onConnected(Client client) {
            broadcast(new Intent("com.mpush.CONNECTIVITY_CHANGE").putExtra("connect_state", true));
        }

        @Override
        public void onDisConnected(Client client) {
            broadcast(new Intent("com.mpush.CONNECTIVITY_CHANGE").putExtra("connect_state", false));
        }

        @Override
        public void onHandshakeOk(Client client, int heartbeat) {
            broadcast(new Intent("com.mpush.HANDSHAKE_OK").putExtra("heartbeat", heartbeat));
        }

        @Override
        public void onReceivePush(Client client, byte[] content) {
            broadcast(new Intent("com.mpush.MESSAGE_RECEIVED").putExtra("push_message", content));
        }

        @Override
        public void onKickUser(String deviceId, String userId) {
            broadcast(new Intent("com.mpush.KICK_USER").putExtra("device_id", deviceId).putExtra("user_id", userId));
        }
    };
}
