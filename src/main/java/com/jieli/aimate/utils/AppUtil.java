package com.jieli.aimate.utils;

import android.app.Activity;
import android.os.SystemClock;

import com.jieli.ac693x.connect.DeviceConnectActivity;
import com.jieli.aimate.bluetooth.connect.BluetoothConnectActivity;

public class AppUtil {
    private static final long DOUBLE_CLICK_TIME = 2000;
    private static long lastClickTime;

    /**
     * The connect screen of the UI chosen by Constant.USE_NEW_CONNECT_UI.
     */
    public static Class<? extends Activity> getConnectActivityClass() {
        return Constant.USE_NEW_CONNECT_UI ? DeviceConnectActivity.class : BluetoothConnectActivity.class;
    }

    /**
     * True when called again within two seconds of the previous call.
     */
    public static boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime > 0 && time - lastClickTime < DOUBLE_CLICK_TIME;
        lastClickTime = time;
        return fast;
    }
}
