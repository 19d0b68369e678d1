/*
 * Connects the app to the Bluetooth device layer. It configures and drives an IBluetoothOperation,
 * splits incoming bytes into packets and commands, and queues outgoing commands and responses
 * through DataHandler. Events from the operation layer arrive in bluetoothCallback and are
 * re-posted on the main handler to each registered IBluetoothEventListener. A second path handles
 * entering upgrade mode: sending opcode 227 can turn into a target-info request and a
 * communication-way notification, then a reconnect loop run by reconnectRunnable, while a
 * WaitDeviceReConnect thread blocks until the waiting-for-update flag clears and then resends the
 * held command. The flags in DeviceReConnectManager, the OTA timeout and the retry counters are
 * the state these paths share, and many paths read bluetoothOption without a null check, so
 * configure must run before use.
 */
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.DataInfo;
import com.jieli.bluetooth.bean.DeviceStatus;
import com.jieli.bluetooth.bean.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.CustomCmdBase;
import com.jieli.bluetooth.bean.command.CustomDataCmd;
import com.jieli.bluetooth.bean.command.DeviceBluetoothNotifyCmd;
import com.jieli.bluetooth.bean.command.DevicePrivateDataCmd;
import com.jieli.bluetooth.bean.command.GetADVInfoCmd;
import com.jieli.bluetooth.bean.command.GetSysInfoCmd;
import com.jieli.bluetooth.bean.command.GetTargetInfoCmd;
import com.jieli.bluetooth.bean.command.InquireUpdateCmd;
import com.jieli.bluetooth.bean.command.NotifyCancelPairCmd;
import com.jieli.bluetooth.bean.command.NotifyCommunicationWayCmd;
import com.jieli.bluetooth.bean.command.NotifySppStatusCmd;
import com.jieli.bluetooth.bean.command.SettingsMtuCmd;
import com.jieli.bluetooth.bean.command.StopFileBrowseCmd;
import com.jieli.bluetooth.bean.command.StopLrcGetCmd;
import com.jieli.bluetooth.bean.command.UpdateSysInfoCmd;
import com.jieli.bluetooth.bean.parameter.CustomCommonParam;
import com.jieli.bluetooth.bean.parameter.CustomDataParam;
import com.jieli.bluetooth.bean.parameter.DevicePrivateDataParam;
import com.jieli.bluetooth.bean.parameter.GetTargetInfoParam;
import com.jieli.bluetooth.bean.parameter.NotifyCommunicationWayParam;
import com.jieli.bluetooth.bean.parameter.UpdateSysInfoParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.bean.response.InquireUpdateResponse;
import com.jieli.bluetooth.bean.response.SettingsMtuResponse;
import com.jieli.bluetooth.bean.response.SysInfoResponse;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.constant.BluetoothConstant;
import com.jieli.bluetooth.constant.Command;
import com.jieli.bluetooth.constant.PrivateCommand;
import com.jieli.bluetooth.interfaces.IActionCallback;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothCallback;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothEventListener;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothManager;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothOperation;
import com.jieli.bluetooth.tool.CommandHelper;
import com.jieli.bluetooth.tool.DataHandler;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.bluetooth.tool.DeviceReConnectManager;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.tool.FileBrowseOperatorImpl;
import com.jieli.bluetooth.tool.LrcReadOperatorImpl;
import com.jieli.bluetooth.tool.ParseHelper;
import com.jieli.bluetooth.tool.VoiceManager;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.bluetooth.utils.ParseDataUtil;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.bean.SDCardBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙管理器
 */
public class JL_BluetoothManager implements IBluetoothManager {
    /**
     * Singleton slot filled by getInstance with double-checked locking; volatile makes a thread
     * that sees it non-null also see the fully constructed manager.
     */
    public static volatile JL_BluetoothManager instance;
    public static String logTag = "JL_BluetoothManager";

    //蓝牙配置器
    public BluetoothOption bluetoothOption;
    public IBluetoothOperation bluetoothOperation;//蓝牙操作器
    public DeviceReConnectManager reConnectManager; //设备重连管理器
    public DeviceAddrManager deviceAddrManager; //设备mac地址管理器
    public DeviceStatusManager deviceStatusManager; //设备状态管理器
    /**
     * Created lazily by the first addEventListener call and null until then, which is why every
     * forward method checks it before copying.
     */
    public HashSet<IBluetoothEventListener> eventListeners;
    /**
     * Guards init so repeated calls keep the collaborators built the first time; finalize resets
     * it.
     */
    public volatile boolean initialized = false;
    /**
     * Counts runs of reconnectRunnable in the first reconnect phase. Reset to 0 when that phase
     * ends, when the awaited device reconnects and when a 227 upgrade send begins.
     */
    public int retryCount;
    /**
     * Counts classic profile reconnect attempts made by checkNeedResponse for the recorded
     * reconnect EDR address; reaching 3 gives up and clears that address.
     */
    public int retryConnectEdrCount;
    /**
     * Device recorded by handleTargetInfoForUpgrade just before it sends the communication-way
     * notification; mCommandCallback hands it to startUpgradeReConnect, which sets it back to
     * null.
     */
    public BluetoothDevice upgradeDevice;
    /**
     * The OTA timeout runnable currently posted, or null. Besides cancelling, a non-null value is
     * the signal WaitDeviceReConnect checks before it resends the held command.
     */
    public OTAReConnectTimeout otaReConnectTimeout;
    /**
     * 0 for a BLE scan, 1 for a classic scan; decides which devices onDiscovery(device) forwards
     * and which stop call stopScan makes.
     */
    public int scanType = 0;

    /**
     * The one waiting thread, if any. sendCommandAsync creates it only while this is null, and the
     * thread sets it back to null when its run ends.
     */
    public WaitDeviceReConnect waitDeviceReConnect;
    /**
     * Monitor shared by WaitDeviceReConnect.run and wakeUp for wait and notify.
     */
    public Object waitLock = new Object();

    /**
     * Callback for the upgrade handshake commands this class sends itself, GetTargetInfoCmd and
     * NotifyCommunicationWayCmd. Any error on either ends the upgrade attempt through
     * failedToUpdate.
     */
    public CommandCallback mCommandCallback = new CommandCallback() {
        @Override
        public void onCommandResponse(CommandBase command) {
            // Ids follow the casts: 11 is the communication-way reply and 3 the target-info reply;
            // responses with other ids are ignored here.
            switch (command.getId()) {
                case 11: {
                    NotifyCommunicationWayCmd ncc = (NotifyCommunicationWayCmd) command;
                    JL_Log.w(logTag, "-mCommandCallback- recv ... CMD_SWITCH_DEVICE_REQUEST :: " + ncc);
                    // Status 0 means the device accepted the notification. The reconnect starts
                    // only if handleTargetInfoForUpgrade recorded a device; without one there is
                    // nothing to reconnect, so the upgrade is dropped.
                    if (ncc.getStatus() == 0) {
                        if (upgradeDevice != null) {
                            startUpgradeReConnect(upgradeDevice);
                        } else {
                            JL_Log.e(logTag, "-mCommandCallback- response is error. failedToUpdate");
                            failedToUpdate();
                        }
                    } else {
                        JL_Log.i(logTag, "-mCommandCallback- notify communication way response is error.");
                        failedToUpdate();
                    }
                    break;
                }
                case 3: {
                    GetTargetInfoCmd gtic = (GetTargetInfoCmd) command;
                    JL_Log.w(logTag, "-mCommandCallback- recv ... CMD_GET_TARGET_INFO :: " + gtic);
                    // The target info is cached against the connected device so a later 227 send
                    // can use it from DeviceStatusManager instead of asking again. The boolean
                    // result of handleTargetInfoForUpgrade is not needed on this path.
                    if (gtic.getStatus() == 0) {
                        TargetInfoResponse rsp = gtic.getResponse();
                        deviceStatusManager.updateDeviceTargetInfo(bluetoothOperation.getConnectedDevice(), rsp);
                        handleTargetInfoForUpgrade(rsp);
                    } else {
                        JL_Log.i(logTag, "-mCommandCallback- get target info response is error.");
                        failedToUpdate();
                    }
                    break;
                }
            }
        }

        @Override
        public void onErrCode(BaseError error) {
            JL_Log.w(logTag, "mCommandCallback -onErrCode- " + error);
            failedToUpdate();
        }
    };

    /**
     * Receives every event from bluetoothOperation, which registers it in init. Most methods only
     * forward to listeners. Connection, A2DP, HFP, SPP, error and adapter events also move the
     * upgrade state. The methods with empty bodies drop their events.
     */
    public IBluetoothCallback bluetoothCallback = new IBluetoothCallback() {
        @Override
        public void onBondStatus(BluetoothDevice device, int status) {
            forwardBondStatus(device, status);
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            JL_Log.w(logTag, "xm_bluetoothManager : onConnection >> "
                    + BluetoothUtil.printBtDeviceInfo(device) + ",status : " + status);
            // Status 1 is treated as connected, since only it triggers requestPublicSysInfo below;
            // 0 and 2 count as a disconnect, and any other non-1 status only logs in this first
            // block.
            if (status != 1) {
                JL_Log.w(logTag, "isWaitingForUpdate :  " + reConnectManager.isWaitingForUpdate());
                if (status == 2 || status == 0) { //确认断开
                    // While waiting for the upgrade reconnect, a disconnect schedules reconnect
                    // attempts. Otherwise, if upgrade mode was still set, it is cleared before
                    // recoverBluetoothPriority, which does nothing while either upgrade flag is
                    // set.
                    if (reConnectManager.isWaitingForUpdate()) {
                        checkNeedReConnect(device, 0);
                    } else if (reConnectManager.isEnterUpdateMode()) {
                        reConnectManager.setEnterUpdateMode(false);
                        recoverBluetoothPriority();
                    }
                }
            } else {
                boolean isWaitingForUpdate = reConnectManager.isWaitingForUpdate();
                boolean isReConnectDevice = reConnectManager.checkIsReconnectDevice(device);
                JL_Log.w(logTag, "-onConnection- ok , isWaitingForUpdate : " + isWaitingForUpdate
                        + " , isReConnectDevice : " + isReConnectDevice);
                // The awaited device is back: clear the wait flag first, then wake the thread. Its
                // loop re-reads the flag and would wait again if the flag were still set. Any
                // other connect cancels the OTA timeout, which also keeps WaitDeviceReConnect from
                // resending.
                if (isWaitingForUpdate && isReConnectDevice) {
                    retryCount = 0;
                    JL_Log.e(logTag, "-wait for update- continue...");
                    reConnectManager.setWaitingForUpdate(false);
                    if (waitDeviceReConnect != null) {
                        waitDeviceReConnect.wakeUp();
                    }
                } else {
                    clearOtaTimeout();
                }
            }
            // Removes repeated events for a device in low power mode. A connected report (1 or 4)
            // with cached status 0 stores 2 and goes on. Another one with cached 2 returns early.
            // Disconnects (0, 2) pass through, and any other status returns early. Example: cached
            // 0 and status 4 stores 2 and continues; a following status 1 then returns.
            boolean isEnterLPMode = deviceStatusManager.isEnterLowPowerMode(device);
            JL_Log.i(logTag, "-onConnection- isEnterLowPowerMode : " + isEnterLPMode);
            if (isEnterLPMode) {
                int lastCacheDeviceStatus = deviceStatusManager.getDeviceConnectStatus(device);
                JL_Log.i(logTag, "-onConnection- this is low power mode. cacheDeviceStatus : " + lastCacheDeviceStatus
                        + " , status : " + status);
                switch (status) {
                    case 1:
                    case 4: {
                        if (lastCacheDeviceStatus == 0) {
                            deviceStatusManager.updateDeviceConnectStatus(device, 2);
                            JL_Log.i(logTag, "-onConnection- device in low power mode, first callback connected status.");
                        } else if (lastCacheDeviceStatus == 2) {
                            JL_Log.i(logTag, "-onConnection- device in low power mode, no need repeat callback connected status.");
                            return;
                        }
                        break;
                    }
                    case 0:
                    case 2: {
                        JL_Log.i(logTag, "-onConnection- device in low power mode, device is disconnected.");
                        break;
                    }
                    default: {
                        JL_Log.i(logTag, "-onConnection- device in low power mode, no need repeat callback connecting status.");
                        return;
                    }
                }
            }
            // In upgrade mode, connection changes reach neither the file browser nor the
            // listeners. On a normal connect the device's SD card info is requested first, then
            // listeners are told.
            if (!reConnectManager.isEnterUpdateMode()) {
                JL_Log.w(logTag, "onDeviceConnection >> status : " + status);
                if (bluetoothOption.getFileBrowse() != null) {
                    bluetoothOption.getFileBrowse().onBluetoothConnectionChange(status);
                }
                if (status == 1) {
                    JL_Log.e(logTag, "connection ok ,get DeviceOnllineStatus");
                    requestPublicSysInfo();
                }
                forwardConnection(device, status);
            }
        }

        @Override
        public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
            forwardDeviceCommand(device, command);
        }

        @Override
        public void onDeviceData(BluetoothDevice device, byte[] data) {
            forwardDeviceData(device, data);
        }

        @Override
        public void onDeviceVadEnd(BluetoothDevice device) {
            forwardVadEnd(device);
        }

        @Override
        public void onDeviceVoiceData(BluetoothDevice device, byte[] data) {
            forwardVoiceData(device, data);
        }

        @Override
        public void onDiscovery(BluetoothDevice device) {
            // Plain discovery results are filtered by the last scan type: a BLE scan passes only
            // BLE devices and a classic scan only non-BLE ones. Any other scanType passes none.
            if (device == null) return;
            if (scanType == 0 && BluetoothUtil.isBleDevice(device)) {
                forwardDiscovery(device);
            } else if (scanType == 1 && !BluetoothUtil.isBleDevice(device)) {
                forwardDiscovery(device);
            }
        }

        @Override
        public void onDiscovery(BluetoothDevice device, BleScanMessage message) {
            if (device == null) return;
            forwardDiscoveryMessage(device, message);
        }

        @Override
        public void onDiscoveryStatus(boolean bBLEDiscoveryStopped, boolean bEdrDiscoveryStopped) {
            forwardDiscoveryStatus(bBLEDiscoveryStopped, bEdrDiscoveryStopped);
        }

        @Override
        public void onError(BaseError error) {
            // An error with code 0 and subcode 255 is used inside this class to end the upgrade
            // wait and is not forwarded to listeners.
            if (error != null && error.getCode() == 0
                    && error.getSubCode() == 255) {
                JL_Log.i(logTag, "-onError- 释放阻塞。。。。。111");
                releaseWaitingForUpdateLock();
                return;
            }
            forwardError(error);
        }

        @Override
        public void onBleConnection(BluetoothDevice device, int status) {

        }

        @Override
        public void onA2dpStatus(BluetoothDevice device, int status) {
            // checkNeedResponse still runs in upgrade mode because it drives the profile and
            // upgrade reconnects. Only the forwarding to listeners is held back.
            checkNeedResponse(device, status);
            if (reConnectManager.isEnterUpdateMode()) return;
            forwardA2dpStatus(device, status);
        }

        @Override
        public void onHfpStatus(BluetoothDevice device, int status) {
            checkNeedResponse(device, status);
            if (reConnectManager.isEnterUpdateMode()) return;
            forwardHfpStatus(device, status);
        }

        @Override
        public void onSppStatus(BluetoothDevice device, int status) {
            if (reConnectManager.isEnterUpdateMode()) return;
            forwardSppStatus(device, status);
        }

        @Override
        public void onAdapterStatus(boolean bEnabled, boolean bHasBle) {
            forwardAdapterStatus(bEnabled, bHasBle);
            JL_Log.i(logTag, ">>>>onAdapterStatus<<< bEnabled : " + bEnabled + " ,bHasBle : " + bHasBle);
            // When the adapter turns off during a scan, the scan is stopped with the stop call
            // that matches scanType.
            if (!bEnabled && bluetoothOperation.isScanning()) {
                stopScan();
            }
        }

        @Override
        public void onBleDataBlockChanged(BluetoothDevice device, int block, int status) {

        }

        @Override
        public void onBleDataNotification(BluetoothDevice device, UUID serviceUuid, UUID characteristicsUuid, byte[] data) {

        }

        @Override
        public void onBleNotificationStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicsUuid, boolean isEnabled) {

        }

        @Override
        public void onBleServiceDiscovery(BluetoothDevice device, int status, List<BluetoothGattService> gattServices) {

        }

        @Override
        public void onBleWriteStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicsUuid, byte[] data, int status) {

        }

        @Override
        public void onBtDeviceConnectStatus(BluetoothDevice device, int status) {

        }

        @Override
        public void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids) {

        }

        @Override
        public void onShowDialog(BluetoothDevice device, BleScanMessage bleScanMessage) {
            forwardShowDialog(device, bleScanMessage);
        }

        @Override
        public void onSppDataNotification(BluetoothDevice device, byte[] data) {

        }
    };

    /**
     * Posted by startOtaTimeout. When it fires, it ends the upgrade attempt, removes a queued
     * reconnect attempt, reports error (4, 16385) to the callback given to sendCommandAsync, and
     * clears the field. A fired timeout therefore also keeps WaitDeviceReConnect from resending.
     */
    private class OTAReConnectTimeout implements Runnable {
        public CommandCallback callback;

        public OTAReConnectTimeout(CommandCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            JL_Log.w(logTag, "OTAReConnectTimeout  is start.");
            // failedToUpdate clears otaReConnectTimeout only while waiting for an update, so the
            // field is also set to null at the end of run for the case where it was not waiting.
            failedToUpdate();
            // Stopping the reconnect manager's task does not remove a run of reconnectRunnable
            // already queued on the main handler, so it is removed here.
            CommonUtil.getMainHandler().removeCallbacks(reconnectRunnable);
            if (callback != null) {
                callback.onErrCode(new BaseError(4, 16385, "OTA update failed"));
            }
            otaReConnectTimeout = null;
        }
    }

    /**
     * One reconnect attempt. In the first phase, runs 1 to 3 (retryCount after increment) call
     * fastConnectTask for BLE priority, or otaFastConnectTask otherwise. Run 4 ends the phase and
     * resets the count. BLE priority then calls fastConnectTask, and otherwise the device is
     * unpaired and this runnable is posted again after 3000 ms. Later runs call fastConnectTask.
     * In this class other runs are posted by checkNeedReConnect (500 ms) and startUpgradeReConnect
     * (5000 ms).
     */
    public Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            JL_Log.e(logTag, "start reconnect ..............isFirstReConnect : "
                    + reConnectManager.isFirstReConnect() + ", retryCount : " + retryCount);
            if (reConnectManager.isFirstReConnect()) {
                retryCount++;
                if (retryCount < 4) {
                    if (isBlePriority()) {
                        reConnectManager.fastConnectTask();
                    } else {
                        reConnectManager.otaFastConnectTask();
                    }
                } else {
                    // Example with SPP priority: retryCount is 3 before this run and becomes 4, so
                    // the phase ends. The re-post 3000 ms later finds isFirstReConnect false and
                    // takes the plain fastConnectTask branch.
                    reConnectManager.setFirstReConnect(false);
                    retryCount = 0;
                    if (isBlePriority()) {
                        reConnectManager.fastConnectTask();
                    } else {
                        reConnectManager.tryToUnPairReconnectDevice();
                        CommonUtil.getMainHandler().postDelayed(reconnectRunnable, 3000);
                    }
                }
            } else {
                reConnectManager.fastConnectTask();
            }
        }
    };

    /**
     * Installs the file browse and lyric read operators into the FileBrowseManager singleton
     * before init. A direct call to this public constructor installs them again.
     */
    public JL_BluetoothManager(Context context) {
        FileBrowseManager.getInstance().setFileBrowseOperator(new FileBrowseOperatorImpl());
        FileBrowseManager.getInstance().setLrcReadOperator(new LrcReadOperatorImpl());

        init(context);
    }

    /**
     * The context is used only when the first instance is created; later calls return that
     * instance and ignore the argument.
     */
    public static JL_BluetoothManager getInstance(Context context) {
        if (instance == null) {
            synchronized (JL_BluetoothManager.class) {
                if (instance == null) {
                    instance = new JL_BluetoothManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param context 应用上下文
     */
    public void init(Context context) {
        if (!initialized) {
            // The callback is registered on the new operation before the reconnect manager is
            // obtained for that same operation.
            bluetoothOperation = new BluetoothOperationImpl(context, this);
            bluetoothOperation.registerBluetoothCallback(bluetoothCallback);
            reConnectManager = DeviceReConnectManager.getInstance(bluetoothOperation);
            deviceAddrManager = DeviceAddrManager.getInstance();
            deviceStatusManager = DeviceStatusManager.getInstance();

            initialized = true;
        }
    }

    @Override
    public void finalize() throws Throwable {
        // Only the init guard is reset; the collaborators and the registered callback are left as
        // they are.
        initialized = false;
        super.finalize();
    }

    /**
     * 获取映射的蓝牙地址
     *
     * @param deviceAddress 设备地址
     * @return 实际蓝牙地址
     */
    @Override
    public String getMappedDeviceAddress(String deviceAddress) {
        JL_Log.i(logTag, "---getMappedDeviceAddress--- deviceAddress : " + deviceAddress);
        return deviceAddrManager.getDeviceAddr(deviceAddress);
    }

    /**
     * 获取蓝牙操作Impl
     *
     * @return 蓝牙操作器
     */
    public IBluetoothOperation getBluetoothOperation() {
        return this.bluetoothOperation;
    }

    public BluetoothOption getBluetoothOption() {
        return bluetoothOption;
    }

    /**
     * 配置bLE连接的蓝牙配置器
     *
     * @param option 蓝牙配置器
     */
    @Override
    public void configure(BluetoothOption option) {
        // A null option is replaced by defaults: priority 1 (so isBlePriority is false), reconnect
        // on, 500 ms BLE interval, 3000 ms timeout, MTU 512 and a fixed scan filter string.
        // Listeners are told through error (1, 4097). The option is then passed down and an
        // existing BLE connection is checked.
        JL_Log.i(logTag, "---configure--- option : " + option
                + " ,sdk version : 2.3.2,version code : 11");
        if (option == null) {
            option = new BluetoothOption();
            option.setPriority(1);
            option.setReconnect(true);
            option.setBleIntervalMs(500);
            option.setTimeoutMs(3000);
            option.setMtu(512);
            option.setScanFilterData(new String("JLAISDK".getBytes()));

            forwardError(new BaseError(1, 4097, "BluetoothOption is null, set default value."));
        }
        bluetoothOption = option;

        bluetoothOperation.setBluetoothOption(option);
        bluetoothOperation.checkBleIsConnected();
    }

    /**
     * 扫描设备方法
     *
     * @param timeoutMs 扫描超时
     */
    @Override
    public int scan(int timeoutMs) {
        JL_Log.i(logTag, "---scan--- timeout : " + timeoutMs);
        // Scanning is refused in upgrade mode and returns 8194. A pending reconnect task is
        // stopped before the scan, and this overload always scans BLE.
        if (reConnectManager.isEnterUpdateMode()) {
            JL_Log.i(logTag, "---scan--- enter update mode.");
            return 8194;
        }
        if (reConnectManager.isNeedReconnect()) {
            reConnectManager.stopReconnectTask();
        }
        scanType = 0;
        return bluetoothOperation.startBLEScan(timeoutMs);
    }

    /**
     * 停止扫描设备方法
     *
     * @return ErrorNo
     */
    @Override
    public int stopScan() {
        // The stop call follows the type stored by the last scan call: 0 stops the BLE scan and
        // any other value calls stopDeviceScan.
        JL_Log.i(logTag, "---stopScan--- mScanType : " + scanType);
        int ret = 0;
        if (scanType == 0) {
            JL_Log.w(logTag, "-stopScan- >>>>>>stopBLEScan ");
            ret = bluetoothOperation.stopBLEScan();
        } else {
            ret = bluetoothOperation.stopDeviceScan();
        }
        return ret;
    }

    /**
     * 扫描搜索蓝牙设备列表
     *
     * @param scanType  扫描btDevice方式，1：传统蓝牙设备扫描方式，其他：扫描BLE设备方式
     * @param timeoutMs 超时时间
     * @return ErrorNo
     */
    @Override
    public int scan(int scanType, int timeoutMs) {
        if (reConnectManager.isEnterUpdateMode()) {
            JL_Log.i(logTag, "---scan--- enter update mode.");
            return 8194;
        }
        // The type is stored even when the scan fails to start, and before the reconnect check.
        // Only 1 starts a classic scan; every other value starts BLE.
        this.scanType = scanType;
        JL_Log.i(logTag, "---scan--- type : " + scanType + ",timeout : " + timeoutMs);
        if (reConnectManager.isNeedReconnect()) {
            reConnectManager.stopReconnectTask();
        }
        if (scanType == 1) {
            return bluetoothOperation.startDeviceScan(timeoutMs);
        }
        return bluetoothOperation.startBLEScan(timeoutMs);
    }

    /**
     * 连接指定btDevice
     *
     * @param device 连接设备
     */
    @Override
    public void connect(BluetoothDevice device) {
        JL_Log.i(logTag, "---connect--- device : "
                + (device == null ? "null" : device.getName()));
        bluetoothOperation.connectBtDevice(device);
    }

    /**
     * 断开当前连接的设备
     */
    @Override
    public void disconnect() {
        JL_Log.i(logTag, "---disconnect--- ");
        // Disconnects whatever the operation reports as connected; when nothing is connected, null
        // is passed down as it is.
        disconnect(bluetoothOperation.getConnectedDevice());
    }

    /**
     * 给指定btDevice发送数据
     *
     * @param device 需要接收数据的目标设备
     * @param data   发送数据
     * @return true:成功, false:失败
     */
    @Override
    public boolean sendDataToDevice(BluetoothDevice device, byte[] data) {
        JL_Log.i(logTag, "--sendDataToDevice-- device : "
                + (device == null ? "null" : device.getName())
                + ", send data : " + (data == null ? "null" : CHexConver.byte2HexStr(data, data.length)));
        // Writes the raw bytes with no packet framing and no DataHandler queue. BLE devices use
        // the fixed service and write UUIDs, and success there means state code 0. Other devices
        // go through the SPP write. A null device or null data returns false without writing.
        boolean ret = false;
        if (device != null && data != null) {
            if (BluetoothUtil.isBleDevice(device)) {
                int stateCode = bluetoothOperation.writeDataToBLEDevice(device,
                        BluetoothConstant.UUID_SERVICE,
                        BluetoothConstant.UUID_WRITE,
                        data);
                ret = stateCode == 0;
            } else {
                ret = bluetoothOperation.writeDataToSppDevice(device, data);
            }
        }

        return ret;
    }

    /**
     * 发送数据
     *
     * @param command 数据所属命令
     * @param data    数据
     */
    @Override
    public void sendData(CommandBase command, byte[] data) {
        BluetoothDevice connectedDevice = bluetoothOperation.getConnectedDevice();
        // Sending requires a connected device that the operation reports as certified. Failures go
        // to listeners through forwardError (12290 here, 12293 for a format error, 4097 for a bad
        // parameter), carrying the command's opcode when there is one.
        if (command == null
                || connectedDevice == null
                || !bluetoothOperation.checkDeviceIsCertify(connectedDevice)) {
            BaseError error = new BaseError(3, 12290, "send command failed.");
            if (command != null) {
                error.setOpCode(command.getId());
            }
            forwardError(error);
            return;
        }
        // The data is wrapped in a data command built from the given command. It gets a new
        // sequence number and is registered with CommandHelper before conversion. The conversion
        // flag 1 is the one sendCommandAsync uses for commands; responses use 0.
        CommandBase dataCmd = BluetoothUtil.createDataCmd(command, data);
        if (dataCmd != null) {
            dataCmd.setOpCodeSn(BluetoothUtil.autoIncSN());
            CommandHelper.getInstance().putCommandBase(dataCmd);
            BasePacket basePacket = ParseHelper.convert2BasePacket(dataCmd, 1);
            if (null == basePacket) {
                JL_Log.i(logTag, "basePacket is null 22222 ...");
                BaseError error = new BaseError(3, 12293, "command format is error..");
                error.setOpCode(command.getId());
                forwardError(error);
                return;
            }

            // Queued as type 0 with no timeout or callback, so results of this send reach the
            // caller only through listener errors.
            DataInfo data_info = new DataInfo();
            data_info.setType(0);
            data_info.setBasePacket(basePacket);
            DataHandler.getInstance(this).addSendData(data_info);
        } else {
            JL_Log.i(logTag, "dataCmd is null 33333 ...");
            BaseError error = new BaseError(3, 4097, "parameter error..");
            error.setOpCode(command.getId());
            forwardError(error);
        }
    }

    /**
     * 断开指定连接的设备
     *
     * @param device 连接设备
     */
    @Override
    public void disconnect(BluetoothDevice device) {
        JL_Log.i(logTag, "---disconnect--- device : "
                + (device == null ? "null" : device.getName()));
        bluetoothOperation.disconnectBtDevice(device);
    }

    /**
     * 取消配对指定连接的设备
     *
     * @param device 连接设备
     * @return ErrorNo
     */
    @Override
    public int unPair(BluetoothDevice device) {
        JL_Log.i(logTag, "---unPair--- device ： " + (device == null ? "null" : device.getName()));
        return bluetoothOperation.unPair(device);
    }

    /**
     * 关闭或开启蓝牙
     *
     * @param enable true : 则开启 , false : 则关闭
     * @return true : 操作成功 , false : 操作失败
     */
    @Override
    public boolean openOrCloseBluetooth(boolean enable) {
        return enable ? bluetoothOperation.enableBluetooth() : bluetoothOperation.disableBluetooth();
    }

    /**
     * 蓝牙是否开启
     *
     * @return true : 已开启 , false : 已关闭
     */
    @Override
    public boolean isBluetoothEnabled() {
        return bluetoothOperation.isBluetoothEnabled();
    }

    /**
     * 与设备断开蓝牙profiles
     *
     * @param device 当前通信设备
     */
    @Override
    public boolean disconnectByProfiles(BluetoothDevice device) {
        JL_Log.i(logTag, "---disconnectByProfiles--- device : "
                + (device == null ? "null" : device.getName()));
        return bluetoothOperation.disconnectByProfiles(device);
    }

    /**
     * 通过经典蓝牙profiles连接设备
     *
     * @param device 目标设备
     */
    @Override
    public void startConnectByBreProfiles(BluetoothDevice device) {
        JL_Log.i(logTag, "---startConnectByBreProfiles--- device : "
                + (device == null ? "null" : device.getName()));
        bluetoothOperation.startConnectByBreProfiles(device);
    }

    /**
     * 同步蓝牙设备状态
     */
    @Override
    public void synchronizationBtDeviceStatus() {
        JL_Log.i(logTag, "---synchronizationBtDeviceStatus---");
        bluetoothOperation.synchronizationBtDeviceStatus();
    }

    /**
     * 获取指定连接设备
     *
     * @return null 或者 device对象
     */
    @Override
    public BluetoothDevice getConnectedDevice() {
        BluetoothDevice device = bluetoothOperation.getConnectedDevice();
        JL_Log.i(logTag, "---getConnectedDevice--- connect device : "
                + (device == null ? "null" : device.getName()));
        return device;
    }

    /**
     * 设备是否已通过profile连接
     *
     * @return true : 连接 , false : 不连接
     */
    @Override
    public boolean isConnectedByProfile(BluetoothDevice device) {
        JL_Log.i(logTag, "---isConnectedByProfile--- device : "
                + (device == null ? "null" : device.getName()));
        // The operation returns a profile status code and only 2 counts as connected;
        // checkBreProfilesStatus treats 0 as the state that needs a profile connect.
        return bluetoothOperation.isConnectedByProfile(device) == 2;
    }

    /**
     * 获取已经扫描到的设备列表
     *
     * @return 设备列表
     */
    @Override
    public ArrayList<BluetoothDevice> getFoundedBluetoothDevices() {
        JL_Log.i(logTag, "---getFoundedBluetoothDevices--- ");
        return bluetoothOperation.getDiscoveredBluetoothDevices();
    }

    /**
     * 获取历史连接设备列表
     *
     * @return List<HistoryBluetoothDevice> 设备列表
     */
    @Override
    public List<HistoryBluetoothDevice> getHistoryBluetoothDeviceList() {
        JL_Log.i(logTag, "---getHistoryBleDeviceList--- ");
        // The history list is read from DeviceAddrManager, while removing one entry goes through
        // the operation.
        return deviceAddrManager.getCacheBleDeviceList();
    }

    /**
     * 移除指定历史连接设备信息
     *
     * @param device   设备对象
     * @param callback 监听器
     */
    @Override
    public void removeHistoryDevice(HistoryBluetoothDevice device, IActionCallback<HistoryBluetoothDevice> callback) {
        JL_Log.i(logTag, "---removeHistoryDevice--- ");
        bluetoothOperation.removeHistoryDevice(device, callback);
    }

    /**
     * 清空所有历史连接设备信息
     */
    @Override
    public void clearHistoryDeviceRecord() {
        JL_Log.i(logTag, "---clearHistoryDeviceRecord--- ");
        deviceAddrManager.clearHistoryDeviceList();
    }

    /**
     * 快速连接设备
     *
     * @return true ： 开始执行快速连接流程
     */
    @Override
    public boolean fastConnect() {
        JL_Log.i(logTag, "---fastConnect--- ");
        return bluetoothOperation.fastConnect();
    }

    /**
     * 回调错误事件
     *
     * @param error 错误信息
     */
    @Override
    public void errorEventCallback(BaseError error) {
        // Also used by receiveDataFromDevice for packets that fail to parse.
        JL_Log.w(logTag, "receiveDataFromDevice -errorEventCallback- " + error);
        forwardError(error);
    }

    /**
     * 处理接收到的设备数据
     *
     * @param device 需要接收数据的目标设备
     * @param data   接收数据
     */
    @Override
    public void receiveDataFromDevice(BluetoothDevice device, byte[] data) {
        // Splits the bytes into packets and turns each into a command. A packet that fails to
        // convert is reported with 12293 and skipped, and the rest are still handled. Routing is
        // by opcode: 240 is custom data, 1 is data with a sub-opcode, and the rest split on type.
        // As in handleCustomCmdData, type 1 is a request from the device and type 0 a response.
        ArrayList<BasePacket> basePacketList = ParseHelper.findPacketData(data);
        if (basePacketList != null && basePacketList.size() > 0) {
            for (BasePacket packet : basePacketList) {
                final CommandBase command = ParseHelper.convert2Command(packet);
                if (null == command) {
                    errorEventCallback(new BaseError(3, 12293, "parse data error"));
                    continue;
                }
                switch (packet.getOpCode()) {
                    case 240: {
                        handleCustomCmdData(packet);
                        break;
                    }
                    case 1: {
                        JL_Log.i(logTag, "-receiveDataFromDevice- packet.getXmOpCode() : " + packet.getXmOpCode());
                        // Sub-opcode 4 goes to VoiceManager as speex data. 12 goes to the file
                        // browser and 15 to the lyric callback, both on the main handler and only
                        // when that handler is set. Everything else is forwarded as raw device
                        // data. Example: sub-opcode 12 with no file browser set reaches listeners
                        // through forwardDeviceData.
                        if (packet.getXmOpCode() == 4) {
                            JL_Log.i(logTag, "--------handler speex-----data ");
                            VoiceManager.getInstance().onSpeexDataReceive(packet.getParamData());
                        } else if (bluetoothOption.getFileBrowse() != null
                                && packet.getXmOpCode() == 12) {
                            //得到文件数据 提交给filebrowse
                            final byte[] fileData = packet.getParamData();
                            CommonUtil.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    bluetoothOption.getFileBrowse().onFileDataReceive(fileData);
                                }
                            });
                        } else if (bluetoothOption.getOnLrcCallback() != null
                                && packet.getXmOpCode() == 15) {
                            final byte[] lrcData = packet.getParamData();
                            CommonUtil.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    bluetoothOption.getOnLrcCallback().onLrcDataReceive(lrcData);
                                }
                            });
                        } else {
                            forwardDeviceData(device, packet.getParamData());
                        }
                        break;
                    }
                    default: {
                        // A known request is handled here and then forwarded to listeners; for 229
                        // the upgrade flags are cleared first. An unknown request gets a status 2
                        // reply with the same sequence number, and only when the device asked for
                        // a reply.
                        if (packet.getType() == 1) {
                            if (Command.getValidCommandList().contains(packet.getOpCode())) {
                                if (packet.getOpCode() == 229) {
                                    clearUpdateFlags();
                                }
                                handleDeviceRequest(command);
                                forwardDeviceCommand(device, command);
                            } else {
                                if (packet.getHasResponse() == 1) {
                                    CommandBase baseResponse = new CommandBase(packet.getOpCode(), "unknownCommand");
                                    baseResponse.setOpCodeSn(packet.getOpCodeSn());
                                    baseResponse.setStatus(2);
                                    sendCommandResponse(baseResponse);
                                }
                            }
                        } else {
                            // Responses with opcodes not listed below get no handling in this
                            // method and are not forwarded to listeners.
                            switch (packet.getOpCode()) {
                                case 4:
                                case 5:
                                case 210: {
                                    VoiceManager.getInstance().parseVoiceCmd(packet);
                                    break;
                                }
                                // On status 0 the advertising info is cached for the device the
                                // data came from.
                                case 193: {
                                    CommandBase advInfoCmd = command;
                                    if (advInfoCmd.getStatus() == 0) {
                                        DeviceStatusManager.getInstance().updateDeviceAdvInfo(device,
                                                (ADVInfoResponse) ((GetADVInfoCmd) advInfoCmd).getResponse());
                                    }
                                    break;
                                }
                                // The device's reply gives the MTU actually used, and later packet
                                // conversion uses it.
                                case 209: {
                                    SettingsMtuCmd settingCmd = (SettingsMtuCmd) command;
                                    if (settingCmd.getStatus() == 0) {
                                        SettingsMtuResponse rsp = settingCmd.getResponse();
                                        if (rsp != null) {
                                            ParseHelper.setMaxCommunicationMtu(rsp.getRealMtu());
                                        }
                                    }
                                    break;
                                }
                                // On success the cached priority is restored and the connected
                                // device is disconnected. Restoring comes first because it only
                                // acts while both upgrade flags are clear.
                                case 231: {
                                    if (packet.getStatus() == 0) {
                                        recoverBluetoothPriority();
                                        bluetoothOperation.disconnectBtDevice(bluetoothOperation.getConnectedDevice());
                                    }
                                    break;
                                }
                                case 229: {
                                    clearUpdateFlags();
                                    break;
                                }
                                // A can-update flag of 0 ends the upgrade wait: the timeout is
                                // cancelled, the reconnect stopped, the flags cleared and the
                                // thread woken. Any other flag, or a failed status, leaves the
                                // state as it is.
                                case 226: {
                                    //查看设备是否可以进入升级模式
                                    InquireUpdateCmd cmd = (InquireUpdateCmd) command;
                                    if (cmd.getStatus() == 0) {
                                        InquireUpdateResponse rsp = cmd.getResponse();
                                        if (rsp != null) {
                                            int canUpdateFlag = rsp.getCanUpdateFlag();
                                            if (canUpdateFlag == 0) {
                                                JL_Log.i(logTag, "-releaseWaitingForUpdateLock- >>>> ");
                                                releaseWaitingForUpdateLock();
                                            }
                                        }
                                    }
                                    break;
                                }
                                // Applied whatever the status of the 227 reply, with the same 516
                                // that handleTargetInfoForUpgrade uses.
                                case 227: {
                                    //准备进入升级模式，加大mtu
                                    ParseHelper.setMaxCommunicationMtu(516);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 发送命令
     *
     * @param command 命令实例
     */
    @Override
    public void sendCommandAsync(CommandBase command, int timeoutMs, CommandCallback callback) {
        // Main path for sending commands. When no certified device is connected, the failure goes
        // to the callback, not to listeners, and with a null callback it is only logged.
        BluetoothDevice connectedDevice = bluetoothOperation.getConnectedDevice();
        if (command == null
                || connectedDevice == null
                || !bluetoothOperation.checkDeviceIsCertify(connectedDevice)) {
            JL_Log.e("BluetoothOperationImpl", "-sendCommandAsync- send command failed, mConnectedDevice : "
                    + connectedDevice + ", checkDeviceIsCertify : "
                    + bluetoothOperation.checkDeviceIsCertify(connectedDevice));
            if (callback != null) {
                BaseError error = new BaseError(3, 12290, "send command failed.");
                if (command != null) {
                    error.setOpCode(command.getId());
                }
                callback.onErrCode(error);
            }
            return;
        }
        // A 227 command is only sent directly when the cached status reports double backup or
        // mandatory upgrade. In every other case the upgrade handshake runs first and may hold the
        // send until the device reconnects.
        if (command.getId() == 227) {
            boolean isDoubleBackup = deviceStatusManager.isDoubleBackupUpgrade(connectedDevice);
            JL_Log.i(logTag, "-sendCommandAsync- isDoubleBackUp : " + isDoubleBackup);
            if (!isDoubleBackup) {
                DeviceStatus deviceStatus = deviceStatusManager.getDeviceStatus(connectedDevice);
                boolean isMandatoryUpgrade = deviceStatusManager.isMandatoryUpgrade(connectedDevice);
                JL_Log.i(logTag, "-sendCommandAsync- isMandatoryUpgrade : " + isMandatoryUpgrade);
                if (!isMandatoryUpgrade) {
                    reConnectManager.setEnterUpdateMode(true);
                    reConnectManager.setWaitingForUpdate(true);
                    retryCount = 0;
                    // Both flags are set and retryCount is reset. A 30 s OTA timeout is armed and
                    // the waiting thread started, but only when no thread exists yet. That thread
                    // keeps this command, its timeout and its callback for the later resend.
                    if (waitDeviceReConnect == null) {
                        startOtaTimeout(callback, 30 * 1000);
                        waitDeviceReConnect = new WaitDeviceReConnect(command, timeoutMs, callback);
                        waitDeviceReConnect.start();
                    }
                    boolean isHandled;
                    // Target info cached on the connection is used at once. Without it a
                    // GetTargetInfoCmd (param -1, 2 s) is sent, and its reply reaches
                    // handleTargetInfoForUpgrade through mCommandCallback. That inner send has id
                    // 3, so it does not come back into this 227 branch.
                    if (deviceStatus != null && deviceStatus.getTargetInfo() != null) {
                        isHandled = handleTargetInfoForUpgrade(deviceStatus.getTargetInfo());
                    } else {
                        sendCommandAsync(
                                new GetTargetInfoCmd(new GetTargetInfoParam(-1)),
                                2 * 1000,
                                mCommandCallback
                        );
                        isHandled = true;
                    }
                    // true means either the communication-way notification was sent or a
                    // target-info request is pending, so 227 is not sent now. false means the
                    // target reports double backup or mandatory upgrade, and the command is sent
                    // below.
                    if (isHandled) {
                        return;
                    }
                }
            }
        }
        // A new sequence number is set and the command registered with CommandHelper before
        // conversion. A conversion failure goes to listeners through forwardError, not to the
        // callback.
        command.setOpCodeSn(BluetoothUtil.autoIncSN());
        CommandHelper.getInstance().putCommandBase(command);
        BasePacket basePacket = ParseHelper.convert2BasePacket(command, 1);
        if (null == basePacket) {
            JL_Log.e(logTag, "-sendCommandAsync- basePacket is null...");
            BaseError error = new BaseError(3, 4097, "parameter error..");
            error.setOpCode(command.getId());
            forwardError(error);
            return;
        }
        // Unlike sendData, the timeout and callback travel with the queued packet, so DataHandler
        // can report the outcome to the caller.
        DataInfo data_info = new DataInfo();
        data_info.setType(0);
        data_info.setBasePacket(basePacket);
        data_info.setTimeoutMs(timeoutMs);
        data_info.setCallback(callback);
        DataHandler.getInstance(this).addSendData(data_info);
    }

    /**
     * 发送命令响应
     *
     * @param response 响应命令实例
     */
    @Override
    public void sendCommandResponse(CommandBase response) {
        // Replies do not get a new sequence number; callers copy it from the incoming packet. The
        // same certified-device check as sendData applies, with failures going to listeners.
        BluetoothDevice connectedDevice = bluetoothOperation.getConnectedDevice();
        if (response == null
                || connectedDevice == null
                || !bluetoothOperation.checkDeviceIsCertify(connectedDevice)) {
            BaseError error = new BaseError(3, 12290, "send command failed.");
            if (response != null) {
                error.setOpCode(response.getId());
            }
            forwardError(error);
            return;
        }
        // Flag 0 converts the response as a reply packet, where sends use 1.
        BasePacket basePacket = ParseHelper.convert2BasePacket(response, 0);
        if (null == basePacket) {
            JL_Log.i(logTag, "-sendCommandResponse- basePacket is null");
            BaseError error = new BaseError(3, 12293, "command format is error..");
            error.setOpCode(response.getId());
            forwardError(error);
            return;
        }
        JL_Log.i(logTag, "=====sendCommandResponse====== response cmd : " + basePacket.toString());
        // Outgoing replies are also passed to VoiceManager before they are queued, just like
        // incoming voice responses.
        VoiceManager.getInstance().parseVoiceCmd(basePacket);

        // Queued without setting a type, timeout or callback, unlike the command sends that set
        // type 0.
        DataInfo data_info = new DataInfo();
        data_info.setBasePacket(basePacket);
        DataHandler.getInstance(this).addSendData(data_info);
    }

    /**
     * 通知监听器显示弹窗
     *
     * @param device         设备
     * @param bleScanMessage 设备扫描到的ble信息
     */
    public final void forwardShowDialog(final BluetoothDevice device, final BleScanMessage bleScanMessage) {
        // Every forward method follows this pattern. It posts to the main handler and iterates
        // over a copy of the listener set, so a listener can add or remove listeners during
        // dispatch without a ConcurrentModificationException. With no listener set, the event is
        // dropped.
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (eventListeners != null) {
                    HashSet<IBluetoothEventListener> temp = new HashSet<>(eventListeners);
                    for (IBluetoothEventListener listener : temp) {
                        listener.onShowDialog(device, bleScanMessage);
                    }
                }
            }
        });
    }

    /**
     * 处理设备请求
     *
     * @param command 命令实例
     */
    public final void handleDeviceRequest(CommandBase command) {
        // Handles three device requests here before they are forwarded: id 13 stops file reading,
        // 16 stops lyric reading and 9 updates system info. Other ids pass through untouched.
        if (command == null) return;
        if (command.getId() == 13) {
            final StopFileBrowseCmd stopCmd = (StopFileBrowseCmd) command;
            // Reason 0 or 1 calls onFileReadStop with true only for 1. Reason 2 calls
            // OnFlayCallback(true), and reasons above 2 call onFileReadFailed. The value is a
            // signed byte, so a wire value of 128 or more reads as negative and matches no branch;
            // the reply below is still sent.
            final byte reason = stopCmd.getParam().getReason();
            //处理设备文件读取失败的提示
            if (reason == 0 || reason == 1) {
                CommonUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothOption.getFileBrowse().onFileReadStop(reason == 1);
                    }
                });
            } else if (reason == 2) {
                CommonUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothOption.getFileBrowse().OnFlayCallback(true);
                    }
                });
            } else if (stopCmd.getParam().getReason() > 2) {
                CommonUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothOption.getFileBrowse().onFileReadFailed(reason);
                    }
                });
            }
            //回复设备停止读取结果
            CommonUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The reply is posted after the notice, so with the main handler's order the
                    // file browser hears about it before the device gets status 0.
                    stopCmd.setStatus(0);
                    sendCommandResponse(stopCmd);
                }
            });
        } else if (command.getId() == 16) {
            // Status 0 only sends the reply. Any other status is first reported to the lyric
            // callback, then sent back unchanged.
            final StopLrcGetCmd stopCmd = (StopLrcGetCmd) command;
            final int status = stopCmd.getStatus();
            if (status == 0) {
                CommonUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        sendCommandResponse(stopCmd);
                    }
                });
            } else {
                CommonUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothOption.getOnLrcCallback().onLrcReadFailed(status);
                        sendCommandResponse(stopCmd);
                    }
                });
            }
        } else if (command.getId() == 9) {
            final UpdateSysInfoCmd cmd = (UpdateSysInfoCmd) command;
            UpdateSysInfoParam param = cmd.getParam();
            // Only function byte 0xff carries the attribute list, and only type 2 attributes are
            // turned into SD card info, as in requestPublicSysInfo. The masks compare unsigned
            // values, so a stored -1 matches 255.
            if ((param.getFunction() & 0xff) == 255) {
                List<AttrBean> attrs = param.getAttrBeanList();
                for (AttrBean bean : attrs) {
                    if ((bean.getType() & 0xff) == 2) {
                        final List<SDCardBean> list = ParseDataUtil.coverAttrBeanDataToSdCardBean(bean.getAttrData());
                        if (bluetoothOption.getFileBrowse() != null) {
                            bluetoothOption.getFileBrowse().onSdCardChange(list);
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理自定义命令包
     *
     * @param packet 命令包
     */
    public final void handleCustomCmdData(BasePacket packet) {
        // Custom packets carry a private sub-opcode in their first parameter byte. A packet with
        // an empty or null parameter is dropped.
        if (packet == null || packet.getOpCode() != 240) return;
        int type = packet.getType();
        int hasRsp = packet.getHasResponse();
        byte[] data = packet.getParamData();
        JL_Log.i(logTag, "-handleCustomCmdData- pack : " + packet.toString());
        if (data == null || data.length <= 0) return;
        int length = data.length;
        int customOpCode = CHexConver.byteToInt(data[0]);
        if (type == 1) {
            // An unknown sub-opcode gets a status 2 reply carrying that sub-opcode, and only when
            // the device asked for one.
            if (!PrivateCommand.getPrivateCommandList().contains(customOpCode)) {
                if (hasRsp == 1) {
                    CommandBase baseResponse = new CustomCmdBase<>("unknownCommand", new CustomCommonParam(customOpCode));
                    baseResponse.setOpCodeSn(packet.getOpCodeSn());
                    baseResponse.setStatus(2);
                    sendCommandResponse(baseResponse);
                }
            } else {
                switch (customOpCode) {
                    // Layout is sub-opcode, type, payload. One byte is ignored, and two bytes give
                    // an empty payload. Example: {1, 7, a, b} gives type 7 and payload {a, b},
                    // forwarded to listeners with the packet's sequence number and not answered
                    // here.
                    case 1: {
                        if (length > 1) {
                            int customType = CHexConver.byteToInt(data[1]);
                            byte[] customData = new byte[0];
                            if (length > 2) {
                                customData = new byte[length - 2];
                                if (data.length >= customData.length + 2) {
                                    System.arraycopy(data, 2, customData, 0, customData.length);
                                }
                            }
                            CustomDataParam param = new CustomDataParam(customType, customData);
                            CustomDataCmd customDataCmd = new CustomDataCmd(param);
                            customDataCmd.setOpCodeSn(packet.getOpCodeSn());
                            forwardDeviceCommand(bluetoothOperation.getConnectedDevice(), customDataCmd);
                        }
                        break;
                    }
                    // The communication way needs at least two bytes. It is only acknowledged with
                    // status 0 when a reply is asked for and is not stored.
                    case 3: {
                        if (length > 1) {
                            int communicationWay = CHexConver.byteToInt(data[1]);
                            NotifyCommunicationWayCmd cmd;
                            if (hasRsp == 1) {
                                NotifyCommunicationWayParam param = new NotifyCommunicationWayParam(communicationWay);
                                cmd = new NotifyCommunicationWayCmd(param);
                                cmd.setOpCodeSn(packet.getOpCodeSn());
                                cmd.setStatus(0);
                                sendCommandResponse(cmd);
                            }
                        }
                        break;
                    }
                    // Any reply is sent first. Op 0 marks the connected device as in low power
                    // mode. Op 1 clears that and checks whether the classic profiles need
                    // reconnecting. Other ops are only acknowledged.
                    case 5: {
                        if (length > 1) {
                            int op = CHexConver.byteToInt(data[1]);
                            CommandBase cmd = new DeviceBluetoothNotifyCmd(op);
                            cmd.setOpCodeSn(packet.getOpCodeSn());
                            if (hasRsp == 1) {
                                cmd.setStatus(0);
                                sendCommandResponse(cmd);
                            }
                            switch (op) {
                                case 0: {
                                    deviceStatusManager.updateDeviceIsEnterLowPowerMode(bluetoothOperation.getConnectedDevice(), true);
                                    break;
                                }
                                case 1: {
                                    deviceStatusManager.updateDeviceIsEnterLowPowerMode(bluetoothOperation.getConnectedDevice(), false);
                                    checkBreProfilesStatus(bluetoothOperation.getConnectedDevice());
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    // Only acknowledged with status 0 when asked.
                    case 4: {
                        CommandBase cmd;
                        if (hasRsp == 1) {
                            cmd = new NotifySppStatusCmd();
                            cmd.setOpCodeSn(packet.getOpCodeSn());
                            cmd.setStatus(0);
                            sendCommandResponse(cmd);
                        }
                        break;
                    }
                    // Exactly five bytes are accepted: the sub-opcode and a 4-byte value. The
                    // reply has status 1, unlike the other cases here, and other lengths get no
                    // reply even when one is asked for.
                    case 2: {
                        if (length == (1 + 4)) {
                            byte[] tmp = new byte[4];
                            System.arraycopy(data, 1, tmp, 0, tmp.length);
                            int dataWay = CHexConver.bytesToInt(tmp);
                            DevicePrivateDataCmd cmd;
                            if (hasRsp == 1) {
                                DevicePrivateDataParam param = new DevicePrivateDataParam(dataWay);
                                cmd = new DevicePrivateDataCmd(param);
                                cmd.setOpCodeSn(packet.getOpCodeSn());
                                cmd.setStatus(1);
                                sendCommandResponse(cmd);
                            }
                        }
                        break;
                    }
                    // Only acknowledged with status 0 when asked.
                    case 8: {
                        CommandBase cmd;
                        if (hasRsp == 1) {
                            cmd = new NotifyCancelPairCmd();
                            cmd.setOpCodeSn(packet.getOpCodeSn());
                            cmd.setStatus(0);
                            sendCommandResponse(cmd);
                        }
                        break;
                    }
                }
            }
        } else if (type == 0) {
            // A reply to a private command; only sub-opcode 6 is handled. Status 0 starts the
            // upgrade reconnect for the connected device, and any other status ends the upgrade
            // attempt.
            int cmdStatus = packet.getStatus();
            if (customOpCode == 6) {
                if (cmdStatus == 0) {
                    startUpgradeReConnect(bluetoothOperation.getConnectedDevice());
                } else {
                    JL_Log.i(logTag, "PRIVATE_CMD_NOTIFY_DEVICE_UPDATE_MODE response status failure.");
                    failedToUpdate();
                }
            }
        }
    }

    /**
     * Looks up the classic device cached for the given device and stops if there is none or it is
     * BLE. Status 0 resets the EDR retry counter, records its address as the reconnect EDR address
     * and starts a profile connect. checkNeedResponse then watches A2DP and HFP events for that
     * address. Status 2 means already connected, so low power mode is cleared, and other statuses
     * are ignored.
     */
    public final void checkBreProfilesStatus(BluetoothDevice device) {
        if (device == null) return;
        BluetoothDevice edrDevice = bluetoothOperation.getCacheEdrDevice(device);
        if (edrDevice == null || BluetoothUtil.isBleDevice(edrDevice)) return;
        int profileStatus = bluetoothOperation.isConnectedByProfile(edrDevice);
        switch (profileStatus) {
            case 0: {
                JL_Log.i(logTag, "-checkBreProfilesStatus- startConnectByBreProfiles.");
                retryConnectEdrCount = 0;
                deviceStatusManager.updateDeviceReConnectEdrAddress(bluetoothOperation.getConnectedDevice(), edrDevice.getAddress());
                bluetoothOperation.startConnectByBreProfiles(edrDevice);
                break;
            }
            case 2: {
                if (deviceStatusManager.isEnterLowPowerMode(device)) {
                    JL_Log.i(logTag, "-checkBreProfilesStatus- exist low power mode.");
                    deviceStatusManager.updateDeviceIsEnterLowPowerMode(device, false);
                }
                break;
            }
            default: {
                JL_Log.i(logTag, "-checkBreProfilesStatus- not work.");
                break;
            }
        }
    }

    public final void forwardVoiceData(final BluetoothDevice device, final byte[] data) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (eventListeners != null) {
                    HashSet<IBluetoothEventListener> temp = new HashSet<>(eventListeners);
                    for (IBluetoothEventListener listener : temp) {
                        listener.onDeviceVoiceData(device, data);
                    }
                }
            }
        });
    }

    public final void forwardVadEnd(final BluetoothDevice device) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (eventListeners != null) {
                    HashSet<IBluetoothEventListener> temp = new HashSet<>(eventListeners);
                    for (IBluetoothEventListener listener : temp) {
                        listener.onDeviceVadEnd(device);
                    }
                }
            }
        });
    }

    /**
     * Carries both data the operation reports and the parameter data of opcode 1 packets not
     * claimed by voice, file or lyric handling.
     */
    public final void forwardDeviceData(final BluetoothDevice device, final byte[] data) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (eventListeners != null) {
                    HashSet<IBluetoothEventListener> temp = new HashSet<>(eventListeners);
                    for (IBluetoothEventListener listener : temp) {
                        listener.onDeviceData(device, data);
                    }
                }
            }
        });
    }

    /**
     * Used for parsed device requests and for custom data commands from handleCustomCmdData.
     */
    public final void forwardDeviceCommand(final BluetoothDevice device, final CommandBase command) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (eventListeners != null) {
                    HashSet<IBluetoothEventListener> temp = new HashSet<>(eventListeners);
                    for (IBluetoothEventListener listener : temp) {
                        listener.onDeviceCommand(device, command);
                    }
                }
            }
        });
    }

    public final void forwardAdapterStatus(final boolean enabled, final boolean bleDevice) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (eventListeners != null) {
                    HashSet<IBluetoothEventListener> temp = new HashSet<>(eventListeners);
                    for (IBluetoothEventListener listener : temp) {
                        listener.onAdapterStatus(enabled, bleDevice);
                    }
                }
            }
        });
    }

    public final void forwardA2dpStatus(final BluetoothDevice device, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (eventListeners != null) {
                    HashSet<IBluetoothEventListener> temp = new HashSet<>(eventListeners);
                    for (IBluetoothEventListener listener : temp) {
                        listener.onA2dpStatus(device, status);
                    }
                }
            }
        });
    }

    public final void forwardHfpStatus(final BluetoothDevice device, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (eventListeners != null) {
                    HashSet<IBluetoothEventListener> temp = new HashSet<>(eventListeners);
                    for (IBluetoothEventListener listener : temp) {
                        listener.onHfpStatus(device, status);
                    }
                }
            }
        });
    }

    public final void forwardSppStatus(final BluetoothDevice device, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (eventListeners != null) {
                    HashSet<IBluetoothEventListener> temp = new HashSet<>(eventListeners);
                    for (IBluetoothEventListener listener : temp) {
                        listener.onSppStatus(device, status);
                    }
                }
            }
        });
    }

    /**
     * Only the classic-stopped flag is logged, but both flags reach listeners.
     */
    public final void forwardDiscoveryStatus(final boolean bleStopped, final boolean spp_stopped) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                JL_Log.i(logTag, "onDiscoveryStatus: " + spp_stopped);
                if (eventListeners != null) {
                    HashSet<IBluetoothEventListener> temp = new HashSet<>(eventListeners);
                    for (IBluetoothEventListener listener : temp) {
                        listener.onDiscoveryStatus(bleStopped, spp_stopped);
                    }
                }
            }
        });
    }

    public final void forwardDiscovery(final BluetoothDevice device) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (eventListeners != null) {
                    HashSet<IBluetoothEventListener> temp = new HashSet<>(eventListeners);
                    for (IBluetoothEventListener listener : temp) {
                        listener.onDiscovery(device);
                    }
                }
            }
        });
    }

    public final void forwardDiscoveryMessage(final BluetoothDevice device, final BleScanMessage message) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (eventListeners != null) {
                    HashSet<IBluetoothEventListener> temp = new HashSet<>(eventListeners);
                    for (IBluetoothEventListener listener : temp) {
                        listener.onDiscovery(device, message);
                    }
                }
            }
        });
    }

    public final void forwardBondStatus(final BluetoothDevice device, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (eventListeners != null) {
                    HashSet<IBluetoothEventListener> temp = new HashSet<>(eventListeners);
                    for (IBluetoothEventListener listener : temp) {
                        listener.onBondStatus(device, status);
                    }
                }
            }
        });
    }

    /**
     * Called for A2DP and HFP events, in upgrade mode too. It acts only for the device being
     * reconnected for upgrade or the recorded reconnect EDR address; other devices and null are
     * ignored.
     */
    public final void checkNeedResponse(BluetoothDevice device, int status) {
        if (device == null) return;
        String reconnectEdrAddr = deviceStatusManager.getReconnectEdrAddress(bluetoothOperation.getConnectedDevice());
        JL_Log.i(logTag, "-checkNeedResponse- status : " + status + ", reconnectEdrAddr : "
                + reconnectEdrAddr + ", retryConnectEdrCount : " + retryConnectEdrCount);
        boolean isReConnectEdrDevice = !TextUtils.isEmpty(reconnectEdrAddr)
                && reconnectEdrAddr.equals(device.getAddress());
        if (reConnectManager.checkIsReconnectDevice(device) || isReConnectEdrDevice) {
            switch (status) {
                case 2: {
                    retryConnectEdrCount = 0;
                    deviceStatusManager.updateDeviceReConnectEdrAddress(bluetoothOperation.getConnectedDevice(), null);
                    if (deviceStatusManager.isEnterLowPowerMode(device)) {
                        JL_Log.i(logTag, "-checkNeedResponse- exist low power mode.");
                        deviceStatusManager.updateDeviceIsEnterLowPowerMode(device, false);
                    }
                    break;
                }
                // A profile connect (2) ends the EDR retries, clears the recorded address and
                // leaves low power mode. A disconnect (0) may retry the profile connect, then
                // always goes on to checkNeedReConnect.
                case 0: {
                    int hfpStatus = bluetoothOperation.isConnectedByHfp(device);
                    int a2dpStatus = bluetoothOperation.isConnectedByA2dp(device);
                    if (hfpStatus == 0
                            && a2dpStatus == 0
                            && isReConnectEdrDevice && !reConnectManager.isWaitingForUpdate()) {
                        // A retry needs both profiles down, the EDR target device and no upgrade
                        // wait. Example from 0: the first failure gives 1 and retries, the second
                        // gives 2 and retries, and the third gives 3, resets the count and clears
                        // the address with no retry. That is two retries in all.
                        retryConnectEdrCount++;
                        if (retryConnectEdrCount >= 3) {
                            retryConnectEdrCount = 0;
                            deviceStatusManager.updateDeviceReConnectEdrAddress(bluetoothOperation.getConnectedDevice(), null);
                        } else {
                            bluetoothOperation.startConnectByBreProfiles(device);
                        }
                    }
                    checkNeedReConnect(device, status);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Any earlier timeout is cancelled first, so only one is posted at a time; sendCommandAsync
     * arms it for 30 s.
     */
    public final void startOtaTimeout(CommandCallback callback, long timeout) {
        clearOtaTimeout();
        otaReConnectTimeout = new OTAReConnectTimeout(callback);
        CommonUtil.getMainHandler().postDelayed(otaReConnectTimeout, timeout);
    }

    /**
     * Sent on each connect outside upgrade mode with builder argument 4 and a 2000 ms timeout. It
     * goes through sendCommandAsync, so an uncertified device fails at once into onErrCode, which
     * only logs. On success, SD card attributes (type 2) go to the file browser when one is set.
     */
    public final void requestPublicSysInfo() {
        sendCommandAsync(CommandBuilder.buildGetPublicSysInfoCmd(4),
                2000, new CommandCallback() {
                    @Override
                    public void onCommandResponse(CommandBase command) {
                        GetSysInfoCmd sysInfoCmd = (GetSysInfoCmd) command;
                        if (sysInfoCmd.getStatus() == 0) {
                            SysInfoResponse sysInfoResponse = sysInfoCmd.getResponse();
                            if (sysInfoResponse != null) {
                                List<AttrBean> attrs = sysInfoResponse.getAttrs();
                                for (AttrBean bean : attrs) {
                                    if ((bean.getType() & 0xff) == 2) {
                                        List<SDCardBean> list =
                                                ParseDataUtil.coverAttrBeanDataToSdCardBean(bean.getAttrData());
                                        if (bluetoothOption.getFileBrowse() != null)
                                            bluetoothOption.getFileBrowse().onSdCardChange(list);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onErrCode(BaseError error) {
                        JL_Log.e("sen", "dev info sysInfoResponse:" + error.toString());
                    }
                });
    }

    public final void forwardError(final BaseError error) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (eventListeners != null) {
                    HashSet<IBluetoothEventListener> temp = new HashSet<>(eventListeners);
                    for (IBluetoothEventListener listener : temp) {
                        listener.onError(error);
                    }
                }
            }
        });
    }

    /**
     * Does nothing unless waiting for the upgrade reconnect. Scheduling removes any queued
     * reconnectRunnable before posting it 500 ms later, so at most one run is pending.
     */
    public final void checkNeedReConnect(BluetoothDevice device, int status) {
        if (reConnectManager.isWaitingForUpdate()) {
            BluetoothDevice connectedDevice = bluetoothOperation.getConnectedDevice();
            JL_Log.i(logTag, "-checkNeedReConnect- priority : " + bluetoothOption.getPriority()
                    + " , status : " + status + " , mConnectedDevice : "
                    + BluetoothUtil.printBtDeviceInfo(connectedDevice));
            // With BLE priority a run is scheduled only when nothing is connected.
            if (isBlePriority()) {
                if (connectedDevice == null) {
                    CommonUtil.getMainHandler().removeCallbacks(reconnectRunnable);
                    CommonUtil.getMainHandler().postDelayed(reconnectRunnable, 500);
                }
            } else {
                // Without BLE priority, only a disconnect with both A2DP and HFP down counts.
                // Nothing connected schedules a run. If this same device is still connected over
                // SPP, it is disconnected, and if onConnection reports that while waiting it calls
                // back into this method.
                if (status == 0) {
                    int deviceA2dpStatus = bluetoothOperation.isConnectedByA2dp(device);
                    int deviceHfpStatus = bluetoothOperation.isConnectedByHfp(device);
                    JL_Log.w(logTag, "-checkNeedReConnect- spp priority, deviceA2dpStatus : " + deviceA2dpStatus
                            + ",deviceHfpStatus : " + deviceHfpStatus);
                    if (deviceA2dpStatus == 0 &&
                            deviceHfpStatus == 0) {
                        if (connectedDevice == null) {
                            CommonUtil.getMainHandler().removeCallbacks(reconnectRunnable);
                            CommonUtil.getMainHandler().postDelayed(reconnectRunnable, 500);
                        } else {
                            if (BluetoothUtil.deviceEquals(connectedDevice, device)) {
                                bluetoothOperation.disconnectSPPDevice(connectedDevice);
                            }
                        }
                    }
                }
            }
        }
    }

    public final void forwardConnection(final BluetoothDevice device, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (eventListeners != null) {
                    HashSet<IBluetoothEventListener> temp = new HashSet<>(eventListeners);
                    for (IBluetoothEventListener listener : temp) {
                        listener.onConnection(device, status);
                    }
                }
            }
        });
    }

    /**
     * Started by sendCommandAsync for a held 227 command. It blocks on waitLock while the
     * waiting-for-update flag is set, then posts a resend on the main handler. The resend happens
     * only if the OTA timeout is still armed, and that timeout is then cleared. Paths that cancel
     * the timeout before waking it (failedToUpdate, releaseWaitingForUpdateLock) end the wait
     * without a resend.
     */
    private class WaitDeviceReConnect extends Thread {
        public CommandBase command;
        public int timeoutMs;
        /**
         * Set only inside the lock just before wait, so wakeUp calls notify only once the thread
         * is waiting. Every caller clears the waiting-for-update flag before wakeUp, so if the
         * wake comes first the loop sees the cleared flag and does not wait.
         */
        public boolean waiting;
        public CommandCallback callback;

        private WaitDeviceReConnect(CommandBase command, int timeoutMs, CommandCallback callback) {
            super("WaitDeviceReConnect");
            this.command = command;
            this.timeoutMs = timeoutMs;
            this.callback = callback;
        }

        @Override
        public void run() {
            JL_Log.i(logTag, "WaitDeviceReConnect start");
            synchronized (waitLock) {
                // The loop re-checks the flag after each wake, so a spurious wakeup waits again;
                // an interrupt leaves the loop and still goes on to the resend check.
                while (reConnectManager.isWaitingForUpdate()) {
                    try {
                        waiting = true;
                        waitLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        waiting = false;
                        break;
                    }
                }
            }
            JL_Log.i(logTag, "wait over.... mOTAReConnectTimeout : " + otaReConnectTimeout);
            // The resend runs on the main handler, like the other send paths. A null
            // otaReConnectTimeout, from firing or from clearOtaTimeout, skips it, and
            // clearOtaTimeout after the resend cancels the now-unneeded timeout.
            CommonUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (otaReConnectTimeout != null) {
                        sendCommandAsync(command, timeoutMs, callback);
                        clearOtaTimeout();
                    }
                }
            });
            // Set back to null from this thread after posting, so a later 227 send can start a new
            // waiting thread.
            waitDeviceReConnect = null;
            JL_Log.i(logTag, "WaitDeviceReConnect end");
        }

        /**
         * notify is enough because in this class only this thread waits on waitLock.
         */
        public final void wakeUp() {
            synchronized (waitLock) {
                if (waiting) {
                    waitLock.notify();
                }
            }
        }
    }

    /**
     * Priority 0 means BLE first; the default option from configure uses 1.
     */
    public final boolean isBlePriority() {
        return bluetoothOption.getPriority() == 0;
    }

    /**
     * Prepares the reconnect after the device agrees to the upgrade. The reconnect address is the
     * cached classic device's address, unless there is none or DeviceAddrManager reports a BLE
     * change for upgrade. Then the wait flag and address are set before disconnecting, so the
     * resulting disconnect events go into the reconnect logic.
     */
    public final void startUpgradeReConnect(BluetoothDevice device) {
        if (device == null) return;
        String addr = device.getAddress();
        BluetoothDevice mEdrDevice = bluetoothOperation.getCacheEdrDevice(device);
        if (mEdrDevice != null && !deviceAddrManager.isChangeBleForUpgrade()) {
            addr = mEdrDevice.getAddress();
        }
        reConnectManager.setWaitingForUpdate(true);
        reConnectManager.setReconnectAddress(addr);

        int priority = bluetoothOption.getPriority();
        int srcPriority = deviceAddrManager.getCacheBluetoothPriority() != -1
                ? deviceAddrManager.getCacheBluetoothPriority() : priority;
        JL_Log.w(logTag, "-startUpgradeReConnect- mEdrDevice : " + (mEdrDevice == null ? "null" : mEdrDevice.getName())
                + ", cacheBleAddr : " + BluetoothUtil.printBtDeviceInfo(device)
                + ", srcPriority : " + srcPriority
                + ", reConnectAddr : " + addr);
        // A BLE device gets one reconnect attempt scheduled 5000 ms later; any queued run is
        // removed first.
        if (BluetoothUtil.isBleDevice(device)) {
            CommonUtil.getMainHandler().removeCallbacks(reconnectRunnable);
            CommonUtil.getMainHandler().postDelayed(reconnectRunnable, 5000);
        } else {
            // With profiles connected, they are disconnected, and SPP is dropped if that call
            // returns false. Without a profile connection, if A2DP or HFP reports 0, the reconnect
            // check runs at once. Without a cached classic device, SPP is simply disconnected.
            if (mEdrDevice != null) {
                boolean isConnectEdr = false;
                if (bluetoothOperation.isConnectedByProfile(mEdrDevice) == 2) {
                    isConnectEdr = true;
                }
                JL_Log.i(logTag, "-startUpgradeReConnect- isConnectEdr : " + isConnectEdr);
                if (isConnectEdr) {
                    boolean disconnectByProfilesStatus = bluetoothOperation.disconnectByProfiles(mEdrDevice);
                    JL_Log.i(logTag, "-startUpgradeReConnect- disconnectEdrRet : " + disconnectByProfilesStatus);
                    if (!disconnectByProfilesStatus) {
                        JL_Log.i(logTag, "-startUpgradeReConnect- edr is disconnected. disconnectSPPDevice.");
                        bluetoothOperation.disconnectSPPDevice(device);
                    }
                } else {
                    if (bluetoothOperation.isConnectedByA2dp(mEdrDevice) == 0
                            || bluetoothOperation.isConnectedByHfp(mEdrDevice) == 0) {
                        checkNeedReConnect(mEdrDevice, 0);
                    }
                }
            } else {
                JL_Log.i(logTag, "-startUpgradeReConnect- edr device is null, disconnectSPPDevice.");
                bluetoothOperation.disconnectSPPDevice(device);
            }
        }
        upgradeDevice = null;
    }

    /**
     * Ends the upgrade attempt. The OTA timeout is cancelled before the thread is woken, so the
     * thread does not resend. Upgrade mode is cleared either way, but the Bluetooth priority is
     * not restored here.
     */
    public final void failedToUpdate() {
        JL_Log.e(logTag, ">>>>>>>>>>>>>>>>>>> failedToUpdate <<<<<<<<<<<<<<<<<<<<<<<<<<<");
        if (reConnectManager.isWaitingForUpdate()) {
            JL_Log.e(logTag, "-failedToUpdate- >>>>> stop reconnect -----");
            clearOtaTimeout();
            reConnectManager.setWaitingForUpdate(false);
            reConnectManager.stopReconnectTask();
            if (waitDeviceReConnect != null) {
                waitDeviceReConnect.wakeUp();
            }
        }
        if (reConnectManager.isEnterUpdateMode()) {
            reConnectManager.setEnterUpdateMode(false);
        }
    }

    /**
     * A cached priority of -1 means nothing to restore. Restoring waits until both upgrade flags
     * are clear, then resets the cache so it happens once. Example: cached 0 with both flags clear
     * sets the option priority to 0 and the cache to -1, and a second call does nothing.
     */
    public final void recoverBluetoothPriority() {
        JL_Log.e(logTag, "-recoveryBluetoothPriority- CacheBluetoothPriority : " + deviceAddrManager.getCacheBluetoothPriority()
                + ", isEnterUpdateMode : " + reConnectManager.isEnterUpdateMode()
                + ",isWaitingForUpdate : " + reConnectManager.isWaitingForUpdate());
        if (deviceAddrManager.getCacheBluetoothPriority() != -1
                && !reConnectManager.isEnterUpdateMode() && !reConnectManager.isWaitingForUpdate()) {
            bluetoothOption.setPriority(deviceAddrManager.getCacheBluetoothPriority());
            deviceAddrManager.setCacheBluetoothPriority(-1);
        }
    }

    /**
     * Same effect as failedToUpdate, with the reconnect task stopped before the flag is cleared.
     * The timeout is cancelled first, so the woken thread does not resend. Used for a can-update
     * flag of 0 in a 226 reply and for the (0, 255) error.
     */
    public final void releaseWaitingForUpdateLock() {
        JL_Log.i(logTag, "-releaseWaitingForUpdateLock-");
        if (reConnectManager.isWaitingForUpdate()) {
            clearOtaTimeout();
            reConnectManager.stopReconnectTask();
            reConnectManager.setWaitingForUpdate(false);
            if (waitDeviceReConnect != null) {
                waitDeviceReConnect.wakeUp();
            }
        }
        if (reConnectManager.isEnterUpdateMode()) {
            reConnectManager.setEnterUpdateMode(false);
        }
    }

    /**
     * Resets the two flags and wakes a waiting thread. Any armed OTA timeout and queued reconnect
     * are left as they are.
     */
    public final void clearUpdateFlags() {
        // otaReConnectTimeout is left set, so a WaitDeviceReConnect woken here still finds it
        // non-null and resends its held command. Called when opcode 229 arrives as a request or as
        // a response.
        if (reConnectManager.isWaitingForUpdate()) {
            reConnectManager.setWaitingForUpdate(false);
            if (waitDeviceReConnect != null) {
                waitDeviceReConnect.wakeUp();
            }
        }
        if (reConnectManager.isEnterUpdateMode()) {
            reConnectManager.setEnterUpdateMode(false);
        }
    }

    /**
     * Returns true only when it sends the communication-way notification, and null returns false
     * with no change. The notification carries the current priority with a 2 s timeout, and its
     * reply goes to mCommandCallback case 11. Otherwise it returns false and sendCommandAsync goes
     * on to send 227.
     */
    public final boolean handleTargetInfoForUpgrade(TargetInfoResponse rsp) {
        if (rsp != null) {
            // Example: isSupportDoubleBackup false with a mandatory flag of 0 takes this branch.
            // Double backup support, or any non-zero mandatory flag, takes the else branch.
            if (!rsp.isSupportDoubleBackup() && rsp.getMandatoryUpgradeFlag() == 0) {
                JL_Log.w(logTag, "-handlerTargetInfoForUpgrade- enter update mode... 0");
                upgradeDevice = bluetoothOperation.getConnectedDevice();
                sendCommandAsync(
                        new NotifyCommunicationWayCmd(new NotifyCommunicationWayParam(bluetoothOption.getPriority())),
                        2 * 1000,
                        mCommandCallback
                );
                return true;
            } else {
                //准备进入升级模式，加大mtu
                ParseHelper.setMaxCommunicationMtu(516);
                JL_Log.w(logTag, "-handlerTargetInfoForUpgrade- enter update mode... 1");
                // When the target needs no reconnect, an active wait is ended: the flag is
                // cleared, the reconnect stopped and the thread woken, while the OTA timeout stays
                // armed.
                if (reConnectManager.isWaitingForUpdate()) {
                    JL_Log.e(logTag, "-handlerTargetInfoForUpgrade- -强制升级- >>>>> stop reconnect -----");
                    reConnectManager.setWaitingForUpdate(false);
                    reConnectManager.stopReconnectTask();
                    if (waitDeviceReConnect != null) {
                        waitDeviceReConnect.wakeUp();
                    }
                }
            }
        }

        return false;
    }

    /**
     * Setting the field to null also tells a waiting WaitDeviceReConnect not to resend.
     */
    public final void clearOtaTimeout() {
        if (otaReConnectTimeout != null) {
            CommonUtil.getMainHandler().removeCallbacks(otaReConnectTimeout);
            otaReConnectTimeout = null;
        }
    }

    /**
     * Null is rejected with false, and the result is that of HashSet.add, so adding the same
     * listener twice returns false the second time.
     */
    @Override
    public boolean addEventListener(IBluetoothEventListener listener) {
        boolean ret = false;
        if (listener != null) {
            if (eventListeners == null) {
                eventListeners = new HashSet<>();
            }
            ret = eventListeners.add(listener);
        }
        return ret;
    }

    /**
     * Returns false for null, when no listener was ever added, or when the listener was not
     * present.
     */
    @Override
    public boolean removeEventListener(IBluetoothEventListener listener) {
        boolean ret = false;
        if (listener != null && eventListeners != null) {
            ret = eventListeners.remove(listener);
        }
        return ret;
    }
}
