/*
 * Runs the device connection screen: a list of history devices and a list of scan results, both
 * filled by an IDeviceConnectPresenter that calls back into this activity through the
 * IDeviceConnectViewController methods. When the presenter reports a nearby device with a
 * BleScanMessage, a fast-connect prompt appears either as a floating window owned by
 * FloatingViewService, which needs the overlay permission and is bound on demand, or as an
 * in-layout FastConnectEdrDialog that closes itself after 5000 ms. Prompts the user finishes or
 * opens settings from are put in BlacklistHandler under a key built from address and message seq,
 * so the same advertisement does not raise them again. After a connection, navigateToHomeByType
 * starts a home activity chosen by sdk type, finishes the other two and finishes this screen. The
 * pending fields and pendingSettingsConnect carry state across the permission round trip and the
 * wait for a connection status.
 */
package com.jieli.ac693x.connect;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jieli.ac693x.about.AdvAboutActivity;
import com.jieli.ac693x.home.ADVHomeActivity;
import com.jieli.ac693x.settings.SettingsSubActivity;
import com.jieli.ac693x.util.UIHelper;
import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.home.MainActivity;
import com.jieli.aimate.ui.base.BaseActivity;
import com.jieli.aimate.ui.widget.product_dialog.BlacklistHandler;
import com.jieli.aimate.ui.widget.product_dialog.FastConnectEdrDialog;
import com.jieli.aimate.ui.widget.product_dialog.FloatingViewService;
import com.jieli.aimate.utils.AppUtil;
import com.jieli.aimate.utils.ProductUtil;
import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.btmate.BtMateMainActivity;
import com.jieli.component.ActivityManager;
import com.jieli.component.utils.ToastUtil;
import com.jieli.jl_dialog.Jl_Dialog;
import com.jieli.jl_dialog.interfaces.OnViewClickListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;

public class DeviceConnectActivity extends BaseActivity implements IDeviceConnectViewController {
    private Jl_Dialog disconnectDialog, connectingDialog, permissionDialog;
    private FastConnectEdrDialog fastConnectDialog;
    /**
     * Non-null while an overlay-permission settings screen started with request code 1345 is open.
     * showFloatingConnectWindow returns early while it is set, and onActivityResult clears it.
     */
    private Intent pendingIntent;
    /**
     * Device and scan message held while overlay permission is requested, then passed to
     * FloatingViewService once granted; cleared on dismiss, on refusal or when the service
     * disconnects.
     */
    private BluetoothDevice pendingDevice;
    private BleScanMessage pendingScanMessage;
    private BlacklistHandler blacklistHandler;
    /**
     * Drives only the pull-to-refresh spinner. refreshListener sets it and the 800 ms runnable
     * clears it, whatever the scan itself is doing.
     */
    private volatile boolean scanning = false;
    private RelativeLayout myDeviceLayout;
    private RecyclerView historyDeviceList;
    private HistoryDeviceAdapter historyAdapter;
    private AVLoadingIndicatorView otherDeviceProgress;
    private SwipeRefreshLayout otherDeviceSwipeLayout;
    private RecyclerView otherDeviceList;
    private ScanResultAdapter scanResultAdapter;
    private IDeviceConnectPresenter presenter;
    private FloatingViewService floatingService;
    /**
     * serviceBinding is true from a successful bindService call until onServiceConnected.
     * serviceBound stays true until unbindFloatingService, and it alone decides whether
     * unbindService runs.
     */
    private boolean serviceBinding = false;
    private boolean serviceBound = false;
    /**
     * Set by onSettings when it starts a connection, so the next status 1 or 4 opens the home
     * screen. notifyDeviceConnectStatus clears it on every status except 3.
     */
    private boolean pendingSettingsConnect = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_connect);
        initViews();
        // The scan starts before the connected-device check so scan results can arrive while the
        // top bar is being chosen.
        getOrCreatePresenter().startBleScan();
        // Stays 2 when no device is connected or no device info is stored, which gives the top bar
        // with the settings icon and no back arrow.
        int sdkType = 2;
        BluetoothDevice connectedDevice = getOrCreatePresenter().getConnectedBtDevice();
        if (connectedDevice != null) {
            TargetInfoResponse deviceInfo = DeviceStatusManager.getInstance().getDeviceInfo(connectedDevice);
            if (deviceInfo != null) {
                sdkType = deviceInfo.getSdkType();
            }
        }
        updateTopBarForSdk(sdkType);
        // append is false, so the history adapter gets the presenter's full list rather than an
        // addition.
        updateHistoryDeviceListUI(getOrCreatePresenter().getHistoryBtDeviceList(), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean isFastConnectDialogShowing() {
        return (floatingService != null && floatingService.isFloatingWindowShowing())
                || (fastConnectDialog != null && fastConnectDialog.isShowing());
    }

    @Override
    public void notifyDeviceConnectStatus(BluetoothDevice device, int status) {
        // Status 3 returns before anything runs, so neither the history list nor
        // pendingSettingsConnect changes.
        if (status == 3) return;
        updateHistoryDeviceListUI(getOrCreatePresenter().getHistoryBtDeviceList(), false);
        switch (status) {
            case 1:
            case 4: {
                TargetInfoResponse deviceInfo = DeviceStatusManager.getInstance().getDeviceInfo(device);
                // Without device info the sdk type falls back to 2, the same default onCreate
                // uses.
                int sdkType = deviceInfo != null ? deviceInfo.getSdkType() : 2;
                updateTopBarForSdk(sdkType);
                // Navigation happens only when onSettings started this connection;
                // navigateToHomeByType finishes this activity.
                if (pendingSettingsConnect) {
                    pendingSettingsConnect = false;
                    navigateToHomeByType(sdkType);
                }
            }
            break;
            case 0:
            // Status 0 or 2 restarts the BLE scan so the scan results list is refilled.
            case 2: {
                getOrCreatePresenter().startBleScan();
            }
            break;
        }
        // Cleared for every status that reaches here, including 0 and 2. A navigation waiting on
        // the settings connection therefore lasts only until the next status report.
        pendingSettingsConnect = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Removes both the fast-connect timeout message and any pending 800 ms refresh reset, so
        // neither runs against a destroyed activity.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        dismissDisconnectDialog();
        dismissConnectingDialog();
        // true is passed through to the floating window and the dialog as notifyDevice.
        dismissFastConnectEdrDialog(true);
        dismissPermissionDialog();
        // The service was both started and bound, so it is unbound first and then stopped.
        unbindFloatingService();
        stopService(new Intent(this, FloatingViewService.class));
        if(blacklistHandler != null){
            blacklistHandler.release();
            blacklistHandler = null;
        }
        // The field is nulled after release, so a later getOrCreatePresenter call builds a new
        // presenter instead of reusing the released one.
        IDeviceConnectPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.release();
            this.presenter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        JL_Log.w("zzc", "onActivityResult >>> requestCode : " + requestCode);
        if (requestCode == 1345) {//弹窗权限
            // The user can come back from settings without granting the permission, in which case
            // the explanation dialog is shown again and the saved prompt stays pending.
            if (!ProductUtil.isCanDrawOverlays(this)) {
                showPermissionDialog(getString(R.string.request_floating_window_permission_tips));
            } else {
                // Replays the prompt saved by showFloatingConnectWindow, now that the overlay can
                // be drawn, and clears the saved values.
                Intent intent = new Intent(this, FloatingViewService.class);
                intent.putExtra("bluetooth_device", pendingDevice);
                intent.putExtra("ble_scan_message", pendingScanMessage);
                ContextCompat.startForegroundService(getApplicationContext(), intent);
                bindFloatingService();
                pendingDevice = null;
                pendingScanMessage = null;
            }
            // Cleared in both branches so showFloatingConnectWindow and the Allow button can start
            // a new request.
            pendingIntent = null;
        } else if (requestCode == 1277) {
            updateHistoryDeviceListUI(getOrCreatePresenter().getHistoryBtDeviceList(), false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When connected, back goes to the home screen for the connected device's sdk type.
        if (BluetoothClient.getInstance().isConnected()) {
            navigateToHomeByType(BluetoothClient.getInstance().getDeviceInfo().getSdkType());
        } else if (!AppUtil.isFastDoubleClick()) {
            ToastUtil.showToastShort(getString(R.string.bt_not_connect_device) + "," + getString(R.string.double_tap_to_exit));
        } else {
            ActivityManager.getInstance().popAllActivity();
            finish();
        }
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public void updateScanStatus(boolean scanning, boolean success) {
        // Visibility follows success alone; the scanning argument is not read here.
        otherDeviceProgress.setVisibility(success ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateHistoryDeviceListUI(List<HistoryBluetoothDevice> deviceArrayList, boolean append) {
        // A null list is treated as an empty replacement, which also hides the my-device section
        // below.
        if (deviceArrayList == null) {
            deviceArrayList = new ArrayList<>();
            append = false;
        }
        // The adapter is built and its click listeners wired on the first call only; later calls
        // replace or append data.
        if (historyAdapter == null) {
            historyAdapter = new HistoryDeviceAdapter();
            historyAdapter.setNewData(deviceArrayList);
            historyAdapter.setOnItemIconClickListener(iconClickListener);
            historyAdapter.setOnItemClickListener(itemClickListener);
        } else if (!append) {
            historyAdapter.setNewData(deviceArrayList);
        } else {
            historyAdapter.addData(deviceArrayList);
        }
        historyDeviceList.setAdapter(historyAdapter);
        if (myDeviceLayout != null) {
            // Visibility follows the size of the list passed in, not the adapter's total.
            // Appending an empty list hides the section even if the adapter still holds items.
            myDeviceLayout.setVisibility(deviceArrayList.size() != 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateScanResultListUI(List<BluetoothDevice> scanDeviceArrayList, boolean append) {
        if (scanDeviceArrayList == null) {
            scanDeviceArrayList = new ArrayList<>();
            append = false;
        }
        if (scanResultAdapter == null) {
            scanResultAdapter = new ScanResultAdapter();
            scanResultAdapter.setNewData(scanDeviceArrayList);
            scanResultAdapter.setOnItemClickListener(itemClickListener);
        } else if (!append) {
            scanResultAdapter.setNewData(scanDeviceArrayList);
        } else {
            scanResultAdapter.addData(scanDeviceArrayList);
        }
        otherDeviceList.setAdapter(scanResultAdapter);
    }

    @Override
    public void updateTopBarUI(String title, int leftIcon, View.OnClickListener leftListener,
                               int rightIcon, View.OnClickListener rightListener) {
        UIHelper.updateTopBar(this, title, leftIcon, leftListener, rightIcon, rightListener);
    }

    @Override
    public void showConnectingDialog(BluetoothDevice device) {
        // Dismissed without notifying the device, so the connecting dialog is never shown
        // alongside a fast-connect prompt.
        if (isFastConnectDialogShowing()) {
            dismissFastConnectEdrDialog(false);
        }
        // Built once, cannot be cancelled by the user, and reused until dismissConnectingDialog
        // nulls it.
        if (connectingDialog == null) {
            connectingDialog = Jl_Dialog.builder()
                    .title(getString(R.string.tips))
                    .content(getString(R.string.bt_connecting))
                    .showProgressBar(true)
                    .width(0.8f)
                    .cancel(false)
                    .build();
        }
        // isShow prevents adding the fragment twice; the finishing and destroyed checks keep it
        // off a dying activity.
        if (!connectingDialog.isShow() && !isFinishing() && !isDestroyed()) {
            connectingDialog.show(getSupportFragmentManager(), "connecting_to_ble");
        }
    }

    @Override
    public void dismissConnectingDialog() {
        if (connectingDialog != null) {
            if (connectingDialog.isShow()) {
                connectingDialog.dismiss();
            }
            connectingDialog = null;
        }
    }

    @Override
    public void showFastConnectEdrDialog(BluetoothDevice device, BleScanMessage message) {
        if (device == null) return;
        if (message == null) return;
        if (connectingDialog != null && connectingDialog.isShow()) {
            JL_Log.i(TAG, "showConnectDeviceDialog ::  mConnectingDialog is Showing,");
            return;//连接设备弹窗存在，不弹出扫描界面的连接设备弹窗
        }
        // The key joins address and message seq, so the same device advertising a new seq gets
        // through. If a blacklisted device is the one on screen, its prompt is closed without
        // notifying the device.
        if (getOrCreateBlacklistHandler().isContains(BlacklistHandler.getBlackFlag(device.getAddress(), message.getSeq()))) {
            JL_Log.w(TAG, "showConnectDeviceDialog ::  device on the blacklist");
            if (isDeviceCurrentlyShown(device)) {
                dismissFastConnectEdrDialog(false);
            }
            return;
        }
        // The choice between floating window and in-layout dialog comes from the preference the
        // permission dialog's Allow and Ban buttons write.
        if (ProductUtil.isAllowFloatingWindow(getApplicationContext())) {
            showFloatingConnectWindow(device, message);
        } else {
            showFastConnectDialog(device, message);
        }
    }

    @Override
    public void dismissFastConnectEdrDialog(boolean notifyDevice) {
        // The floating window is dismissed only when overlays can be drawn; the in-layout dialog
        // is dismissed in every case.
        if (ProductUtil.isCanDrawOverlays(getApplicationContext())) {
            dismissFloatingWindow(notifyDevice);
        }
        dismissFastConnectDialog(notifyDevice);
        pendingDevice = null;
        pendingScanMessage = null;
    }

    /**
     * Cached from the singleton and released in onDestroy.
     */
    private BlacklistHandler getOrCreateBlacklistHandler(){
        if(blacklistHandler == null){
            blacklistHandler = BlacklistHandler.getInstance();
        }
        return blacklistHandler;
    }

    /**
     * Built lazily on first use, including any use after onDestroy nulls the field.
     */
    private IDeviceConnectPresenter getOrCreatePresenter() {
        if (presenter == null) {
            presenter = new DeviceConnectPresenterImpl(this);
        }
        return presenter;
    }

    /**
     * Must run before any list update, since updateHistoryDeviceListUI and updateScanResultListUI
     * use these views without null checks.
     */
    private void initViews() {
        myDeviceLayout = findViewById(R.id.device_connect_my_device_layout);

        historyDeviceList = findViewById(R.id.device_connect_history_device_list);
        historyDeviceList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));


        otherDeviceProgress = findViewById(R.id.device_connect_other_device_pb);
        otherDeviceProgress.setVisibility(View.GONE);

        otherDeviceSwipeLayout = findViewById(R.id.device_connect_other_device_swipe_layout);
        otherDeviceSwipeLayout.setColorSchemeColors(
                getResources().getColor(android.R.color.black),
                getResources().getColor(android.R.color.darker_gray),
                getResources().getColor(android.R.color.black),
                getResources().getColor(android.R.color.background_light)
        );
        otherDeviceSwipeLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        otherDeviceSwipeLayout.setSize(SwipeRefreshLayout.DEFAULT);
        otherDeviceSwipeLayout.setOnRefreshListener(refreshListener);

        otherDeviceList = findViewById(R.id.device_connect_other_device_list);
        otherDeviceList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    }

    private boolean isScanning() {
        return scanning;
    }

    private void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    /**
     * Built once and kept until dismissDisconnectDialog nulls it. Confirm asks the presenter to
     * disconnect and then dismisses; Cancel only dismisses.
     */
    private void showDisconnectDialog() {
        if (disconnectDialog == null) {
            disconnectDialog = Jl_Dialog.builder()
                    .title(getString(R.string.tips))
                    .content(getString(R.string.disconnect_device_tips))
                    .showProgressBar(false)
                    .width(0.8f)
                    .cancel(true)
                    .left(getString(R.string.cancel))
                    .leftColor(getResources().getColor(R.color.text_settings_value))
                    .leftClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment controller) {
                            dismissDisconnectDialog();
                        }
                    })
                    .right(getString(R.string.confirm))
                    .rightColor(getResources().getColor(R.color.blue_text_color))
                    .rightClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment controller) {
                            getOrCreatePresenter().disconnectBtDevice();
                            dismissDisconnectDialog();

                        }
                    }).build();
        }
        if (!disconnectDialog.isShow() && !isFinishing() && !isDestroyed()) {
            disconnectDialog.show(getSupportFragmentManager(), "notify_dialog");
        }
    }

    private void dismissDisconnectDialog() {
        if (disconnectDialog != null) {
            if (disconnectDialog.isShow()) {
                disconnectDialog.dismiss();
            }
            disconnectDialog = null;
        }
    }

    private void dismissPermissionDialog() {
        if (permissionDialog != null) {
            if (permissionDialog.isShow()) {
                permissionDialog.dismiss();
            }
            permissionDialog = null;
        }
    }

    /**
     * Ignored while a refresh is already marked as scanning. The spinner is cleared after 800 ms
     * no matter how the scan started here ends.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = () -> {
        if (!isScanning()) {
            setScanning(true);
            otherDeviceSwipeLayout.setRefreshing(isScanning());
            getOrCreatePresenter().startBleScan();
            this.timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isScanning()) {
                        setScanning(false);
                        otherDeviceSwipeLayout.setRefreshing(isScanning());
                    }
                }
            }, 800);
        }
    };

    /**
     * what code of the auto-dismiss message; the handler closes only the in-layout dialog, never
     * the floating window.
     */
    private final static int MSG_WHAT_TIMEOUT = 12885;
    private final Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (null != msg) {
                if (msg.what == MSG_WHAT_TIMEOUT) {
                    dismissFastConnectDialog(false);
                }
            }
            // Returning false lets the Handler pass the message on to its own handleMessage as
            // well.
            return false;
        }
    });

    /**
     * Cancels before posting so each call gives a full 5000 ms from now. For example, a message
     * update at 3000 ms moves the dismissal to 8000 ms.
     */
    private void startTimeoutCountdown() {
        cancelTimeoutCountdown();
        timeoutHandler.sendEmptyMessageDelayed(MSG_WHAT_TIMEOUT, 5000);
    }

    private void cancelTimeoutCountdown() {
        if (timeoutHandler.hasMessages(MSG_WHAT_TIMEOUT)) {
            timeoutHandler.removeMessages(MSG_WHAT_TIMEOUT);
        }
    }

    /**
     * Shared by both adapters; the adapter's identity decides the branch, and positions outside
     * the data range are ignored.
     */
    private final BaseRecyclerAdapter.ItemClickListener itemClickListener = new BaseRecyclerAdapter.ItemClickListener() {
        @Override
        public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
            if (adapter == null) return;
            if (adapter == historyAdapter) {
                if (position >= 0 && position < historyAdapter.getData().size()) {
                    HistoryBluetoothDevice device = historyAdapter.getItem(position);
                    if (device != null) {
                        String address = device.getAddress();
                        // Only the connected history entry reacts to a tap, by asking whether to
                        // disconnect; taps on other history entries do nothing here.
                        if (getOrCreatePresenter().isConnectedDevice(address)) {
                            showDisconnectDialog();
                        }
                    }
                }
            } else if (adapter == scanResultAdapter) {
                if (position >= 0 && position < scanResultAdapter.getData().size()) {
                    BluetoothDevice device = scanResultAdapter.getItem(position);
                    if (device != null) {
                        // A tap on a scan result asks the presenter to connect to that device.
                        getOrCreatePresenter().connectBtDevice(device);
                    }
                }
            }
        }
    };
    private final HistoryDeviceAdapter.OnItemIconClickListener iconClickListener = new HistoryDeviceAdapter.OnItemIconClickListener() {
        @Override
        public void onItemIconClick(View view, int position, HistoryBluetoothDevice historyBluetoothDevice) {
            if (historyBluetoothDevice == null) return;
            String address = historyBluetoothDevice.getAddress();
            // For the connected device the icon opens the home screen, passing the entry's chip
            // type as the sdk type.
            if (getOrCreatePresenter().isConnectedDevice(address)) {
                navigateToHomeByType(historyBluetoothDevice.getChipType());
            } else {
                Bundle bundle = new Bundle();
                bundle.putParcelable("history_device", historyBluetoothDevice);
                // Request code 1277 makes onActivityResult reload the history list when the
                // settings page returns.
                SettingsSubActivity.startSubSettings(DeviceConnectActivity.this, 1277, HistoryDeviceFragment.class.getSimpleName(), bundle);
            }
        }
    };

    private void showFastConnectDialog(BluetoothDevice device, BleScanMessage message) {
        if (device == null) return;
        if (message == null) return;
        // A new dialog replaces one that exists but is not showing. When one is showing for the
        // same device, its message is updated and the timeout restarted.
        if (fastConnectDialog == null || !fastConnectDialog.isShowing()) {
            fastConnectDialog = new FastConnectEdrDialog.Builder(this)
                    .setBluetoothDevice(device)
                    .setBleScanMessage(message)
                    .setFastConnectListener(fastConnectListener)
                    .create();
        } else if (fastConnectDialog.isShowing() && BluetoothUtil.deviceEquals(fastConnectDialog.getBuilder().getBluetoothDevice(), device)) {
            fastConnectDialog.updateBleScanMessage(message);
            startTimeoutCountdown();
        }
        // A dialog is shown only for a non-zero action, and only if none is showing yet. For
        // example, with a dialog showing device A, a call for device B matches neither branch
        // above and B is ignored.
        if (message.getAction() != 0
                && !fastConnectDialog.isShowing()) {
            LinearLayout layout = findViewById(R.id.device_connect_basic_layout);
            if (layout != null && !isFinishing() && !isDestroyed()) {
                fastConnectDialog.showDialog(layout);
                startTimeoutCountdown();
            }
        }
    }

    /**
     * Always drops the reference, so the next showFastConnectDialog builds a new dialog.
     */
    private void dismissFastConnectDialog(boolean notifyDevice) {
        if (fastConnectDialog != null) {
            if (fastConnectDialog.isShowing()) {
                fastConnectDialog.dismissDialog(notifyDevice);
            }
            fastConnectDialog = null;
        }
    }

    private void showFloatingConnectWindow(BluetoothDevice device, BleScanMessage message) {
        // Without overlay permission the prompt is saved and the permission dialog shown. A second
        // prompt while a settings request is open is dropped.
        if (!ProductUtil.isCanDrawOverlays(this)) {
            if (pendingIntent != null) return;
            pendingDevice = device;
            pendingScanMessage = message;
            showPermissionDialog(getString(R.string.request_floating_window_permission_tips));
        } else {
            // Starts the service when none is connected, when no window is showing, or when the
            // message equals the one shown. A different message while a window is showing is left
            // out.
            if (floatingService == null || !floatingService.isFloatingWindowShowing() ||
                    ProductUtil.equalScanMessage(floatingService.getBleScanMessage(), message)) {
                Intent intent = new Intent(this, FloatingViewService.class);
                intent.putExtra("bluetooth_device", device);
                intent.putExtra("ble_scan_message", message);
                ContextCompat.startForegroundService(getApplicationContext(), intent);
                // bindFloatingService does nothing while a bind is in progress or a service is
                // connected.
                bindFloatingService();
            }
        }
    }

    private void dismissFloatingWindow(boolean notifyDevice) {
        if (floatingService != null && floatingService.isFloatingWindowShowing()) {
            floatingService.dismissWindow(notifyDevice);
        }
    }

    /**
     * The floating window wins when both could apply. With nothing showing, shownDevice stays null
     * and is compared through BluetoothUtil.deviceEquals.
     */
    private boolean isDeviceCurrentlyShown(BluetoothDevice device) {
        if(device == null) return false;
        BluetoothDevice shownDevice = null;
        if(floatingService != null && floatingService.isFloatingWindowShowing()){
            shownDevice = floatingService.getScanDevice();
        } else if(fastConnectDialog != null && fastConnectDialog.isShowing()){
            shownDevice = fastConnectDialog.getBuilder().getBluetoothDevice();
        }
        return BluetoothUtil.deviceEquals(shownDevice, device);
    }

    /**
     * Not cancellable, so one of its two buttons must close it. The message is used only when the
     * dialog is built; dismissPermissionDialog nulls it so the next call rebuilds it.
     */
    private void showPermissionDialog(String message) {
        if (permissionDialog == null) {
            permissionDialog = Jl_Dialog.builder()
                    .title(getString(R.string.tips))
                    .content(message)
                    .showProgressBar(false)
                    .width(0.8f)
                    .left(getString(R.string.allow))
                    .leftClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment controller) {
                            // Allow turns on the floating-window preference and opens the system
                            // overlay settings if permission is still missing and no request is
                            // open; the result returns as request code 1345.
                            ProductUtil.setIsAllowFloatingWindow(true);
                            if (pendingIntent == null && !ProductUtil.isCanDrawOverlays(DeviceConnectActivity.this)) {
                                pendingIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(pendingIntent, 1345);
                            }
                            dismissPermissionDialog();
                        }
                    }).right(getString(R.string.ban)).rightClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment controller) {
                            // Ban turns the preference off, so later prompts use the in-layout
                            // dialog, and drops the saved prompt.
                            ProductUtil.setIsAllowFloatingWindow(false);
                            pendingDevice = null;
                            pendingScanMessage = null;
                            dismissPermissionDialog();
                        }
                    }).cancel(false).build();
        }
        if (!permissionDialog.isShow() && !isFinishing()) {
            permissionDialog.show(getSupportFragmentManager(), "request_floating_permission");
        }
    }

    private final ServiceConnection floatingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            JL_Log.i(TAG, "onServiceConnected:: ---------> " + name);
            // The floating window gets the same listener as the in-layout dialog, so both prompts
            // lead to the same connect, finish and settings handling.
            FloatingViewService.FloatingBinder binder = (FloatingViewService.FloatingBinder) service;
            if (binder != null) {
                floatingService = binder.getService();
                floatingService.setOnFastConnectListener(fastConnectListener);
                serviceBinding = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            JL_Log.w(TAG, "onServiceDisconnected:: ---------> " + name);
            // serviceBound is left set, so unbindFloatingService still calls unbindService after
            // the connection drops.
            pendingDevice = null;
            pendingScanMessage = null;
            floatingService = null;
        }
    };

    private void bindFloatingService() {
        if (!serviceBinding && floatingService == null) {
            Intent intent = new Intent(this, FloatingViewService.class);
            // serviceBinding takes the result of bindService, so a failed bind leaves both flags
            // false and allows a later retry.
            serviceBinding = bindService(intent, floatingServiceConnection, Context.BIND_AUTO_CREATE);
            if (serviceBinding) {
                serviceBound = true;
            }
        }
    }

    private void unbindFloatingService() {
        // Unbinds whenever a bind request succeeded, whether or not a service was delivered.
        if (serviceBound) {
            serviceBound = false;
            serviceBinding = false;
            floatingService = null;
            unbindService(floatingServiceConnection);
        }
    }

    private void updateTopBarForSdk(int sdkType) {
        // Type 2 shows the settings icon on the right, which opens AdvAboutActivity, and no left
        // icon. Every other type shows a back arrow that runs onBackPressed and no right icon.
        if (sdkType == 2) {
            updateTopBarUI(getString(R.string.device_connection), -1, null, R.mipmap.ic_settings_white,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(DeviceConnectActivity.this, AdvAboutActivity.class));
                        }
                    });
        } else {
            updateTopBarUI(getString(R.string.device_connection),
                    R.mipmap.ic_back, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    }, -1, null);
        }
    }

    /**
     * Type 1 starts BtMateMainActivity, 0 starts MainActivity and 2 starts ADVHomeActivity, each
     * finishing the other two if ActivityManager finds them. Any other type starts nothing and
     * finishes nothing else, but this activity still finishes.
     */
    private void navigateToHomeByType(int sdkType) {
        Class<?> clazz = null;
        List<String> activities = new ArrayList<>();
        switch (sdkType) {
            case 1:
                clazz = BtMateMainActivity.class;
                activities.add(MainActivity.class.getName());
                activities.add(ADVHomeActivity.class.getName());
                break;
            case 0:
                clazz = MainActivity.class;
                activities.add(BtMateMainActivity.class.getName());
                activities.add(ADVHomeActivity.class.getName());
                break;
            case 2:
                clazz = ADVHomeActivity.class;
                activities.add(MainActivity.class.getName());
                activities.add(BtMateMainActivity.class.getName());
                break;
        }
        if (activities.size() > 0) {
            for (String activityName : activities) {
                Activity activity = ActivityManager.getInstance().findActivtyByName(activityName);
                if (activity != null) activity.finish();
            }
        }
        if (clazz != null) {
            JL_Log.e(TAG, "--------------->clazz ::  " + clazz.getSimpleName());
            startActivity(new Intent(this, clazz));
        }
        finish();
    }

    private final FastConnectEdrDialog.OnFastConnectListener fastConnectListener = new FastConnectEdrDialog.OnFastConnectListener() {
        @Override
        public void onConnect(BluetoothDevice device, BleScanMessage bleScanMessage) {
            if (bleScanMessage == null) return;
            if (bleScanMessage.isEnableConnect()) {
                JL_Log.i(TAG, "onConnect  ===>> " + BluetoothUtil.printBtDeviceInfo(device));
                if (device != null) {
                    getOrCreatePresenter().connectBtDevice(device);
                }
            } else {
                JL_Log.w(TAG, "onConnect  ===>> " + bleScanMessage);
                String edrAddr = bleScanMessage.getEdrAddr();
                if (edrAddr != null) {
                    getOrCreatePresenter().connectEdrDevice(edrAddr);
                }
            }
        }

        @Override
        public void onDismiss(BluetoothDevice device, boolean isCancelled) {
            JL_Log.w(TAG, "onDismiss  ===>> edrAddr : " + device.getAddress() + ", " + isCancelled);
            timeoutHandler.removeMessages(MSG_WHAT_TIMEOUT);
            if(isCancelled){
                getOrCreatePresenter().stopDeviceNotifyAdvInfo(commandCallback);
            }
            pendingDevice = null;
            pendingScanMessage = null;
            fastConnectDialog = null;
        }

        @Override
        public void onFinish(BluetoothDevice device, BleScanMessage message) {
            JL_Log.e(TAG, "-onFinish- >> ");
            getOrCreateBlacklistHandler().addData(BlacklistHandler.getBlackFlag(device.getAddress(), message.getSeq()));
            getOrCreatePresenter().stopDeviceNotifyAdvInfo(commandCallback);
            dismissFastConnectEdrDialog(true);

            if (!BluetoothClient.getInstance().isConnected()
                    && message.isEnableConnect()) {
                getOrCreatePresenter().connectBtDevice(device);
            }
        }

        @Override
        public void onSettings(BluetoothDevice device, BleScanMessage message) {
            JL_Log.e(TAG, "-onSettings- >> ");
            getOrCreateBlacklistHandler().addData(BlacklistHandler.getBlackFlag(device.getAddress(), message.getSeq()));
            getOrCreatePresenter().stopDeviceNotifyAdvInfo(commandCallback);
            dismissFastConnectEdrDialog(true);

            if (!BluetoothClient.getInstance().isConnected()
                    && message.isEnableConnect()) {
                pendingSettingsConnect = true;
                getOrCreatePresenter().connectBtDevice(device);
                return;
            }
            navigateToHomeByType(BluetoothClient.getInstance().getDeviceInfo().getSdkType());
        }
    };

    /**
     * Receives the reply to stopDeviceNotifyAdvInfo and only logs it, so a failed stop request
     * changes nothing on screen.
     */
    private final CommandCallback commandCallback = new CommandCallback() {
        @Override
        public void onErrCode(BaseError error) {
            JL_Log.w(TAG, "onErrCode :: " + error);
        }

        @Override
        public void onCommandResponse(CommandBase commandBase) {
            JL_Log.d(TAG, "onCommandResponse :: " + commandBase);
        }
    };
}
