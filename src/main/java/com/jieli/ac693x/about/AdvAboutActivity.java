/*
 * Shows the app's version name under an About title bar; its back button finishes the screen with
 * RESULT_OK.
 */
package com.jieli.ac693x.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jieli.ac693x.util.UIHelper;
import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.ui.base.BaseActivity;

/**
 * 关于详细信息界面
 */
public class AdvAboutActivity extends BaseActivity {
    public BluetoothClient bluetoothClient;
    public TextView versionTextView;               //App版本号

    /**
     * Does nothing when the TextView has not been bound, so a call made before onCreate looks it
     * up has no effect.
     */
    public final void setVersionText(String text) {
        if (null != versionTextView) {
            versionTextView.setText(text);
        }
    }

    /**
     * 获取显示App版本
     */
    public final void showAppVersion() {
        try {
            // The version comes from the package manager for this app's own package. If the
            // package is not found, the stack trace is printed and the text stays as the layout
            // set it.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            setVersionText(getString(R.string.app_version_name, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv_about);
        // Bound before showAppVersion runs at the end of onCreate, because that method writes into
        // it.
        versionTextView = findViewById(R.id.adb_about_device_version_tv);

        UIHelper.updateTopBar(this, getString(R.string.about), R.mipmap.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        }, -1, null);
        showAppVersion();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != bluetoothClient) {
            bluetoothClient = null;
        }
    }
}
