/*
 * Links the device-connection screen to the Bluetooth layer. BluetoothClient events become
 * view-controller calls, and the screen's scan, connect, disconnect and history requests go to
 * BluetoothClient, its IBluetoothOperation and JL_BluetoothManager. The constructor registers the
 * event callback, creates a main-looper Handler that re-runs scans after a delay, and hooks screen
 * on and off events to starting and stopping BLE scans. Collaborators are fetched lazily from
 * singletons and cached in fields. release undoes these registrations and clears the view
 * controller.
 */
package com.jieli.ac693x.connect;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.utils.IScreenEventListener;
import com.jieli.aimate.utils.ScreenEventManager;
import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.NotifyAdvInfoCmd;
import com.jieli.bluetooth.bean.command.SetDeviceNotifyAdvInfoCmd;
import com.jieli.bluetooth.bean.parameter.NotifyAdvInfoParam;
import com.jieli.bluetooth.bean.parameter.SetDeviceNotifyAdvInfoParam;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.impl.JL_BluetoothManager;
import com.jieli.bluetooth.interfaces.IActionCallback;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothOperation;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 设备连接界面控制类
 */
public class DeviceConnectPresenterImpl implements IDeviceConnectPresenter {
    public IDeviceConnectViewController viewController;
    public JL_BluetoothManager bluetoothManager;
    public BluetoothClient bluetoothClient;
    public IBluetoothOperation bluetoothOperation;
    public Handler handler;
    public IScreenEventListener screenEventListener;
    public ScreenEventManager screenEventManager;

    /**
     * Reacts only to message 0x1467, which onDiscoveryStatus schedules and startBleScan cancels.
     * It returns false, so the Handler's own handleMessage still runs.
     */
    public Handler.Callback scanHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null && msg.what == 0x1467) {
                startBleScan(); //延迟搜索
            }
            return false;
        }
    };
    public BluetoothEventCallbackImpl bluetoothEventCallback = new BluetoothEventCallbackImpl() {
        @Override
        public void onAdapterStatus(boolean isEnable, boolean connectStatus) {
            // When connectStatus is false neither branch runs, and the lists and dialogs are left
            // as they are.
            if (!connectStatus) return;
            if (isEnable) { //更新已绑定的历史设备列表
                // Refreshes the history list, which arrives in reversed order, and starts scanning
                // again.
                viewController.updateHistoryDeviceListUI(getHistoryBtDeviceList(), false);
                startBleScan();
            } else {
                viewController.dismissConnectingDialog();
                viewController.dismissFastConnectEdrDialog(false);
                viewController.updateScanResultListUI(null, false);
            }
        }

        @Override
        public void onDiscovery(BluetoothDevice device, BleScanMessage bleScanMessage) {
            // A scan result with no advertising message, or with one that allows connection, is
            // passed on as a one-element list with true as the second argument; the clearing calls
            // pass null and false instead. Other results are dropped.
            if (bleScanMessage == null || bleScanMessage.isEnableConnect()) {
                List<BluetoothDevice> deviceList = new ArrayList<>();
                deviceList.add(device);
                JL_Log.d("DeviceConnectPresenterImpl", "onDiscovery :: " + BluetoothUtil.printBtDeviceInfo(device));
                viewController.updateScanResultListUI(deviceList, true);
            }
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            // Status 3 shows the connecting dialog and every other status dismisses it; the
            // controller is told the status in both cases.
            if (status == 3) {
                viewController.showConnectingDialog(device);
            } else {
                viewController.dismissConnectingDialog();
            }
            viewController.notifyDeviceConnectStatus(device, status);
        }

        @Override
        public void onShowDialog(BluetoothDevice device, BleScanMessage message) {
            if (device == null || message == null) return;
            viewController.showFastConnectEdrDialog(device, message);
        }

        @Override
        public void onDiscoveryStatus(boolean isBle, boolean isOver) {
            viewController.updateScanStatus(isBle, isOver);
            // When isOver is true the result list is cleared. Otherwise, if the fast-connect
            // dialog is showing, a scan restarts at once. If it is not, any pending 0x1467 is
            // replaced, so only one delayed rescan, 5000 ms away, stays queued.
            if (isOver) {
                viewController.updateScanResultListUI(null, false);
            } else {
                if (viewController.isFastConnectDialogShowing()) {
                    startBleScan(); //继续搜索BLE
                    return;
                }
                if (handler.hasMessages(0x1467)) {
                    handler.removeMessages(0x1467);
                }
                handler.sendEmptyMessageDelayed(0x1467, 5000);
            }
        }

        @Override
        public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
            // Command id 194 is cast to NotifyAdvInfoCmd; commands with other ids are ignored.
            if (command.getId() == 194) {
                JL_Log.i("DeviceConnectPresenterImpl", "receive cmd : " + command);
                NotifyAdvInfoParam advInfoParam = ((NotifyAdvInfoCmd) command).getParam();
                if (device == null || advInfoParam == null) return;
                //转换参数
                BleScanMessage bleScanMessage = new BleScanMessage();
                // Copies the pushed advertising fields into a BleScanMessage so the fast-connect
                // dialog used by onShowDialog can show them. A null device or parameter shows
                // nothing.
                bleScanMessage.setSeq(advInfoParam.getSeq());
                bleScanMessage.setAction(advInfoParam.getAction());
                bleScanMessage.setVid(advInfoParam.getVid());
                bleScanMessage.setUid(advInfoParam.getUid());
                bleScanMessage.setPid(advInfoParam.getPid());
                bleScanMessage.setEdrAddr(advInfoParam.getEdrAddr());
                bleScanMessage.setLeftCharging(advInfoParam.isLeftCharging());
                bleScanMessage.setLeftDeviceQuantity(advInfoParam.getLeftDeviceQuantity());
                bleScanMessage.setRightCharging(advInfoParam.isRightCharging());
                bleScanMessage.setRightDeviceQuantity(advInfoParam.getRightDeviceQuantity());
                bleScanMessage.setDeviceCharging(advInfoParam.isDeviceCharging());
                bleScanMessage.setChargingBinQuantity(advInfoParam.getChargingBinQuantity());
                viewController.showFastConnectEdrDialog(device, bleScanMessage);
            }
        }
    };

    /**
     * Fetched from the client on first use and then cached. release clears the field, so a later
     * call fetches it again.
     */
    public final IBluetoothOperation getBluetoothOperation() {
        if (null == bluetoothOperation) {
            bluetoothOperation = getBluetoothClient().getBluetoothOperationImpl();
        }
        return bluetoothOperation;
    }

    public final BluetoothClient getBluetoothClient() {
        if (null == bluetoothClient) {
            bluetoothClient = BluetoothClient.getInstance();
        }
        return bluetoothClient;
    }

    public final JL_BluetoothManager getBluetoothManager() {
        if (null == bluetoothManager) {
            // Needs viewController for the context, so the first call must come while a view
            // controller is set.
            bluetoothManager = JL_BluetoothManager.getInstance(viewController.getContext());
        }
        return bluetoothManager;
    }

    public DeviceConnectPresenterImpl(IDeviceConnectViewController viewController) {
        setViewController(viewController);
        getBluetoothClient().registerEventListener(bluetoothEventCallback);
        // The Handler runs on the main looper, so the delayed rescan in scanHandlerCallback
        // executes on the main thread.
        handler = new Handler(viewController.getContext().getMainLooper(), scanHandlerCallback);
        screenEventManager = new ScreenEventManager(viewController.getContext());
        screenEventManager.setScreenEventListener(screenEventListener = new IScreenEventListener() {
            @Override
            public void onUserPresent() {

            }

            @Override
            public void onScreenOn() {
                JL_Log.i("DeviceConnectPresenterImpl", "----> onScreenOn ---> ----->  ------->");
                // A screen-on event starts a scan only when none is running, and a screen-off
                // event stops one only when it is running, so repeated screen events do not
                // restart scans.
                if (!isBleScanning()) {
                    startBleScan();
                }
            }

            @Override
            public void onScreenOff() {
                if (isBleScanning()) {
                    stopBleScan();
                }
            }
        });
    }

    @Override
    public void setViewController(IDeviceConnectViewController viewController) {
        this.viewController = viewController;
    }

    @Override
    public void startBleScan() {
        // Cancels any queued delayed rescan first, so that pending timer does not trigger a second
        // start.
        if (handler.hasMessages(0x1467)) {
            handler.removeMessages(0x1467);
        }
        // With Bluetooth off, it only asks to enable the adapter and returns without scanning.
        if (!getBluetoothOperation().isBluetoothEnabled()) {
            getBluetoothOperation().enableBluetooth();
            return;
        }
        getBluetoothClient().startScan();
    }

    @Override
    public void stopBleScan() {
        getBluetoothClient().stopScan();
    }

    @Override
    public void connectBtDevice(BluetoothDevice device) {
        if (device != null) {
            getBluetoothClient().connectToDevice(device);
        }
    }

    @Override
    public void connectEdrDevice(final String edrAddr) {
        if (edrAddr != null) {
            // A null address, or an address that resolves to no remote device, is silently
            // skipped.
            BluetoothDevice edrDevice = getBluetoothOperation().getRemoteDevice(edrAddr);
            if (edrDevice != null) {
                getBluetoothOperation().connectEdrDevice(edrDevice);
            }
        }
    }

    @Override
    public BluetoothDevice getConnectedBtDevice() {
        return getBluetoothClient().getConnectedDevice();
    }

    @Override
    public boolean isConnecting(BluetoothDevice device) {
        return getBluetoothClient().checkDeviceIsConnecting(device);
    }

    @Override
    public boolean isBleScanning() {
        return getBluetoothOperation().isScanning();
    }

    @Override
    public boolean isConnectedDevice(String edrAddr) {
        // Returns false for a null address or when no device is connected. Otherwise it compares
        // the connected device's address with edrAddr through BluetoothUtil.isMatchDevice.
        if (edrAddr == null || !getBluetoothClient().isConnected()) return false;
        return BluetoothUtil.isMatchDevice(getBluetoothClient().getConnectedDevice().getAddress(), edrAddr);
    }

    @Override
    public void disconnectBtDevice() {
        if (getBluetoothClient().isConnected()) {
            getBluetoothOperation().disconnectBtDevice(getBluetoothClient().getConnectedDevice());
        }
    }

    @Override
    public List<HistoryBluetoothDevice> getHistoryBtDeviceList() {
        // Returns null when the manager has no list; otherwise it returns a reversed copy, leaving
        // the manager's own list untouched. For example, [A, B, C] comes back as [C, B, A].
        List<HistoryBluetoothDevice> historyList = null;
        if (getBluetoothManager().getHistoryBluetoothDeviceList() != null) {
            historyList = new ArrayList<>(getBluetoothManager().getHistoryBluetoothDeviceList());
            Collections.reverse(historyList);
        }
        return historyList;
    }

    @Override
    public void removeHistoryBtDevice(HistoryBluetoothDevice historyDevice, IActionCallback<HistoryBluetoothDevice> callback) {
        getBluetoothManager().removeHistoryDevice(historyDevice, callback);
    }


    @Override
    public void release() {
        // Stops scanning, drops every queued handler message including the delayed rescan,
        // unregisters the event callback and releases screen tracking, all before nulling the
        // controller.
        if (isBleScanning()) {
            stopBleScan();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (bluetoothClient != null) {
            bluetoothClient.unregisterEventListener(bluetoothEventCallback);
            bluetoothClient = null;
        }
        if (screenEventManager != null) {
            screenEventManager.release();
            screenEventManager = null;
        }
        viewController = null;
        bluetoothOperation = null;
    }

    @Override
    public void stopDeviceNotifyAdvInfo(CommandCallback callback) {
        // Without a connection, the callback, if one was given, receives error 4114 with its
        // message from ErrorCode.code2Msg, and no command is sent.
        if (!getBluetoothClient().isConnected()) {
            if (callback != null) {
                callback.onErrCode(new BaseError(4114,
                        ErrorCode.code2Msg(1, 4114)));
            }
            return;
        }
        //通知设备停止推送广播信息
        BluetoothClient.getInstance().sendCommandAsync(new SetDeviceNotifyAdvInfoCmd(new SetDeviceNotifyAdvInfoParam(0))
                , callback);
    }
}
