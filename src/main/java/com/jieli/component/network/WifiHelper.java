/*
 * Keeps one application-wide instance that holds a listener list. Once registerBroadCastReceiver
 * is called, it also holds a receiver for connectivity broadcasts. Each broadcast reads the active
 * network and passes every listener whether it is connected and its type. Listeners added before
 * registration hear nothing until the receiver is registered.
 */
package com.jieli.component.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches connectivity and tells its listeners whether a network is available and of which type.
 */
public class WifiHelper {
    private static WifiHelper instance;
    private final Context context;
    private final List<OnNetworkChangeListener> listeners = new ArrayList<>();
    private BroadcastReceiver receiver;

    private WifiHelper(Context context) {
        // Holds the application context so that the static instance does not keep an activity
        // alive.
        this.context = context.getApplicationContext();
    }

    public static WifiHelper getInstance(Context context) {
        // The context matters only on the first call; later calls return the same instance
        // whatever they pass.
        if (instance == null) {
            instance = new WifiHelper(context);
        }
        return instance;
    }

    public void registerBroadCastReceiver(Context context) {
        // Later calls do nothing, so the receiver is registered once per instance.
        if (receiver != null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                ConnectivityManager manager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
                boolean available = info != null && info.isConnected();
                // -1 when there is no active network; otherwise a ConnectivityManager TYPE_
                // constant.
                int type = info == null ? -1 : info.getType();
                // Iterates a copy so that a listener can add or remove listeners during its
                // callback.
                for (OnNetworkChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onNetworkAvailableChange(available, type);
                }
            }
        };
        // Registered on the context passed in, not on the stored application context.
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void addOnNetworkChangeListener(OnNetworkChangeListener listener) {
        // Duplicates are ignored, so a single removal fully unregisters a listener.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeOnNetworkChangeListener(OnNetworkChangeListener listener) {
        listeners.remove(listener);
    }

    public interface OnNetworkChangeListener {
        void onNetworkAvailableChange(boolean isNetworkAvailable, int state);
    }
}
