/*
 * Shows a list of found Bluetooth devices, connects or disconnects on tap, and prompts the user to
 * connect a nearby device through either a floating window service or an in-activity fast-connect
 * dialog. Scan and connection work go through a BluetoothConnectController created in onCreate.
 * Its UI entry points (updateScanStatus, addFoundDevice, showConnectDeviceDialog,
 * showConnectingDialog, hideConnectingDialog, onDeviceConnectionChanged) are public and are not
 * called within this class. A single Handler carries a fast-connect dialog timeout and a rescan
 * request. The pending device and scan message fields hold a prompt across the overlay-permission
 * round trip to system settings, and the blacklist keeps a device prompt from coming back after it
 * finishes. Leaving for a home screen goes through switchHomeActivity, which picks the screen from
 * the connected device's SDK type.
 */
package com.jieli.aimate.bluetooth.connect;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jieli.ac693x.home.ADVHomeActivity;
import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.home.MainActivity;
import com.jieli.aimate.ui.adapter.BluetoothDeviceAdapter;
import com.jieli.aimate.ui.base.BaseActivity;
import com.jieli.aimate.ui.widget.product_dialog.BlacklistHandler;
import com.jieli.aimate.ui.widget.product_dialog.FastConnectEdrDialog;
import com.jieli.aimate.ui.widget.product_dialog.FloatingViewService;
import com.jieli.aimate.utils.AppUtil;
import com.jieli.aimate.utils.IScreenEventListener;
import com.jieli.aimate.utils.ProductUtil;
import com.jieli.aimate.utils.ScreenEventManager;
import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.SetDeviceNotifyAdvInfoCmd;
import com.jieli.bluetooth.bean.parameter.SetDeviceNotifyAdvInfoParam;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.btmate.BtMateMainActivity;
import com.jieli.component.ActivityManager;
import com.jieli.component.Logcat;
import com.jieli.component.ui.CommonDecoration;
import com.jieli.component.utils.ToastUtil;
import com.jieli.jl_dialog.Jl_Dialog;
import com.jieli.jl_dialog.interfaces.OnViewClickListener;
import com.jieli.test.FileTransTestActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;

/**
 * 设备连接界面
 */
public class BluetoothConnectActivity extends BaseActivity {
    /**
     * Extra keys for the Intent that starts FloatingViewService; onActivityResult and
     * startFloatingService both fill them, so the device and its scan message reach the service
     * under these names.
     */
    public static final String KEY_BLUETOOTH_DEVICE = "bluetooth_device";
    public static final String KEY_BLE_SCAN_MESSAGE = "ble_scan_message";

    /**
     * Delay in milliseconds before the fast-connect dialog is closed by the handler's timeout
     * message; each scheduleFastConnectTimeout call restarts this full window.
     */
    public static final int SHOW_DIALOG_TIMEOUT = 5000;

    /**
     * Non-null while the overlay-permission settings screen has been launched and not yet
     * returned; startFloatingService and the permission dialog's allow button check it so only one
     * settings request is outstanding, and onActivityResult clears it.
     */
    public Intent pendingIntent;
    /**
     * Device and scan message held while overlay permission is requested, so onActivityResult can
     * start the floating service for them once permission is granted; cleared by dismissals, the
     * ban button and service disconnects.
     */
    public BluetoothDevice pendingDevice;
    public BleScanMessage pendingScanMessage;

    @BindView(R.id.bar_default_seacher)
    public ProgressBar barDefaultSeacher;
    @BindView(R.id.ll_test_list)
    public LinearLayout llDeviceList;
    @BindView(R.id.rc_default_bluetooth)
    public RecyclerView rcDefaultBluetooth;
    @BindView(R.id.tv_default_seacher_tip)
    public TextView tvDefaultSeacherTip;
    public BluetoothDeviceAdapter deviceAdapter;
    @BindView(R.id.top_center_tv)
    public TextView topCenterTv;
    @BindView(R.id.top_center_view)
    public LinearLayout topCenterView;
    @BindView(R.id.top_left_view)
    public ImageView topLeftView;
    @BindView(R.id.top_right_view)
    public ImageView topRightView;

    public Jl_Dialog connectingDialog;
    public Jl_Dialog permissionDialog;
    public FastConnectEdrDialog fastConnectDialog;
    public BluetoothConnectController connectController;
    public ScreenEventManager screenEventManager;
    public BlacklistHandler blacklistHandler;
    public FloatingViewService floatingService;
    /**
     * serviceBound guards bindFloatingService against a second bind; bindRequested records that
     * bindService succeeded, so unbindFloatingService only unbinds after a bind that actually
     * happened.
     */
    public boolean serviceBound = false;
    public boolean bindRequested = false;

    /**
     * Runs on the thread that creates the activity; onDestroy removes all its messages so neither
     * case can run against a released controller.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 12885: //快速连接弹窗超时
                    JL_Log.e("FastConnectEdrDialog", "Handler :: dismissFastConnectDialog");
                    dismissFastConnectDialog(false);
                    break;
                case 12886: //重新扫描设备
                    if (null != connectController) {
                        connectController.restartScan();
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * Bind callbacks for FloatingViewService; on connection the service gets this activity's
     * fastConnectListener, so floating-window actions run the same connect, dismiss and finish
     * logic as the in-activity dialog.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            JL_Log.i(TAG, "onServiceConnected:: ---------> " + name);
            FloatingViewService.FloatingBinder floatingBinder = (FloatingViewService.FloatingBinder) service;
            if (floatingBinder != null) {
                floatingService = floatingBinder.getService();
                floatingService.setOnFastConnectListener(fastConnectListener);
                // The flag is reset here, but floatingService is now non-null, so the null check
                // in bindFloatingService still blocks another bind.
                serviceBound = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            JL_Log.w(TAG, "onServiceDisconnected:: ---------> " + name);
            // Losing the service drops any held prompt as well, since the floating window that
            // would show it is gone.
            pendingDevice = null;
            pendingScanMessage = null;
            floatingService = null;
        }
    };

    /**
     * Shared listener for both the floating window and FastConnectEdrDialog; the connect, dismiss
     * and finish callbacks all route into the controller or the home-screen switch.
     */
    public FastConnectEdrDialog.OnFastConnectListener fastConnectListener = new FastConnectEdrDialog.OnFastConnectListener() {
        @Override
        public void onConnect(BluetoothDevice device, BleScanMessage bleScanMessage) {
            JL_Log.w(TAG, "onConnect  ===>> " + BluetoothUtil.printBtDeviceInfo(device));
            if (null != device) {
                connectController.connectDevice(device);
            }
        }

        @Override
        public void onSettings(BluetoothDevice device, BleScanMessage bleScanMessage) {

        }

        @Override
        public void onDismiss(BluetoothDevice device, boolean isUserAction) {
            JL_Log.w(TAG, "onDismiss  ===>> edrAddr : " + device.getAddress() + ", " + isUserAction);
            // The prompt is gone, so its pending timeout is dropped; only a user-driven dismiss
            // also tells the connected device to stop its advertising notifications.
            handler.removeMessages(12885);
            if (isUserAction) {
                stopDeviceNotifyAdvInfo();
            }
            pendingDevice = null;
            pendingScanMessage = null;
            fastConnectDialog = null;
        }

        @Override
        public void onFinish(BluetoothDevice device, BleScanMessage bleScanMessage) {
            JL_Log.e(TAG, "-onFinish- >> ");
            // Blacklists the device address paired with this scan message's sequence number, so
            // showConnectDeviceDialog ignores later reports carrying the same pair and closes any
            // prompt still shown for that device.
            getBlacklistHandler().addData(BlacklistHandler.getBlackFlag(device.getAddress(), bleScanMessage.getSeq()));
            stopDeviceNotifyAdvInfo();
            dismissConnectDeviceDialog(true);
            // If a device is already connected, finishing the prompt leaves this screen for the
            // matching home activity instead of starting a new connection.
            if (!BluetoothClient.getInstance().isConnected()) {
                connectController.connectDevice(device);
            } else {
                switchHomeActivity(BluetoothClient.getInstance().getDeviceInfo().getSdkType());
            }
        }
    };

    /**
     * Removing before sending keeps at most one timeout queued, so each call restarts the 5-second
     * window; a dialog shown at 0 s and updated at 3 s closes at 8 s.
     */
    public final void scheduleFastConnectTimeout() {
        handler.removeMessages(12885);
        handler.sendEmptyMessageDelayed(12885, SHOW_DIALOG_TIMEOUT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_bluetooth);
        ButterKnife.bind(this);
        topCenterView.setVisibility(View.GONE);
        topCenterTv.setVisibility(View.VISIBLE);
        topCenterTv.setText(getString(R.string.device_connection));
        topLeftView.setVisibility(View.VISIBLE);
        topLeftView.setImageResource(R.mipmap.ic_back);
        topRightView.setVisibility(View.VISIBLE);
        topRightView.setImageResource(R.mipmap.ic_default_refresh_device_list);
        // Divider colour and list layout are set before the adapter is attached; the device list
        // container starts hidden.
        int decorationColor = getResources().getColor(R.color.rc_decoration);
        CommonDecoration decoration = new CommonDecoration(this, 1, decorationColor, 1);
        rcDefaultBluetooth.addItemDecoration(decoration);
        rcDefaultBluetooth.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rcDefaultBluetooth.setHasFixedSize(true);
        deviceAdapter = new BluetoothDeviceAdapter();
        rcDefaultBluetooth.setAdapter(deviceAdapter);
        deviceAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                BluetoothDevice device = connectController.getConnectedDevice();
                if (device != null && BluetoothUtil.deviceEquals(device, deviceAdapter.getItem(position))) {
                    connectController.disconnect();
                    return;
                }
                connectController.connectDevice(deviceAdapter.getItem(position));
            }
        });
        // The controller receives this activity, and the screen listener is registered here; both
        // are released in onDestroy.
        connectController = new BluetoothConnectController(this);
        screenEventManager = new ScreenEventManager(getApplicationContext());
        screenEventManager.setScreenEventListener(screenEventListener);
        llDeviceList.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // When connected, back goes to the home screen for the device's SDK type. Otherwise the
        // first press only shows a toast, and a second press that AppUtil reports as a fast double
        // click closes every managed activity and this one.
        if (BluetoothClient.getInstance().isConnected()) {
            switchHomeActivity(BluetoothClient.getInstance().getDeviceInfo().getSdkType());
        } else {
            if (!AppUtil.isFastDoubleClick()) {
                ToastUtil.showToastShort(this.getString(R.string.bt_not_connect_device) + "," + this.getString(R.string.double_tap_to_exit));
            } else {
                ActivityManager.getInstance().popAllActivity();
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Teardown order matters: handler messages go first so a queued rescan or timeout cannot
        // run, then prompts close, then the service is unbound before it is stopped, and last the
        // controller and blacklist are released and cleared.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        dismissConnectDeviceDialog(true);
        dismissPermissionDialog();
        unbindFloatingService();
        stopService(new Intent(this, FloatingViewService.class));
        if (screenEventManager != null) {
            screenEventManager.release();
            screenEventManager = null;
        }
        connectController.release();
        connectController = null;
        if (blacklistHandler != null) {
            blacklistHandler.release();
            blacklistHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Return from the overlay-permission settings screen; resultCode is not used, the
        // permission itself is checked again. Still missing re-shows the permission dialog;
        // granted starts the floating service for the held device and message and binds to it.
        if (requestCode == 1345) { //悬浮窗权限请求
            if (!ProductUtil.isCanDrawOverlays(this)) {
                showPermissionDialog(getString(R.string.request_floating_window_permission_tips));
            } else {
                Intent intent = new Intent(this, FloatingViewService.class);
                intent.putExtra(KEY_BLUETOOTH_DEVICE, pendingDevice);
                intent.putExtra(KEY_BLE_SCAN_MESSAGE, pendingScanMessage);
                ContextCompat.startForegroundService(getApplicationContext(), intent);
                bindFloatingService();
                pendingDevice = null;
                pendingScanMessage = null;
            }
            // Cleared in both branches so a later prompt can start a new settings request.
            pendingIntent = null;
        }
    }

    @OnClick({R.id.top_left_view})
    public void onClick() {
        onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        JL_Log.e(TAG, "---onConfigurationChanged----" + newConfig);
    }

    /**
     * Only closes the dialog when it exists and is showing; the dialog object is kept for reuse by
     * showConnectingDialog.
     */
    public void hideConnectingDialog() {
        Logcat.e(tag, "------------hideConnectingDialog-----------");
        if (connectingDialog != null && connectingDialog.isShow()) {
            connectingDialog.dismiss();
        }
    }

    /**
     * Before showing progress, any connect prompt is closed as a non-user dismissal, checking the
     * floating window first, then the fast-connect dialog.
     */
    public void showConnectingDialog() {
        Logcat.e(TAG, "------------showConnectingDialog-----------");
        if (floatingService != null && floatingService.isFloatingWindowShowing()) {
            dismissConnectDeviceDialog(false);
        } else {
            if (fastConnectDialog != null && fastConnectDialog.isShowing()) {
                dismissConnectDeviceDialog(false);
            }
        }
        // Built once and reused; it cannot be cancelled by the user, so it stays until
        // hideConnectingDialog or another dismiss.
        if (connectingDialog == null) {
            connectingDialog = Jl_Dialog.builder().title(getString(R.string.tips))
                    .content(getString(R.string.bt_connecting))
                    .showProgressBar(true)
                    .width(0.8f)
                    .cancel(false)
                    .build();
        }
        if (!connectingDialog.isShow()) {
            connectingDialog.show(getSupportFragmentManager(), "connet_to_ble");
        }
    }

    /**
     * Starting a scan clears the list so only devices found in this pass appear; stopping one
     * drops any queued rescan request.
     */
    public void updateScanStatus(boolean isScanning, boolean isUserAction) {
        if (barDefaultSeacher != null) {
            barDefaultSeacher.setVisibility(isScanning ? View.VISIBLE : View.GONE);
            tvDefaultSeacherTip.setVisibility(isScanning ? View.VISIBLE : View.GONE);
        }

        if (isScanning) {
            deviceAdapter.getData().clear();
            deviceAdapter.notifyDataSetChanged();
        } else {
            handler.removeMessages(12886);
        }

    }

    public void addFoundDevice(BluetoothDevice device) {
        Log.e(tag, "add by deviceFound-------" + device.getName());
        deviceAdapter.addDevice(device);
    }

    /**
     * Null device or message are ignored, and no prompt appears while the connecting dialog is up.
     * A blacklisted address and sequence pair closes a prompt already shown for the same device
     * instead of showing one. Otherwise the floating window is used when allowed and the
     * in-activity dialog when not.
     */
    public void showConnectDeviceDialog(BluetoothDevice device, BleScanMessage bleScanMessage) {
        if (null == device) return;
        if (null == bleScanMessage) return;

        if (null != connectingDialog && connectingDialog.isShow()) { //显示连接设备的加载弹窗时，不重复显示连接窗
            JL_Log.w(TAG, "showConnectDeviceDialog ::  mNotifyDialog is Showing,");
            return;
        }

        BlacklistHandler blacklistHandler = getBlacklistHandler();
        if (blacklistHandler.isContains(BlacklistHandler.getBlackFlag(device.getAddress(), bleScanMessage.getSeq()))) {
            JL_Log.w(TAG, "showConnectDeviceDialog ::  device on the blacklist");
            if (isSameDeviceShowing(device)) {
                dismissConnectDeviceDialog(false);
            }
            return;
        }
        if (ProductUtil.isAllowFloatingWindow(getApplicationContext())) {
            startFloatingService(device, bleScanMessage);
        } else {
            showFastConnectDialog(device, bleScanMessage);
        }
    }

    /**
     * A null device is ignored; otherwise the device is added to the adapter and the list is
     * redrawn.
     */
    public void onDeviceConnectionChanged(BluetoothDevice device, boolean isOnline) {
        if (device == null) {
            return;
        }
        Log.e(tag, "add by connectionchange-------" + device.getName());
        deviceAdapter.addDevice(device);
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * The reference is cleared even if the dialog was not showing, so the next
     * showFastConnectDialog builds a new one.
     */
    public final void dismissFastConnectDialog(boolean isUserAction) {
        if (fastConnectDialog != null) {
            if (fastConnectDialog.isShowing()) {
                JL_Log.w("FastConnectEdrDialog", "dismissDialog");
                fastConnectDialog.dismissDialog(isUserAction);
            }
            fastConnectDialog = null;
        }
    }

    /**
     * Three cases: no dialog or none showing builds a new one for this device; a showing dialog
     * for the same device takes the new scan message and restarts the timeout; a showing dialog
     * for another device is left as is. A message with action 0 never opens the dialog, and a
     * dialog already showing is not shown again.
     */
    public final void showFastConnectDialog(BluetoothDevice device, BleScanMessage bleScanMessage) {
        if (null == device) return;
        if (null == bleScanMessage) return;
        if (null == fastConnectDialog || !fastConnectDialog.isShowing()) {
            fastConnectDialog = new FastConnectEdrDialog.Builder(this)
                    .setBluetoothDevice(device)
                    .setBleScanMessage(bleScanMessage)
                    .setFastConnectListener(fastConnectListener)
                    .create();
        } else {
            if (fastConnectDialog.isShowing() && BluetoothUtil.deviceEquals(fastConnectDialog.getBuilder().getBluetoothDevice(), device)) {
                fastConnectDialog.updateBleScanMessage(bleScanMessage);
                scheduleFastConnectTimeout();
            }
        }
        if (bleScanMessage.getAction() == 0) {
            return;
        }

        // A dialog built in this call but stopped by the action check above stays unshown, and the
        // next call replaces it.
        if (fastConnectDialog.isShowing()) return;
        View mainLayout = findViewById(R.id.bluetooth_main_layout);
        // Showing needs the main layout as anchor and a live activity; the timeout starts only
        // when the dialog is actually shown.
        if (mainLayout != null && !isFinishing() && !isDestroyed()) {
            fastConnectDialog.showDialog(mainLayout);
            scheduleFastConnectTimeout();
        }
    }

    /**
     * Does nothing when the service is unbound or its window is already hidden; the service
     * reference is kept.
     */
    public final void dismissFloatingWindow(boolean isUserAction) {
        if (floatingService != null) {
            if (floatingService.isFloatingWindowShowing()) {
                floatingService.dismissWindow(isUserAction);
            }
        }
    }

    /**
     * Dismisses if showing and drops the instance, so the next showPermissionDialog builds a new
     * dialog with its message.
     */
    public final void dismissPermissionDialog() {
        if (permissionDialog != null) {
            if (permissionDialog.isShow()) {
                permissionDialog.dismiss();
            }
            permissionDialog = null;
        }
    }

    /**
     * Which prompt gets closed depends on whether the floating window is showing, not on the
     * overlay permission. The pending device and message are always cleared.
     */
    public void dismissConnectDeviceDialog(boolean isUserAction) {
        if (floatingService != null && floatingService.isFloatingWindowShowing()) {
            dismissFloatingWindow(isUserAction);
        } else {
            dismissFastConnectDialog(isUserAction);
        }
        pendingDevice = null;
        pendingScanMessage = null;
    }

    /**
     * Binds only when not already bound and no service reference is held; BIND_AUTO_CREATE creates
     * the service if startForegroundService has not yet done so.
     */
    public final void bindFloatingService() {
        if (!serviceBound && null == floatingService) {
            serviceBound = bindService(new Intent(this, FloatingViewService.class), serviceConnection, BIND_AUTO_CREATE);
            if (serviceBound) bindRequested = true;
        }
    }

    /**
     * The floating window is checked before the fast-connect dialog; when neither is showing, the
     * device compared against stays null.
     */
    public final boolean isSameDeviceShowing(BluetoothDevice device) {
        if (null != device) {
            BluetoothDevice scanDevice = null;
            if (floatingService != null && floatingService.isFloatingWindowShowing()) {
                scanDevice = floatingService.getScanDevice();
            } else if (fastConnectDialog != null && fastConnectDialog.isShowing()) {
                scanDevice = fastConnectDialog.getBuilder().getBluetoothDevice();
            }
            return BluetoothUtil.deviceEquals(scanDevice, device);
        } else {
            return false;
        }
    }

    public final void unbindFloatingService() {
        // Unbinds whenever a bind request succeeded, and clears the reference first so the rest of
        // the activity stops using it.
        if (bindRequested) {
            bindRequested = false;
            serviceBound = false;
            floatingService = null;
            unbindService(serviceConnection);
        }
    }

    /**
     * Without overlay permission the device and message are held and the user is asked, unless a
     * settings request is already outstanding, in which case this report is dropped. With
     * permission, a report whose scan message differs from the one the shown window already has is
     * ignored; otherwise the service is started with both extras and bound.
     */
    public final void startFloatingService(BluetoothDevice device, BleScanMessage bleScanMessage) {
        if (!ProductUtil.isCanDrawOverlays(this)) {
            if (pendingIntent != null) return;
            pendingDevice = device;
            pendingScanMessage = bleScanMessage;
            showPermissionDialog(getString(R.string.request_floating_window_permission_tips));
        } else {
            if (floatingService != null && floatingService.isFloatingWindowShowing()
                    && !ProductUtil.equalScanMessage(floatingService.getBleScanMessage(), bleScanMessage)) return;
            Intent intent = new Intent(this, FloatingViewService.class);
            intent.putExtra(KEY_BLUETOOTH_DEVICE, device);
            intent.putExtra(KEY_BLE_SCAN_MESSAGE, bleScanMessage);
            ContextCompat.startForegroundService(getApplicationContext(), intent);
            bindFloatingService();
        }
    }

    /**
     * The dialog is built once, so msg only takes effect when no dialog instance exists; later
     * calls reuse the existing text.
     */
    public final void showPermissionDialog(String msg) {
        if (permissionDialog == null) {
            permissionDialog = Jl_Dialog.builder().title(getString(R.string.tips))
                    .content(msg)
                    .showProgressBar(false)
                    .width(0.8f)
                    .left(getString(R.string.allow))
                    .leftClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View view, DialogFragment controller) {
                            // Allow records the user's choice, then opens the system overlay
                            // settings for this package only when permission is still missing and
                            // no request is outstanding; the answer arrives in onActivityResult.
                            ProductUtil.setIsAllowFloatingWindow(true);
                            if (pendingIntent == null && !ProductUtil.isCanDrawOverlays(BluetoothConnectActivity.this)) {
                                pendingIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + BluetoothConnectActivity.this.getPackageName()));
                                startActivityForResult(pendingIntent, 1345);
                            }
                            dismissPermissionDialog();
                        }
                    })
                    .right(getString(R.string.ban))
                    .rightClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View view, DialogFragment controller) {
                            // Ban records the refusal, so showConnectDeviceDialog then uses the
                            // in-activity dialog when ProductUtil reports floating windows as not
                            // allowed, and drops the held prompt.
                            ProductUtil.setIsAllowFloatingWindow(false);
                            pendingDevice = null;
                            pendingScanMessage = null;
                            dismissPermissionDialog();
                        }
                    })
                    .cancel(false)
                    .build();
        }
        if (!permissionDialog.isShow() && !isFinishing()) {
            permissionDialog.show(getSupportFragmentManager(), "request_floating_permission");
        }
    }

    /**
     * Lazily takes the shared BlacklistHandler instance; onDestroy releases it and clears the
     * field, so a later call fetches it again.
     */
    public final BlacklistHandler getBlacklistHandler() {
        if (null == blacklistHandler) {
            blacklistHandler = BlacklistHandler.getInstance();
        }
        return blacklistHandler;
    }

    /**
     * Screen on, off and user-present events are only logged.
     */
    public IScreenEventListener screenEventListener = new IScreenEventListener() {
        @Override
        public void onScreenOn() {
            JL_Log.i(TAG, "----> onScreenOn ---> ----->  ------->");
        }

        @Override
        public void onScreenOff() {
            JL_Log.i(TAG, "----> onScreenOff ---> ----->  ------->");
        }

        @Override
        public void onUserPresent() {
            JL_Log.i(TAG, "----> onUserPresent ---> ----->  ------->");
        }
    };

    /**
     * Sends the notify-advertising-info command with parameter 0 to the connected device; with no
     * connection nothing is sent, and the response or error is only logged.
     */
    public final void stopDeviceNotifyAdvInfo() {
        if (!BluetoothClient.getInstance().isConnected()) {
            return;
        }
        CommandBase cmd = new SetDeviceNotifyAdvInfoCmd(new SetDeviceNotifyAdvInfoParam(0));
        BluetoothClient.getInstance().sendCommandAsync(cmd, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase commandBase) {
                JL_Log.i(TAG, "stopDeviceNotifyAdvInfo :: onCommandResponse : " + commandBase);
            }

            @Override
            public void onErrCode(BaseError error) {
                JL_Log.e(TAG, "stopDeviceNotifyAdvInfo :: onErrCode : " + error);
            }
        });
    }

    /**
     * Maps the SDK type to a home activity: 0 to MainActivity, 1 to BtMateMainActivity, 2 to
     * ADVHomeActivity, and for each it finishes the other two if ActivityManager finds them
     * running. Any other type starts nothing and closes nothing else, but this activity still
     * finishes.
     */
    public final void switchHomeActivity(int type) {
        Class<? extends Activity> clazz = null;
        List<String> ignoreActivities = new ArrayList<>();
        switch (type) {
            case 0:
                clazz = MainActivity.class;
                ignoreActivities.add(BtMateMainActivity.class.getName());
                ignoreActivities.add(ADVHomeActivity.class.getName());
                break;
            case 2:
                clazz = ADVHomeActivity.class;
                ignoreActivities.add(MainActivity.class.getName());
                ignoreActivities.add(BtMateMainActivity.class.getName());
                break;
            case 1:
                clazz = BtMateMainActivity.class;
                ignoreActivities.add(MainActivity.class.getName());
                ignoreActivities.add(ADVHomeActivity.class.getName());
                break;
        }
        if (ignoreActivities.size() > 0) {
            for (String name : ignoreActivities) {
                Activity activity = ActivityManager.getInstance().findActivtyByName(name);
                if (null != activity) {
                    activity.finish();
                }
            }
        }
        if (clazz != null) {
            JL_Log.e(TAG, "--------------->clazz ::  " + clazz.getSimpleName());
            startActivity(new Intent(this, clazz));
        }
        finish();
    }


    /**
     * Removing then sending collapses repeated taps into one queued rescan, which the handler
     * passes to the controller if it still exists.
     */
    @OnClick({R.id.top_right_view})
    public void onScanClick() {
        handler.removeMessages(12886);
        handler.sendEmptyMessage(12886);
    }

    /**
     * Opens the file transfer test screen.
     */
    @OnClick(R.id.tv_get)
    public void onViewClicked() {
        startActivity(new Intent(BluetoothConnectActivity.this, FileTransTestActivity.class));
    }
}
