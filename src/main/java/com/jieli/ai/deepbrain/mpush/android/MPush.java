/*
 * Owns one push client for the whole process and turns its connection events and messages into
 * broadcasts limited to this app's package. Callers give it a context with checkInit and a config
 * with setClientConfig before calling startPush. The config gets this enum as its listener, so the
 * client reports back to the methods here. Start, stop, bind and unbind are synchronized on the
 * single instance, so a client is created at most once until stopPush clears it.
 */
package com.jieli.ai.deepbrain.mpush.android;

import android.content.Context;
import android.content.Intent;

import com.mpush.api.Client;
import com.mpush.api.ClientListener;
import com.mpush.client.ClientConfig;

/**
 * Runs the push client and hands what it receives to the app as the com.mpush.* broadcasts.
 */
public enum MPush implements ClientListener {
    I;

    private Context context;
    private ClientConfig clientConfig;
    private Client client;

    public MPush checkInit(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public void setClientConfig(ClientConfig clientConfig) {
        // Registering this instance here means any client created from the config reports to the
        // broadcast methods below.
        this.clientConfig = clientConfig.setClientListener(this);
    }

    public synchronized void startPush() {
        // Does nothing without a config or while a client already exists, so repeated calls never
        // open a second connection.
        if (client == null && clientConfig != null) {
            client = clientConfig.create();
            client.start();
        }
    }

    public synchronized void stopPush() {
        if (client != null) {
            client.stop();
            client = null;
        }
    }

    /**
     * The client binds the user alone; tags are not part of its protocol.
     */
    public synchronized void bindAccount(String alias, String tags) {
        // Binding is skipped, not queued, when the client is absent or not running, so a caller
        // must bind again once it starts.
        if (client != null && client.isRunning()) {
            client.bindUser(alias);
        }
    }

    public synchronized void unbindAccount() {
        if (client != null && client.isRunning()) {
            client.unbindUser();
        }
    }

    /**
     * The client's protocol has no message receipts.
     */
    public boolean ack(int msgId) {
        return false;
    }

    private void broadcast(Intent intent) {
        // Before checkInit there is no context, and events are dropped.
        if (context != null) {
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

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
}
