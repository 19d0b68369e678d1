/*
 * Shows a fast-connect panel in a PopupWindow at the bottom of the anchor's window, using views
 * made by ContentView and data kept in a Builder. showDialog wraps the builder's listener so that
 * connect, settings and finish report the builder's current scan message. updateBleScanMessage
 * replaces that message and rewrites the battery line. The close button and outside callers both
 * go through dismissDialog, which clears the popup and reports onDismiss with whether the user
 * closed it.
 */
package com.jieli.aimate.ui.widget.product_dialog;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.bluetooth.bean.BleScanMessage;

/**
 * The in-app fast-connect prompt: a panel at the bottom of the screen with the device's name and
 * battery levels, and buttons to connect, open its settings, finish or close.
 */
public class FastConnectEdrDialog {
    /**
     * Shared with the caller and changed by updateBleScanMessage, so it always holds the latest
     * scan message.
     */
    private final Builder builder;
    /**
     * Null whenever no panel is up: set in showDialog and cleared in dismissDialog.
     */
    private PopupWindow popupWindow;
    /**
     * Points at the battery line of the most recently built panel, so updateBleScanMessage can
     * rewrite it in place.
     */
    private TextView tvBattery;

    private FastConnectEdrDialog(Builder builder) {
        this.builder = builder;
    }

    public Builder getBuilder() {
        return builder;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void showDialog(View anchor) {
        // A second call while the panel is up does nothing, so at most one popup exists per
        // instance.
        if (isShowing()) return;
        final OnFastConnectListener target = builder.listener;
        // The wrapper ignores the message argument and reads the builder's message when clicked.
        // If m1 was shown and updateBleScanMessage(m2) ran later, Connect reports m2. A null
        // listener gives null, so only the close button does anything.
        OnFastConnectListener current = target == null ? null : new OnFastConnectListener() {
            @Override
            public void onConnect(BluetoothDevice device, BleScanMessage message) {
                target.onConnect(device, builder.bleScanMessage);
            }

            @Override
            public void onSettings(BluetoothDevice device, BleScanMessage message) {
                target.onSettings(device, builder.bleScanMessage);
            }

            @Override
            public void onDismiss(BluetoothDevice device, boolean isUserAction) {
                target.onDismiss(device, isUserAction);
            }

            @Override
            public void onFinish(BluetoothDevice device, BleScanMessage message) {
                target.onFinish(device, builder.bleScanMessage);
            }
        };
        // Routes the close button through dismissDialog(true) so the user's close is reported like
        // any other.
        ContentView content = new ContentView(builder.activity, builder.bluetoothDevice, builder.bleScanMessage,
                current, () -> dismissDialog(true));
        tvBattery = content.tvBattery;
        // Full width, with height fitted to the content.
        popupWindow = new PopupWindow(content.root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Closes the prompt and tells the listener whether the user closed it.
     */
    public void dismissDialog(boolean isUserAction) {
        // Makes repeat calls no-ops, so onDismiss is reported once for each shown panel.
        if (!isShowing()) return;
        popupWindow.dismiss();
        // Cleared before the callback, so inside onDismiss isShowing is false and showDialog can
        // open a new panel.
        popupWindow = null;
        // Goes to the builder's own listener, not the wrapper made in showDialog.
        if (builder.listener != null) builder.listener.onDismiss(builder.bluetoothDevice, isUserAction);
    }

    public void updateBleScanMessage(BleScanMessage message) {
        // Stored even when no panel is up, so the next showDialog starts with this message.
        builder.bleScanMessage = message;
        if (tvBattery != null) tvBattery.setText(ContentView.battery(tvBattery.getContext(), message));
    }

    /**
     * The activity is required and serves as the Context for every view of the panel.
     */
    public static class Builder {
        private final Activity activity;
        private BluetoothDevice bluetoothDevice;
        private BleScanMessage bleScanMessage;
        private OnFastConnectListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setBluetoothDevice(BluetoothDevice device) {
            this.bluetoothDevice = device;
            return this;
        }

        public Builder setBleScanMessage(BleScanMessage message) {
            this.bleScanMessage = message;
            return this;
        }

        public Builder setFastConnectListener(OnFastConnectListener listener) {
            this.listener = listener;
            return this;
        }

        public BluetoothDevice getBluetoothDevice() {
            return bluetoothDevice;
        }

        /**
         * The dialog keeps this builder itself, so later setter calls change what it shows and
         * reports.
         */
        public FastConnectEdrDialog create() {
            return new FastConnectEdrDialog(this);
        }
    }

    public interface OnFastConnectListener {
        void onConnect(BluetoothDevice device, BleScanMessage message);

        void onSettings(BluetoothDevice device, BleScanMessage message);

        void onDismiss(BluetoothDevice device, boolean isUserAction);

        void onFinish(BluetoothDevice device, BleScanMessage message);
    }

    /**
     * The prompt's views, shared with the floating window of {@link FloatingViewService}.
     */
    static class ContentView {
        /**
         * The root goes into the popup; the battery line is kept so it can be rewritten after a
         * new scan.
         */
        final LinearLayout root;
        final TextView tvBattery;

        ContentView(Context context, final BluetoothDevice device, final BleScanMessage message,
                    final OnFastConnectListener listener, final Runnable onClose) {
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            root.setPadding(pad, pad, pad, pad);
            TextView tvName = new TextView(context);
            tvName.setTextColor(Color.BLACK);
            tvName.setTextSize(18);
            tvName.setGravity(Gravity.CENTER);
            // No device gives an empty name, and a device without a name shows its address.
            tvName.setText(device == null ? "" : device.getName() != null ? device.getName() : device.getAddress());
            root.addView(tvName);
            tvBattery = new TextView(context);
            tvBattery.setTextColor(Color.DKGRAY);
            tvBattery.setGravity(Gravity.CENTER);
            tvBattery.setText(battery(context, message));
            root.addView(tvBattery);
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            // These lambdas hold the message given to the constructor. FastConnectEdrDialog's
            // wrapper ignores it and passes its current one instead.
            addButton(buttons, R.string.fast_connect_connect, v -> {
                if (listener != null) listener.onConnect(device, message);
            });
            addButton(buttons, R.string.device_settings, v -> {
                if (listener != null) listener.onSettings(device, message);
            });
            addButton(buttons, R.string.fast_connect_done, v -> {
                if (listener != null) listener.onFinish(device, message);
            });
            // Close only runs onClose and never calls the listener itself.
            addButton(buttons, R.string.fast_connect_close, v -> onClose.run());
            root.addView(buttons);
        }

        private static void addButton(LinearLayout parent, int textRes, View.OnClickListener listener) {
            Button button = new Button(parent.getContext());
            button.setText(textRes);
            button.setOnClickListener(listener);
            // Zero width with weight 1 gives the four buttons equal widths.
            parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        /**
         * A null message gives an empty string. Left 80, right 0 and case 50 give the left entry
         * and the case entry, joined by three spaces, while the right is left out.
         */
        static String battery(Context context, BleScanMessage message) {
            if (message == null) return "";
            StringBuilder sb = new StringBuilder();
            append(context, sb, R.string.headset_left, message.getLeftDeviceQuantity());
            append(context, sb, R.string.headset_right, message.getRightDeviceQuantity());
            append(context, sb, R.string.headset_charging_bin, message.getChargingBinQuantity());
            return sb.toString();
        }

        private static void append(Context context, StringBuilder sb, int nameRes, int quantity) {
            // Zero or negative levels are skipped.
            if (quantity <= 0) return;
            // The separator goes only between entries, never before the first.
            if (sb.length() > 0) sb.append("   ");
            sb.append(context.getString(R.string.fast_connect_battery, context.getString(nameRes), quantity));
        }
    }
}
