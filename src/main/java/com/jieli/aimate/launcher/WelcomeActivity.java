/*
 * Launch screen that gates the app behind a one-time user agreement, then runs permission and GPS
 * checks before moving on. The "user_agree" preference drives everything: while it is false,
 * onCreate shows the agreement layout and onResume does nothing; ticking the box and pressing
 * start relaunches this activity so the agreed path runs. On the agreed path onResume hands off to
 * PermissionManager, whose callbacks either show a settings dialog for a denied permission or,
 * when GPS is on, initialize the application and poll through the handler until the media player
 * exists before opening the connect screen.
 */
package com.jieli.aimate.launcher;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.aimate.MainApplication;
import com.jieli.aimate.ProductSelectActivity;
import com.jieli.aimate.R;
import com.jieli.aimate.utils.AppUtil;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.component.Logcat;
import com.jieli.component.PermissionManager;
import com.jieli.component.utils.PreferencesHelper;
import com.jieli.jl_dialog.Jl_Dialog;

import android.support.v7.app.AppCompatActivity;
import unnamed.SkinResources;

public class WelcomeActivity extends AppCompatActivity {

    public static final String TAG = "WelcomeActivity";


    /**
     * Passed to PermissionManager in onCreate; showPermissionDialog has message text for each
     * entry here, so a permission added here needs a matching branch there or its failure shows no
     * dialog.
     */
    public static final String[] requiredPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,

    };


    public Jl_Dialog permissionDialog, gpsDialog;
    public PermissionManager permissionManager;


    private static final int MSG_CHECK_INIT = 0x2222;
    private static final int MSG_FMF_CHECK_INIT = 0x2223;
    /**
     * Polls once per second until the media player singleton reports a player, then leaves this
     * screen; MSG_CHECK_INIT leads to the connect screen and MSG_FMF_CHECK_INIT to product
     * selection. Example: onSuccess posts the first check at 3000 ms; if the player appears at 4.5
     * s, the checks at 3 s and 4 s find null and the one at 5 s starts the activity. Returning
     * false lets the Handler also run its own handleMessage.
     */
    public final Handler handler = new Handler(msg -> {
        if (msg != null) {
            switch (msg.what) {
                case MSG_CHECK_INIT: {
                    // 等待媒体播放器初始化完成后再跳转
                    if (JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer() == null) {
                        this.handler.sendEmptyMessageDelayed(MSG_CHECK_INIT, 1000);
                    } else {
                        startConnectActivity();
                    }
                }
                break;
                case MSG_FMF_CHECK_INIT: {
                    if (JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer() == null) {
                        this.handler.sendEmptyMessageDelayed(MSG_FMF_CHECK_INIT, 1000);
                    } else {
                        startProductSelectActivity();
                    }
                }
            }
        }
        return false;
    });

    /**
     * Built once and reused while the reference is set; each button first calls dismissGpsDialog,
     * which clears it, so the next call builds a new dialog. The left button ends the activity and
     * the process; the right one opens the system location settings, and on return onResume runs
     * the permission check again if the agreement is accepted and no permission dialog is showing.
     */
    public final void showGpsDialog() {
        if (gpsDialog == null) {
            gpsDialog = Jl_Dialog.builder()
                    .title(getString(R.string.tips))
                    .content(getString(R.string.open_gpg_tip))
                    .left(getString(R.string.exit)).right(getString(R.string.to_setting))
                    .leftClickListener((v, dialogController) -> {
                        dismissGpsDialog();
                        finish();
                        System.exit(0);
                    })
                    .rightClickListener((v, dialogController) -> {
                        dismissGpsDialog();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 8118);
                    })
                    .build();
        }
        // The isShow guard keeps the same dialog fragment from being added twice when the check
        // repeats.
        if (!gpsDialog.isShow())
            gpsDialog.show(getSupportFragmentManager(), "notify_gps_dialog");
    }

    /**
     * Builds a Chinese message naming the denied permission and the settings path to grant it,
     * then shows it in a single reused dialog. Permissions without a branch below return early, so
     * no dialog appears for them.
     */
    public final void showPermissionDialog(String requestPermission, Intent intent) {
        StringBuilder builder = new StringBuilder();
        builder.append("为了能正常的使用软件，请");

        if (requestPermission.equals(Manifest.permission.READ_CONTACTS)) {
            builder.append("允许读写联系人");
        } else if (requestPermission.equals(Manifest.permission.WRITE_CONTACTS)) {
            builder.append("允许读写联系人");
        } else if (requestPermission.equals(Manifest.permission.RECORD_AUDIO)) {
            builder.append("允许使用麦克风");
        } else if (requestPermission.equals(Manifest.permission.READ_PHONE_STATE)) {
            builder.append("允许读取手机信息");
        } else if (requestPermission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            builder.append("允许获取定位信息");
        } else if (requestPermission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            builder.append("允许获取定位信息");
        } else if (requestPermission.equals(Manifest.permission.BLUETOOTH)) {
            builder.append("允许使用蓝牙");
        } else if (requestPermission.equals(Manifest.permission.BLUETOOTH_ADMIN)) {
            builder.append("允许使用蓝牙");
        } else if (requestPermission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            builder.append("允许文件读写");
        } else if (requestPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            builder.append("允许文件读写");
        } else if (requestPermission.equals(Manifest.permission.WRITE_SETTINGS)) {
            builder.append("允许使用修改手机设置");
        } else {
            return;
        }

        builder.append("操作路径为：");
        builder.append("设置>应用管理>");
        builder.append(getString(R.string.app_name)).append(">权限");

        // The first call captures the caller's intent in the right-button callback; later calls
        // only replace the builder's content text, so the right button keeps starting the intent
        // from the first call until dismissPermissionDialog clears the reference.
        if (permissionDialog == null) {
            permissionDialog = Jl_Dialog.builder()
                    .title(getString(R.string.tips))
                    .content(builder.toString())
                    .left(getString(R.string.cancel))
                    .right(getString(R.string.to_setting))
                    .leftClickListener((v, dialogController) -> finish())
                    .rightClickListener((v, dialogController) -> {
                        startActivity(intent);
                        if (permissionDialog != null) {
                            permissionDialog.dismiss();
                        }
                    })
                    .build();
        } else {
            Logcat.e(TAG, builder.toString());
            if (permissionDialog.getBuilder() != null) {
                permissionDialog.getBuilder().content(builder.toString());
            }
        }
        // Shown only when not already on screen; onResume skips the permission check while it is
        // showing, which keeps checks from stacking dialogs.
        if (!permissionDialog.isShow()) {
            Logcat.e(TAG, builder.toString());
            permissionDialog.show(getSupportFragmentManager(), "request_permission");
        }
    }

    /**
     * Dismisses only while showing and while the activity is not destroyed; the reference is
     * cleared either way so the next showPermissionDialog builds a fresh dialog.
     */
    public final void dismissPermissionDialog() {
        if (permissionDialog != null) {
            if (permissionDialog.isShow() && !isDestroyed()) {
                permissionDialog.dismiss();
            }
            permissionDialog = null;
        }
    }

    public final void dismissGpsDialog() {
        if (gpsDialog != null) {
            if (gpsDialog.isShow() && !isDestroyed()) {
                gpsDialog.dismiss();
            }
            gpsDialog = null;
        }
    }

    /**
     * The class to open comes from AppUtil; finishing after starting it keeps back navigation from
     * returning to this launch screen.
     */
    public final void startConnectActivity() {
        Logcat.e("SpeechAiManager", "BluetoothConnectActivity");
        Class cls = AppUtil.getConnectActivityClass();
        startActivity(new Intent(this, cls));
        finish();
    }

    public final void startProductSelectActivity() {
        Logcat.e("SpeechAiManager", "toProductSelectActivity");
        startActivity(new Intent(this, ProductSelectActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(this);
        boolean user_agree = sharedPreferences.getBoolean("user_agree", false);
        // The window feature must be requested before setContentView; only the agreed path goes
        // fullscreen, so the agreement screen keeps its status bar.
        if (user_agree) {
            //去掉Activity上面的标题栏
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            //去掉Activity上面的状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_welcome);

        // Must follow setContentView because it looks up views in activity_welcome.
        setupAgreementView();
        // The manager is created on both paths, but onResume only calls it once the agreement is
        // accepted.
        permissionManager = new PermissionManager(requiredPermissions, this);
        permissionManager.setOnPermissionStateCallback(new PermissionManager.OnPermissionStateCallback() {
            @Override
            public void onFailed(String permission, Intent intent) {
                Logcat.e(TAG, "showToPermissionSettingDialog ");
                showPermissionDialog(permission, intent);
            }

            @Override
            public void onSuccess() {
                Logcat.e(TAG, "onSuccess ");
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // A missing LocationManager counts as GPS on; with GPS off the flow stops at the
                // GPS dialog instead of initializing.
                if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {//判断是否开启定位
                    showGpsDialog();
                } else {
                    MainApplication.getApplication().init();
                    // Initialization starts here and the 3000 ms delay sets the first poll; the
                    // handler then retries every second.
                    handler.sendEmptyMessageDelayed(MSG_CHECK_INIT, 3000);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(this);
        boolean user_agree = sharedPreferences.getBoolean("user_agree", false);
        if(!user_agree){
            return ;
        }
        // Skipped while the permission dialog is up so no check runs underneath it; onStop
        // dismisses that dialog, so the check runs again when the user comes back.
        if (permissionDialog != null && permissionDialog.isShow()) {
            return;
        }
        permissionManager.onResume();
    }


    @Override
    public void onStop() {
        super.onStop();

        Logcat.e("onStop", "onStop 1");
        // Dismisses but keeps the reference, so a later showPermissionDialog reuses the same
        // dialog object.
        if (permissionDialog != null && permissionDialog.isShow()) {
            permissionDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Removing pending messages stops the one-second poll from starting another activity after
        // this one is gone.
        handler.removeCallbacksAndMessages(null);
        dismissPermissionDialog();
        permissionDialog = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionManager.onRequestResult(requestCode, permissions, grantResults);
    }

    /**
     * Only sets up the agreement view while "user_agree" is false; because of this early return
     * the ternaries below always see false, hiding the launcher image and showing the agreement
     * layout.
     */
    public final void setupAgreementView() {
        SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(this);
        boolean user_agree = sharedPreferences.getBoolean("user_agree", false);
        if (user_agree) {
            return;
        }

        findViewById(R.id.iv_launcher).setVisibility(user_agree ? View.VISIBLE : View.GONE);
        findViewById(R.id.agreement_layout).setVisibility(user_agree ? View.GONE : View.VISIBLE);
        ImageView iv_user_agree_logo = (ImageView) findViewById(R.id.iv_user_agree_logo);
        iv_user_agree_logo.setImageResource(R.mipmap.ic_logo_yyts);
        TextView tv = (TextView) findViewById(R.id.user_agreement_text);
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv.getPaint().setAntiAlias(true);
        Button startButton = (Button) findViewById(R.id.start_button);
        // Start stays disabled until the checkbox is ticked.
        startButton.setEnabled(false);
        CheckBox agreement_checkbox = (CheckBox) findViewById(R.id.agreement_checkbox);
        agreement_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                startButton.setEnabled(isChecked);
                // Each toggle writes the preference at once, so unticking stores false again and
                // the button turns grey.
                PreferencesHelper.putBooleanValue(getApplication(), "user_agree", isChecked);
                startButton.setBackground(SkinResources.getDrawable(WelcomeActivity.this, isChecked ? R.drawable.bg_blue_gradient : R.drawable.bg_gray_gradient));
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the stored preference rather than the checkbox, so the decision matches
                // what the relaunched activity will read.
                SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(getApplicationContext());
                boolean user_agree = sharedPreferences.getBoolean("user_agree", false);
                if (!user_agree) {
                    startButton.setSelected(false);
                    return;
                }
                // Relaunches this same activity: the new instance reads user_agree as true, goes
                // fullscreen, skips the agreement view and starts the permission check in
                // onResume.
                startActivity(new Intent(WelcomeActivity.this, WelcomeActivity.class));
                finish();
            }
        });
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, UserAgreementActivity.class));
            }
        });
    }
}
