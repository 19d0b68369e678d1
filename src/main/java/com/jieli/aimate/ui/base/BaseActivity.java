/*
 * Gives each subclass a tag holding its simple class name, an immersive status bar, and a
 * Bluetooth connection listener that is registered with the shared BluetoothClient in onCreate and
 * removed in onDestroy. When a connection event arrives with status 0 or 2, the listener may start
 * the activity class returned by AppUtil.getConnectActivityClass and may finish the current
 * screen, depending on which subclass the current screen is.
 */
package com.jieli.aimate.ui.base;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;

import com.jieli.ac693x.connect.DeviceConnectActivity;
import com.jieli.ac693x.home.ADVHomeActivity;
import com.jieli.aimate.about.AboutActivity;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.connect.BluetoothConnectActivity;
import com.jieli.aimate.home.MainActivity;
import com.jieli.aimate.utils.AppUtil;
import com.jieli.btmate.BtMateMainActivity;
import com.jieli.component.Logcat;
import com.jieli.component.base.Jl_BaseActivity;
import com.jieli.component.utils.SystemUtil;

public class BaseActivity extends Jl_BaseActivity {
    public final String tag = this.getClass().getSimpleName();
    /**
     * Held in a final field so that the same instance passed to registerEventListener in onCreate
     * is the one passed to unregisterEventListener in onDestroy.
     */
    public final BluetoothEventCallbackImpl connectionCallback = new BluetoothEventCallbackImpl() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            if (status == 0 || status == 2) {
                // isFinish is false for the six listed screens, so they stay open after the event,
                // while any other subclass is finished once the connect screen has been started.
                boolean isFinish = !(BaseActivity.this instanceof MainActivity
                        || BaseActivity.this instanceof BluetoothConnectActivity
                        || BaseActivity.this instanceof BtMateMainActivity
                        || BaseActivity.this instanceof AboutActivity
                        || BaseActivity.this instanceof ADVHomeActivity
                        || BaseActivity.this instanceof DeviceConnectActivity);
                // The connect and about screens skip the launch, so no new connect screen is
                // started from them.
                if (!(BaseActivity.this instanceof BluetoothConnectActivity
                        || BaseActivity.this instanceof AboutActivity
                        || BaseActivity.this instanceof DeviceConnectActivity
                ))
                    BaseActivity.this.startActivity(new Intent(BaseActivity.this, AppUtil.getConnectActivityClass()));
                if (isFinish) {
                    BaseActivity.this.finish();
                }
            }
        }

        @Override
        public void onDiscovery(BluetoothDevice device) {
            super.onDiscovery(device);
            // Discovery is only logged here; no other action is taken.
            Logcat.e("sen 1 ", "onDiscovery =" + device.getName());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtil.setImmersiveStateBar(getWindow(), false);
        BluetoothClient.getInstance().registerEventListener(connectionCallback);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops the shared client from calling back into an
        // activity that is being torn down.
        BluetoothClient.getInstance().unregisterEventListener(connectionCallback);
        super.onDestroy();
    }
}
