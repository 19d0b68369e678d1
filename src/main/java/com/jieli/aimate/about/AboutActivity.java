/*
 * Shows the about screen: the app version, the connected device's firmware version, and a list of
 * functions whose rows depend on whether a device is connected. onCreate binds views, builds the
 * list and registers a Bluetooth connection listener. onResume and every connection change other
 * than status 3 refresh the version texts and the list. Tapping the firmware-update row starts an
 * OTA through FirmwareUpgradeManager, and IUpgradeCallback reports each stage into a single reused
 * progress dialog held in loadingDialog. onDestroy unregisters the listener, drops the dialog and
 * cancels any OTA still running.
 */
package com.jieli.aimate.about;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jieli.JLTuringAi.utils.TimeFormat;
import com.jieli.ac693x.home.ADVHomeActivity;
import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.home.MainActivity;
import com.jieli.aimate.ui.base.BaseActivity;
import com.jieli.aimate.utils.AppUtil;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.btmate.BtMateMainActivity;
import com.jieli.component.ActivityManager;
import com.jieli.component.ui.CommonDecoration;
import com.jieli.component.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.BaseRecyclerAdapter;
import android.support.v7.app.AlertDialog;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

    /**
     * Intent extra read in onCreate. The value 1 makes the screen show the forced-upgrade toast,
     * and a missing extra counts as 0.
     */
    public static final String KEY_UPDATE_STATUS = "update_status";
    @BindView(R.id.top_left_view)
    ImageView topLeftView;
    @BindView(R.id.top_right_view)
    ImageView topRightView;
    @BindView(R.id.top_center_tv)
    TextView topCenterTv;
    @BindView(R.id.top_center_view)
    LinearLayout topCenterView;
    @BindView(R.id.top_center_layout)
    RelativeLayout topCenterLayout;

    @BindView(R.id.about_logo)
    ImageView aboutLogo;
    @BindView(R.id.about_version_tv)
    TextView aboutVersionTv;
    @BindView(R.id.about_firmware_version_tv)
    TextView firmwareVersionTv;
    @BindView(R.id.tv_company_name)
    TextView tvCompanyName;
    @BindView(R.id.app_version_tv)
    TextView tvAppVersion;

    @BindView(R.id.about_function_view)
    RecyclerView mFunctionView;

    /**
     * The one progress dialog shared by every OTA stage. showProgressDialog creates it lazily, and
     * only dismissLoadingDialog sets it back to null, and only when it finds the dialog showing.
     */
    private AlertDialog loadingDialog;
    private AboutAdapter adapter;
    /**
     * Re-read from BluetoothClient on each refresh, so it reflects the link at the last refresh
     * rather than at creation.
     */
    private BluetoothDevice connectedDevice;

    /**
     * Singleton fetched once in onCreate; onDestroy relies on it being set.
     */
    private FirmwareUpgradeManager firmwareUpgradeManager;

    @OnClick(R.id.top_left_view)
    public void leftViewClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With one cached activity or fewer, finishing would leave no screen behind, so a home
        // screen is opened first; otherwise the activity just finishes.
        if (ActivityManager.getInstance().getCacheActivitySize() <= 1) {
            Class<?> clazz;
            // The connect screen is the default, kept when nothing is connected or the SDK type is
            // not 0, 1 or 2.
            clazz = AppUtil.getConnectActivityClass();
            if (BluetoothClient.getInstance().getConnectedDevice() != null) {
                int sdkType;
                // Picks the home screen by SDK type: 0 opens MainActivity, 1 opens
                // BtMateMainActivity and 2 opens ADVHomeActivity.
                sdkType = BluetoothClient.getInstance().getDeviceInfo().getSdkType();
                switch (sdkType) {
                    case 0:
                        clazz = MainActivity.class;
                        break;
                    case 1:
                        clazz = BtMateMainActivity.class;
                        break;
                    case 2:
                        clazz = ADVHomeActivity.class;
                        break;
                }
            }
            startActivity(new Intent(getApplicationContext(), clazz));
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        connectedDevice = BluetoothClient.getInstance().getConnectedDevice();
        initTopBar();
        initFunctionList();
        // Registered here and unregistered in onDestroy, so connection events stop reaching this
        // activity once it is destroyed.
        BluetoothClient.getInstance().registerEventListener(bluetoothEventCallback);
        firmwareUpgradeManager = FirmwareUpgradeManager.getInstance();
        if (getIntent() != null) {
            int updateStatus = getIntent().getIntExtra(KEY_UPDATE_STATUS, 0);
            if (updateStatus == 1) {
                ToastUtil.showToastLong("设备需要强制升级！");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BluetoothClient.getInstance().unregisterEventListener(bluetoothEventCallback);
        dismissLoadingDialog();
        // An upgrade still in progress is cancelled along with the screen that started it.
        if (firmwareUpgradeManager.isOTA()) {
            firmwareUpgradeManager.cancelOTA();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every return to the screen, since the connection or firmware may have
        // changed while another screen was in front.
        updateVersionInfo();
        updateAdapter();
    }

    /**
     * Only a dialog that is currently showing gets dismissed and released. A dialog that was
     * created but is hidden stays in the field and is reused by showProgressDialog.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void initFunctionList() {
        mFunctionView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        // Draws a 1-unit divider in the rc_decoration colour between rows.
        mFunctionView.addItemDecoration(new CommonDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL, getResources().getColor(R.color.rc_decoration), 1));
        mFunctionView.setHasFixedSize(true);
        updateAdapter();
    }

    private void initTopBar() {
        topCenterView.setVisibility(View.GONE);
        topCenterTv.setVisibility(View.VISIBLE);
        topCenterTv.setText(getString(R.string.about));
        topRightView.setVisibility(View.GONE);
        topLeftView.setVisibility(View.VISIBLE);
        topLeftView.setImageResource(R.mipmap.ic_back);
        //添加应用logo
        aboutLogo.setImageResource(R.mipmap.ic_logo_yyts);
    }

    /**
     * Builds one AboutItem per entry of a string array, choosing the with-device array when
     * connected and the no-device array otherwise. The check-update row gets the latest-version
     * text and no icon. The firmware-update row gets the device's version and an icon, which makes
     * it clickable. Any other row keeps a null value and no icon.
     */
    private List<AboutAdapter.AboutItem> buildFunctionItems() {
        List<AboutAdapter.AboutItem> data = new ArrayList<>();
        String[] modelArr;
        if (BluetoothClient.getInstance().isConnected()) {
            modelArr = getResources().getStringArray(R.array.about_function_list_whit_device);
        } else {
            modelArr = getResources().getStringArray(R.array.about_function_list_no_device);
        }
        for (String name : modelArr) {
            AboutAdapter.AboutItem item = new AboutAdapter.AboutItem();
            item.setItemName(name);
            if (getString(R.string.check_update).equals(name)) {
                //功能： 1、检测最新的固件版本
                item.setValue(getString(R.string.laster_version));
                item.setShowIcon(false);
            } else if (getString(R.string.firmware_update).equals(name)) {
                //功能： 2、OTA升级
                item.setValue(BluetoothClient.getInstance().getDeviceInfo().getVersion());
                item.setShowIcon(true);
            }
            data.add(item);
        }
        return data;
    }

    /**
     * Rebuilds the rows from the current connection state. The first call creates the adapter and
     * attaches the click listener. Later calls replace the data only when the adapter already
     * holds at least one row, so an empty list stays empty.
     */
    private void updateAdapter() {
        connectedDevice = BluetoothClient.getInstance().getConnectedDevice();
        List<AboutAdapter.AboutItem> items = buildFunctionItems();
        if (adapter == null) {
            adapter = new AboutAdapter(items);
            mFunctionView.setAdapter(adapter);
            adapter.setOnItemClickListener(itemClickListener);
        } else {
            if (adapter.getData().size() == 1) {
                adapter.setNewData(items);
            } else if (adapter.getData().size() > 1) {
                adapter.setNewData(items);
            }
        }
    }

    /**
     * Shows the app's own versionName from PackageManager, formatted through app_version_name. The
     * firmware line comes from DeviceStatusManager's info for the connected device and is hidden
     * when nothing is connected. When a device is connected but has no info or an empty version
     * name, the line keeps its previous text and visibility.
     */
    private void updateVersionInfo() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String appVersionName = packageInfo.versionName;
            final String name = String.format(getString(R.string.app_version_name), appVersionName);
            aboutVersionTv.setText(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        connectedDevice = BluetoothClient.getInstance().getConnectedDevice();
        if (connectedDevice != null) {
            TargetInfoResponse response = DeviceStatusManager.getInstance().getDeviceInfo(connectedDevice);
            if (response != null) {
                String firmwareVersionName = response.getVersionName();
                if (!TextUtils.isEmpty(firmwareVersionName)) {
                    firmwareVersionName = String.format(getString(R.string.firmware_version_name), firmwareVersionName);
                    firmwareVersionTv.setVisibility(View.VISIBLE);
                    firmwareVersionTv.setText(firmwareVersionName);
                }
            }
        } else {
            firmwareVersionTv.setVisibility(View.GONE);
        }
    }

    private final BaseRecyclerAdapter.ItemClickListener itemClickListener = new BaseRecyclerAdapter.ItemClickListener() {
        @Override
        public void onItemClick(BaseRecyclerAdapter baseAdapter, View view, int position) {
            if (adapter == null) return;
            AboutAdapter.AboutItem item = adapter.getItem(position);
            // Rows without an icon, such as check-update, are ignored here.
            if (item == null || !item.isShowIcon()) return;
            String itemName = item.getItemName();
            if (getString(R.string.check_update).equals(itemName)) {//检测最新固件版本
            } else if (getString(R.string.firmware_update).equals(itemName)) {
                //执行OTA升级动作
                firmwareUpgradeManager.startOTA(upgradeCallback);
            }
        }
    };

    private final IUpgradeCallback upgradeCallback = new IUpgradeCallback() {
        @Override
        public void onStartOTA() {
            JL_Log.w(TAG, "ota:firmware upgrade start...");
            // This exact string is the one showProgressDialog matches to reset the timer, title
            // and cancelability for a new run.
            showProgressDialog("开始升级");
            // Playback through the shared media player is paused while the upgrade runs, if a
            // player exists.
            if(JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer() != null){
                JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().pause();
            }
        }

        @Override
        public void onProgress(float progress) {
            JL_Log.i(TAG, "ota:firmware upgrade progress : " + progress + ",total : " + firmwareUpgradeManager.getTotalTime());
            // Progress is shown with one decimal, so 42.37 becomes "42.4%". The manager's total
            // time is truncated to int before formatting.
            showProgressDialog("升级进度：" + String.format(Locale.getDefault(), "%.1f", progress) + "%" + "\n升级时间 : " + TimeFormat.getHHMMSSFormatValue((int) firmwareUpgradeManager.getTotalTime()));
        }

        @Override
        public void onStopOTA() {
            JL_Log.w(TAG, "ota:firmware upgrade end.");
            // Shows 100% whatever the last progress value was. It then retitles the dialog and
            // makes it cancelable, leaving it open for the user to close.
            showProgressDialog("升级进度 :100% \n升级时间 : " + TimeFormat.getHHMMSSFormatValue((int) firmwareUpgradeManager.getTotalTime()));
            if (loadingDialog != null) {
                loadingDialog.setTitle("升级成功");
                loadingDialog.setCancelable(true);
            }
        }

        @Override
        public void onCancelOTA() {
            JL_Log.e(TAG, "firmware upgrade cancel.");
            ToastUtil.showToastLong("用户取消升级");
            dismissLoadingDialog();
        }

        @Override
        public void onError(final BaseError error) {
            JL_Log.e(TAG, "ota:firmware upgrade occur a error : " + error + " \n升级时间 : " + TimeFormat.getHHMMSSFormatValue((int) firmwareUpgradeManager.getTotalTime()));
            // A null error gives an empty message after the prefix.
            ToastUtil.showToastLong("升级出错:" + (error == null ? "" : error.getMessage()));
            dismissLoadingDialog();
            // For sub-code 0xff01 the screen also opens the connect activity in a new task and
            // finishes. Other errors only toast and close the dialog.
            if (error != null && error.getSubCode() == 0xff01) {
                Class<?> clazz;
                clazz = AppUtil.getConnectActivityClass();
                Intent intent = new Intent(AboutActivity.this, clazz);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * Creates the dialog on first use with a non-cancelable in-progress title. Later calls change
     * only the message, except the start message, which also resets the manager's timer and
     * restores the title and non-cancelable state left by a previous success. The timer is reset
     * only when the dialog is reused, not when it is first built. The isDestroyed check keeps a
     * late callback from showing the dialog on a destroyed activity.
     */
    private void showProgressDialog(String msg) {
        if (loadingDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
            builder.setTitle("升级中");
            builder.setMessage(msg);
            builder.setCancelable(false);
            loadingDialog = builder.create();
            loadingDialog.setIcon(R.mipmap.ic_device_selected);
        } else {
            if(msg.equals("开始升级")){
                firmwareUpgradeManager.resetTotalTime();
                loadingDialog.setTitle("升级中");
                loadingDialog.setCancelable(false);
            }
            loadingDialog.setMessage(msg);
        }
        if (!loadingDialog.isShowing() && !isDestroyed()) {
            loadingDialog.show();
        }
    }

    private final BluetoothEventCallbackImpl bluetoothEventCallback = new BluetoothEventCallbackImpl() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // Status 3 is skipped; every other status refreshes the versions and the rows.
            if (status != 3) {
                updateVersionInfo();
                updateAdapter();
            }
        }
    };
}
