/*
 * Shows the fast-connect prompt for one scanned device as a full-width overlay at the bottom of
 * the screen while the service runs in the foreground. Each start command puts the service in the
 * foreground, reads the device and scan message extras, and replaces any current window with a new
 * one. The connect screens bind to set a listener, and each click in the window goes to whatever
 * listener is set at that moment. floatingView is non-null exactly while a window is attached, and
 * the device and message of the last window stay readable after it closes.
 */
package com.jieli.aimate.ui.widget.product_dialog;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.jieli.aimate.R;
import com.jieli.bluetooth.bean.BleScanMessage;

/**
 * The fast-connect prompt as a window over other apps. Started with the device ("bluetooth_device")
 * and its scan message ("ble_scan_message"); bound by the connect screens for its listener.
 */
public class FloatingViewService extends Service {
    /**
     * Used both to create the channel on O and later and to build the notification, so the two
     * must match.
     */
    private static final String CHANNEL_ID = "floating_view";
    private final FloatingBinder binder = new FloatingBinder();
    private FastConnectEdrDialog.OnFastConnectListener listener;
    private BluetoothDevice scanDevice;
    private BleScanMessage bleScanMessage;
    private View floatingView;

    /**
     * Hands bound clients the service itself, so they call setOnFastConnectListener, dismissWindow
     * and the getters directly on it.
     */
    public class FloatingBinder extends Binder {
        public FloatingViewService getService() {
            return FloatingViewService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs before the extras are checked, so even a start without a usable device ends with
        // the service in the foreground and its notification shown.
        startForeground();
        if (intent != null) {
            BluetoothDevice device = intent.getParcelableExtra("bluetooth_device");
            BleScanMessage message = (BleScanMessage) intent.getSerializableExtra("ble_scan_message");
            // Both extras are needed; with either missing no window is shown and an existing one
            // stays as it is.
            if (device != null && message != null) {
                showWindow(device, message);
            }
        }
        // If the system kills the service it is not restarted, so a prompt lost that way is not
        // shown again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Takes the window down without calling onDismiss, so a bound listener is not told when
        // the service is destroyed.
        removeWindow();
        super.onDestroy();
    }

    public void setOnFastConnectListener(FastConnectEdrDialog.OnFastConnectListener listener) {
        this.listener = listener;
    }

    public boolean isFloatingWindowShowing() {
        return floatingView != null;
    }

    public void dismissWindow(boolean isUserAction) {
        // removeWindow returns false when nothing is shown, so onDismiss is reported at most once
        // per window even if dismissWindow is called twice.
        if (!removeWindow()) return;
        if (listener != null) listener.onDismiss(scanDevice, isUserAction);
    }

    public BluetoothDevice getScanDevice() {
        return scanDevice;
    }

    public BleScanMessage getBleScanMessage() {
        return bleScanMessage;
    }

    private void showWindow(BluetoothDevice device, BleScanMessage message) {
        // A new start replaces the current window silently; the listener gets no onDismiss for the
        // old one.
        removeWindow();
        scanDevice = device;
        bleScanMessage = message;
        // The window hands clicks to whichever listener is bound when the click happens.
        FastConnectEdrDialog.OnFastConnectListener relay = new FastConnectEdrDialog.OnFastConnectListener() {
            @Override
            public void onConnect(BluetoothDevice d, BleScanMessage m) {
                if (listener != null) listener.onConnect(d, m);
            }

            @Override
            public void onSettings(BluetoothDevice d, BleScanMessage m) {
                if (listener != null) listener.onSettings(d, m);
            }

            @Override
            public void onDismiss(BluetoothDevice d, boolean isUserAction) {
                if (listener != null) listener.onDismiss(d, isUserAction);
            }

            @Override
            public void onFinish(BluetoothDevice d, BleScanMessage m) {
                if (listener != null) listener.onFinish(d, m);
            }
        };
        // The content's close action counts as a user dismissal, so the listener sees isUserAction
        // true.
        floatingView = new FastConnectEdrDialog.ContentView(this, device, message, relay, () -> dismissWindow(true)).root;
        // TYPE_PHONE is not allowed for overlays of apps targeting O and later, hence
        // TYPE_APPLICATION_OVERLAY there; FLAG_NOT_FOCUSABLE leaves key input with the app below
        // and lets touches outside the window reach it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(floatingView, params);
    }

    private boolean removeWindow() {
        // WindowManager.removeView throws for a view that is not attached, so this check turns a
        // repeated call into a no-op returning false.
        if (floatingView == null) return false;
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(floatingView);
        floatingView = null;
        return true;
    }

    private void startForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A notification channel is required on O and later; IMPORTANCE_LOW shows the
            // notification without sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
        }
        // Notification id 1 is reused on every start, so repeated starts update one notification
        // rather than adding more.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .build());
    }
}
