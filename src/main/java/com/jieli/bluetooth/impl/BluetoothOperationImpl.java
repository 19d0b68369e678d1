/*
 * Runs one device connection over either BLE or classic SPP, together with the classic A2DP/HFP
 * profiles, and reacts to the link callbacks of BluetoothBleConnect. connectBtDevice starts a BLE
 * or SPP link under a 50 s timeout. Once the link is up, the BLE path discovers services and
 * enables notifications. An AuthBtDeviceTask then writes a random challenge, and handleAuthData
 * checks the device's replies. After authentication, BLE changes its MTU and SPP goes to
 * handlerSppConnected; both paths then fetch target info, and handlerDeviceTargetInfo decides
 * whether classic profiles must be connected. Each outcome ends in notifyConnectionStatus, which
 * clears the shared connecting state, cancels the pending main-handler tasks and forwards to
 * onConnection.
 */
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.DataInfo;
import com.jieli.bluetooth.bean.DeviceStatus;
import com.jieli.bluetooth.bean.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.RemoveHistoryDeviceTask;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.DisconnectClassicBluetoothCmd;
import com.jieli.bluetooth.bean.command.GetTargetInfoCmd;
import com.jieli.bluetooth.bean.command.NotifyClassicBluetoothWakeUpCmd;
import com.jieli.bluetooth.bean.command.NotifyCommunicationWayCmd;
import com.jieli.bluetooth.bean.parameter.GetTargetInfoParam;
import com.jieli.bluetooth.bean.parameter.NotifyCommunicationWayParam;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.constant.BluetoothConstant;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.interfaces.IActionCallback;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothManager;
import com.jieli.bluetooth.tool.DataHandler;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.bluetooth.tool.DeviceReConnectManager;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.tool.ParseHelper;
import com.jieli.bluetooth.tool.SpeexHandler;
import com.jieli.bluetooth.tool.VoiceManager;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙操作实现类
 */
public class BluetoothOperationImpl extends BluetoothBleConnect {
    /**
     * Sends the target-info, disconnect-classic, wake-up and communication-way commands. It is
     * also the key for the DataHandler instance that received data is queued to and that is
     * released on disconnect.
     */
    public IBluetoothManager bluetoothManager;
    /**
     * True while a BLE MTU change requested by ChangeMtuRunnable is waiting for
     * onBleDataBlockChanged. It is reset whenever onBleConnection sees any status other than 3.
     */
    public boolean isChangeMtu = false;

    /**
     * Maps a device address to its paired address (BLE to classic and back). It also caches
     * history records and the saved priority used by recoveryBluetoothPriority.
     */
    public DeviceAddrManager deviceAddrManager;
    /**
     * Set once onBleDataBlockChanged has fired. ChangeMtuRunnable reads it to skip the MTU request
     * when the block size is already reported, then clears it.
     */
    public boolean isMtuNotify = false;
    /**
     * The single pending MTU task. It is replaced by startChangeMtu and cancelled by
     * stopChangeMtuTask, onBleServiceDiscovery and every non-3 notifyConnectionStatus.
     */
    public ChangeMtuRunnable changeMtuTask;

    /**
     * Device whose link finished authentication and info exchange. It is written from callbacks
     * and from the main handler, and cleared by setConnectedDevice(null) on any disconnect status.
     */
    public volatile BluetoothDevice connectedDevice;

    //EDR
    public List<BluetoothDevice> edrDeviceList = new ArrayList<>();
    /**
     * Classic device whose profiles are being dropped right now by tryToDisconnectEdr. Its
     * A2DP/HFP callbacks only advance that chain and are not treated as connection events.
     */
    public BluetoothDevice edrDeviceToDisconnect;
    /**
     * Device whose cached classic partner should be connected once edrDeviceList has been emptied.
     * Profile callbacks for it clear it on any status except 1.
     */
    public BluetoothDevice mNeedConnectEdr;  //需要连接的经典蓝牙设备

    /**
     * Device that handlerDeviceTargetInfo disconnected on purpose after an address mismatch.
     * notifyConnectionStatus keeps its statuses away from onConnection and clears it only on
     * status 0 or 2.
     */
    public BluetoothDevice pendingDisconnectDevice;

    //设备回连
    public DeviceReConnectManager reConnectManager;
    //设备状态管理
    public DeviceStatusManager deviceStatusManager;

    //是否有请求UUID操作
    public boolean isRequestUuid;
    //请求UUID的设备对象
    public BluetoothDevice uuidRequestDevice;

    /**
     * Classic device that handlerDeviceTargetInfo asked to unpair. It is cleared by
     * isUnPairTaskDevice on BOND_NONE, by onError when unpairing fails, or by
     * notifyConnectionStatus.
     */
    public BluetoothDevice unPairEdrDevice;  //去配对经典蓝牙设备
    /**
     * BLE counterpart of unPairEdrDevice, cleared on the same three paths.
     */
    public BluetoothDevice unPairBleDevice;  //去配对低功耗蓝牙设备

    //注册身份认证相关
    public byte[] authData;
    /**
     * Expected reply to authData, computed natively in startCertifying. handleAuthData compares
     * the device's answer against it byte for byte.
     */
    public byte[] encryptedAuthData;
    /**
     * Attempt counter shared by the BLE and SPP auth tasks. Each AuthBtDeviceTask constructor and
     * each start method reset it to 0.
     */
    public int authCount;
    /**
     * Auth task for a BLE link, posted on the main handler. While it is non-null, each successful
     * send reposts it after 2000 ms.
     */
    public AuthBtDeviceTask bleAuthTask;
    /**
     * Auth task for an SPP link. It is started by onSppStatus on status 1 and stopped by
     * handleAuthData or notifyConnectionStatus.
     */
    public AuthBtDeviceTask sppAuthTask;

    //去除设备记录
    public RemoveHistoryDeviceTask removeHistoryTask;  //去除设备记录任务


    /**
     * Number of notification-enable retries used so far by onBleNotificationStatus. It is reset to
     * 0 in onBleServiceDiscovery before the first enable, and again when the retries give up.
     */
    public int retryCount;  //使能重试次数

    /**
     * Non-null only while a 50 s timeout is scheduled. connectBtDevice uses null to decide whether
     * a repeated connect for the same device needs a new timer.
     */
    public ConnectTimeoutTask connectTimeoutTask;  //设备连接超时任务.

    /**
     * Device that was dropped to make room for another one. Its next status 0 or 2 from BLE or
     * SPP, and its A2DP/HFP statuses until both profiles are down, are swallowed so they do not
     * disturb the new connection.
     */
    public BluetoothDevice lastDevice; //上一次连接的设备

    /**
     * Pending 5 s task that reports classic status 0 when connectByProfiles could not be started.
     * It is cancelled once a profile callback for the same device arrives.
     */
    public CallbackClassicBluetoothFailed classicFailedTask;

    //数据处理
    public SpeexHandler.OnSpeexHandlerListener speexListener = new SpeexHandler.OnSpeexHandlerListener() {
        @Override
        public void onSpeexState(int state) {
        }

        // Decoded voice stream from VoiceManager, forwarded as voice data of the connected device.
        // It is dropped when nothing is connected.
        @Override
        public void onStream(byte[] data) {
            JL_Log.d(TAG, "-mOnSpeexHandlerListener- onStream : " + (data == null ? 0 : data.length));
            if (connectedDevice != null) {
                onDeviceVoiceData(connectedDevice, data);
            }
        }

        // Speech-recognition start is reported through the same voice-data callback: the path
        // string's bytes, in the platform default charset, stand in for audio data.
        @Override
        public void onAsrStart(String path) {
            if (connectedDevice == null || TextUtils.isEmpty(path)) return;
            JL_Log.w(TAG, "-onAsrStart- path : " + path);
            onDeviceVoiceData(connectedDevice, path.getBytes());
        }

        @Override
        public void onAsrError(BaseError error) {
            onError(error);
        }
    };

    /**
     * The bluetoothManager must be non-null, because every command and the DataHandler depend on
     * it. The native libraries are loaded before nativeInit(), and the native challenge and
     * encryption methods below need both. The three managers are process-wide singletons, so their
     * state is shared with any other instance.
     */
    public BluetoothOperationImpl(Context context, IBluetoothManager bluetoothManager) {
        super(context);
        CommonUtil.checkNotNull(bluetoothManager);
        this.bluetoothManager = bluetoothManager;
        BluetoothBase.loadLibrariesOnce(null);
        nativeInit();
        JL_Log.setIsSaveLogFile(true);
        VoiceManager.getInstance().setOnSpeexHandlerListener(speexListener);
        this.deviceAddrManager = DeviceAddrManager.getInstance();
        this.reConnectManager = DeviceReConnectManager.getInstance(this);
        this.deviceStatusManager = DeviceStatusManager.getInstance();
    }

    /**
     * On adapter off, reconnecting is stopped and status 0 is reported for the connected device,
     * or else for the connecting one. That clears all connecting state through
     * notifyConnectionStatus. On adapter on with BLE priority, a 5000 ms BLE scan is started.
     */
    @Override
    public void onAdapterStatus(boolean bEnabled, boolean bHasBle) {
        super.onAdapterStatus(bEnabled, bHasBle);
        JL_Log.w(TAG, "---- onAdapterStatus ------- bEnabled : " + bEnabled + " ,bHasBle : " + bHasBle);
        if (!bEnabled) {
            stopDeviceReconnect();
            if (connectedDevice != null) {
                notifyConnectionStatus(connectedDevice, 0);
            } else if (getConnectingDevice() != null) {
                notifyConnectionStatus(getConnectingDevice(), 0);
            }
        } else {
            if (isUseBleConnect()) { //使用低功耗蓝牙连接，开启扫描操作.
                startBLEScan(5000L);
            }
        }
    }

    /**
     * Acts only on the answer to a UUID request made by connectCacheEdrDevice, and only for that
     * same device. The flags are cleared before anything else, so a second discovery callback is
     * ignored.
     */
    @Override
    public void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids) {
        super.onDeviceUuidsDiscovery(device, uuids);
        JL_Log.i(TAG, "-onDeviceUuidsDiscovery- isRequestUuid : " + isRequestUuid + ", device : [" + (device == null ? "" : device.getName()) + "]");
        if (!isRequestUuid || uuidRequestDevice == null || !BluetoothUtil.deviceEquals(uuidRequestDevice, device)) {
            return;
        }
        isRequestUuid = false;
        uuidRequestDevice = null;
        // Profile result 0 starts a profile connection; if that cannot be started, status 0 is
        // reported through the classic failure task after 5 s. Result 2 opens SPP, but only under
        // SPP priority and while nothing is connected yet.
        int result = isConnectedByProfile(device);
        JL_Log.i(TAG, "check device is connected ? result : " + result);
        switch (result) {
            case 0:
                boolean ret = connectByProfiles(device);
                if (!ret) {
                    JL_Log.i(TAG, "-onDeviceUuidsDiscovery- connectByProfiles failed");
                    startClassicBluetoothTimeoutTask(device);
                }
                break;
            case 2:
                if (!isUseBleConnect()
                        && connectedDevice == null) {
                    JL_Log.i(TAG, "-onDeviceUuidsDiscovery-  connectSPPDevice");
                    connectSPPDevice(device);
                }
                break;
            default:
                JL_Log.i(TAG, "-onDeviceUuidsDiscovery- don't handler.");
                break;
        }
    }

    @Override
    public void connectBtDevice(BluetoothDevice device) {
        JL_Log.i(TAG, "-connectBtDevice-- device : " + BluetoothUtil.printBtDeviceInfo(device));
        // Null is ignored. With the adapter off, status 2 is reported at once and nothing is
        // started.
        if (device == null) {
            JL_Log.w(TAG, "-connectBtDevice- device is null");
            return;
        }
        if (!isBluetoothEnabled()) {
            JL_Log.w(TAG, "-connectBtDevice- isBluetoothEnabled : false.");
            notifyConnectionStatus(device, 2);
            return;
        }
        // Scanning is stopped before connecting, both the BLE scan and the general device scan.
        if (isScanning()) {
            JL_Log.w(TAG, "-connectBtDevice- stopBLEScan: ");
            stopBLEScan();
            stopDeviceScan();
        }
        // A repeated request for the device already being connected only re-reports status 3. A
        // timeout is armed only if none is pending, so repeated calls do not push the deadline
        // further out.
        if (BluetoothUtil.deviceEquals(getConnectingDevice(), device)) {
            JL_Log.w(TAG, "-connectBtDevice- Connecting");
            notifyConnectionStatus(device, 3);
            if (connectTimeoutTask == null) {
                startConnectTimeoutTask(device);
            }
            return;
        }

        // Holding the monitor keeps the connected-device check and the start of a new connection
        // in one step with disconnectBtDevice, which uses the same lock.
        synchronized (this) {
            if (connectedDevice != null) {
                // Same device already connected: a status 4 is sent through the matching transport
                // callback. The classic profiles are then reconnected if they dropped, unless the
                // device is in mandatory upgrade or low-power mode.
                if (BluetoothUtil.deviceEquals(connectedDevice, device)) {
                    JL_Log.w(TAG, "-connectBtDevice- device is connected.");
                    //设备已连接不处理
                    if (BluetoothUtil.isBleDevice(device)) {
                        onBleConnection(device, 4);
                    } else {
                        onSppStatus(device, 4);
                    }
                    DeviceStatus deviceStatus = deviceStatusManager.getDeviceStatus(connectedDevice);
                    JL_Log.i(TAG, "-connectBtDevice-- mConnectedDevice :" + BluetoothUtil.printBtDeviceInfo(connectedDevice) + " ,deviceStatus : " + deviceStatus);
                    if (!deviceStatusManager.isMandatoryUpgrade(connectedDevice) && !deviceStatusManager.isEnterLowPowerMode(connectedDevice)) {
                        BluetoothDevice edrDevice = getCacheEdrDevice(connectedDevice);
                        int isConnectEdr = isConnectedByProfile(edrDevice);
                        JL_Log.i(TAG, "-connectBtDevice-- mEdrDevice : " + edrDevice + ", isConnectedByProfile : " + isConnectEdr);
                        if ((edrDevice != null && !BluetoothUtil.isBleDevice(edrDevice)) && (isConnectEdr == 0)) {
                            JL_Log.i(TAG, "-connectBtDevice-- startConnectByBreProfiles ");
                            startConnectByBreProfiles(edrDevice);
                        }
                    }
                    return;
                } else {
                    // A different device is connected. It is remembered in lastDevice so its
                    // coming disconnect callbacks are swallowed, then disconnected and cleared
                    // before the new connection starts.
                    JL_Log.w(TAG, "-connectBtDevice- disconnect current device");
                    lastDevice = connectedDevice;
                    notifyDisconnected(lastDevice);
                    setConnectedDevice(null);
                }
            }
            //发起连接
            setConnectingDevice(device);
            notifyConnectionStatus(device, 3);
            startConnectTimeoutTask(device);
            // LE and dual-mode devices go over BLE; classic and unknown types go over SPP.
            int type = device.getType();
            if (type == BluetoothDevice.DEVICE_TYPE_LE || type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                JL_Log.w(TAG, "-connect- connectBLEDevice");
                connectBLEDevice(device);
            } else {
                JL_Log.w(TAG, "-connect- startConnectByBreProfiles");
                connectSPPDevice(device);

            }
        }
    }

    /**
     * Passes the key to the native layer and returns its result code unchanged.
     */
    public int setDeviceConnectionLinkKey(byte[] key) {
        return setLinkKey(key);
    }

    @Override
    public void disconnectBtDevice(BluetoothDevice device) {
        JL_Log.i(TAG, "-disconnectBtDevice-- device : " + (device == null ? "null" : device.getName()));
        // Null is ignored.
        if (device == null) {
            JL_Log.w(TAG, "----disconnectBtDevice--- device not allow null object.....................");
            return;
        }
        synchronized (this) {
            // LE or dual devices are dropped over BLE only. A classic device drops its SPP link
            // and, if one is connected, the BLE device mapped to its address. As a result,
            // disconnecting the classic side also ends the paired BLE link.
            int type = device.getType();
            if (type == BluetoothDevice.DEVICE_TYPE_LE
                    || type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                disconnectBLEDevice(device);
            } else { //经典蓝牙
                disconnectSPPDevice(device);
                //如果不为低功耗蓝牙设备，需要断开低功耗蓝牙连接
                BluetoothDevice tmp = getRemoteDevice(deviceAddrManager.getDeviceAddr(device.getAddress()));
                if (tmp != null && isConnectedBLEDevice(tmp)) {
                    disconnectBLEDevice(tmp);
                }
            }
        }

    }

    @Override
    public void onBleConnection(BluetoothDevice device, int status) {
        if (device == null) {
            JL_Log.e(TAG, "-onBleConnection- device is null.");
            return;
        }
        // One 0 or 2 status of the previously connected device is dropped and lastDevice is
        // cleared. Other statuses for it pass through.
        if (lastDevice != null && BluetoothUtil.deviceEquals(device, lastDevice)) {
            JL_Log.w(TAG, "return ble status is last device.");
            if (status == 0
                    || status == 2) {
                lastDevice = null;
                return;
            }
        }
        // A device tracked by the reconnect manager: on 0 or 2 the manager is told the bond
        // reconnect failed, and handling stops unless that device is the connected one. Statuses 4
        // and 1 continue below. Any other status, such as 3, stops here.
        super.onBleConnection(device, status);
        if (reConnectManager != null
                && reConnectManager.checkIsTaskDevice(device)) {
            JL_Log.w(TAG, "tryToStartBleBondDeviceRecConnect status : " + status);
            switch (status) {
                case 0:
                case 2:
                    JL_Log.w(TAG, "tryToStartBleBondDeviceRecConnect ret : false.");
                    reConnectManager.tryToStartBleBondDeviceRecConnect(false);
                    if (!BluetoothUtil.deviceEquals(connectedDevice, device)) {
                        return;
                    }
                    JL_Log.w(TAG, "tryToStartBleBondDeviceRecConnect mConnectedDevice is device.....");
                case 4:
                case 1:
                    break;
                default:
                    return;
            }
        }
        JL_Log.i(TAG, "onBleConnection status : " + status + ", mConnectedDevice : " +
                connectedDevice + " , mConnectingDevice : " + mConnectingDevice + " , device : " + device);
        // When SPP is already up for the classic address mapped to this BLE device, BLE events are
        // skipped. Only a pending BLE auth task is stopped, except on status 3.
        if (getConnectedSPPDevice() != null) {
            BluetoothDevice spp = getConnectedSPPDevice();
            String mappedAddr = deviceAddrManager.getDeviceAddr(spp.getAddress());
            JL_Log.i(TAG, "-onBleConnection- mappedAddr : " + mappedAddr + " ,device : " + device.getAddress());
            if (!TextUtils.isEmpty(mappedAddr)
                    && mappedAddr.equals(device.getAddress())) { //如果已经连接上SPP设备
                JL_Log.i(TAG, "-onBleConnection- connect spp, skip ble handler");
                if (status != 3) {
                    stopAuthBtDevice();
                }
                return;
            }
        }

        // Any status other than connecting starts the MTU handshake over, so a later connection
        // does not inherit a half-finished MTU change.
        if (status != 3) {
            isChangeMtu = false;
            isMtuNotify = false;
        }
        switch (status) {
            case 0:
            case 2:
                JL_Log.i(TAG, "Priority : " + mBluetoothOption.getPriority() + ", getConnectedSPPDevice : " +
                        getConnectedSPPDevice() + " , getSppConnectingDevice : " + getSppConnectingDevice());
                // Under SPP priority, a BLE drop is reported only if no SPP link is connected or
                // connecting. Otherwise the BLE loss would tear down a working SPP connection.
                if (isUseBleConnect()) {
                    notifyConnectionStatus(device, status);
                } else if (getConnectedSPPDevice() == null
                        && getSppConnectingDevice() == null) {
                    notifyConnectionStatus(device, status);
                }
                break;
            case 3:
                notifyConnectionStatus(device, 3);
                break;
            case 4:
                // Status 4 only stops reconnecting when the device has already passed
                // authentication.
                if (checkDeviceIsCertify(device)) {
                    stopDeviceReconnect();
                }
                JL_Log.i(TAG, "-onBleConnection- CONNECTION_CONNECTED");
                break;
            case 1:
                JL_Log.w(TAG, "-onBleConnection- CONNECTION_OK ");
                // Status 1 begins service discovery. If it cannot start, the connection fails with
                // error 2/8193, which also disconnects the device.
                if (!discoverBLEDeviceServices(device)) {
                    JL_Log.i(TAG, "-onBleConnection- -discoverBLEDeviceServices- ret is failed.");
                    callbackConnectFailedAndReason(device, new BaseError(2, 8193, "discoverBLEDeviceServices is failed."));
                }
                break;
        }
    }

    public final void notifyDeviceStatus(BluetoothDevice device, int status) {
        JL_Log.i(TAG, "-notifyDeviceStatus- device : " + BluetoothUtil.printBtDeviceInfo(device)
                + "\n, status : " + status + ", isConnecting : " + isConnecting() + ", mConnectedDevice : " + BluetoothUtil.printBtDeviceInfo(connectedDevice)
                + ", mNeedConnectEdrDevice : " + uuidRequestDevice
                + ", isRequestUuid : " + isRequestUuid + "\n, deviceStatus : " + deviceStatusManager.getDeviceStatus(connectedDevice));
        // Status 2 from a classic profile: a pending UUID request for this device ends. Connected
        // is reported only when both A2DP and HFP are up, the device matches connectedDevice, and
        // connectedDevice uses the transport chosen by the priority (BLE device under BLE
        // priority, classic device under SPP priority).
        if (status == 2) {
            if (BluetoothUtil.deviceEquals(uuidRequestDevice, device)) {
                isRequestUuid = false;
                uuidRequestDevice = null;
            }
            if (connectedDevice != null) {
                if (BluetoothUtil.isMatchDevice(connectedDevice, device)) {
                    boolean isConnectA2dp = isConnectedByA2dp(device) == 2;
                    boolean isConnectHfp = isConnectedByHfp(device) == 2;
                    JL_Log.i(TAG, "-notifyDeviceStatus- isConnectA2dp : " + isConnectA2dp + " ,isConnectHfp : " + isConnectHfp);
                    if (isConnectA2dp && isConnectHfp) {
                        if (isUseBleConnect()) {
                            if (BluetoothUtil.isBleDevice(connectedDevice)) {
                                notifyConnectionStatus(connectedDevice, 1);
                            }
                        } else {
                            if (!BluetoothUtil.isBleDevice(connectedDevice)) {
                                notifyConnectionStatus(connectedDevice, 1);
                            }
                        }
                    }
                }
            }
            checkNeedReConnection(device, status);
        } else if (status == 0) {
            if (BluetoothUtil.deviceEquals(uuidRequestDevice, device)) {
                isRequestUuid = false;
                uuidRequestDevice = null;
            }
            int a2dpStatus = isConnectedByA2dp(device);
            int hfpStatus = isConnectedByHfp(device);
            JL_Log.i(TAG, "-notifyDeviceStatus- deviceA2dpStatus : " + a2dpStatus + " ,deviceHfpStatus : " + hfpStatus);
            if ((a2dpStatus == 0) && (hfpStatus == 0)) {
                if ((connectedDevice == null && BluetoothUtil.deviceEquals(getConnectingDevice(), device))
                        || (getConnectingDevice() != null && BluetoothUtil.isMatchDevice(getConnectingDevice(), device))
                        || ((connectedDevice != null) && BluetoothUtil.isMatchDevice(connectedDevice, device)
                        && !deviceStatusManager.isEnterLowPowerMode(connectedDevice) && !deviceStatusManager.isMandatoryUpgrade(connectedDevice))) {
                    JL_Log.i(TAG, "-notifyDeviceStatus- onConnectFailed ....");
                    notificationConnectFailed(device);
                }
            }
        }
    }

    /**
     * Final BLE step after authentication and MTU: the device becomes connectedDevice before
     * target info is requested, so command replies are matched against it.
     */
    public final void handlerBleConnectedEvent(BluetoothDevice device) {
        if (device == null) {
            JL_Log.e(TAG, "-handlerBleConnectedEvent- device is null.");
            return;
        }
        JL_Log.i(TAG, "-handlerBleConnectedEvent- device : " + BluetoothUtil.printBtDeviceInfo(device));
        setConnectedDevice(device);
        getDeviceInfoWithConnection(device);
    }

    @Override
    public void onBleServiceDiscovery(final BluetoothDevice device, int status, List<BluetoothGattService> services) {
        super.onBleServiceDiscovery(device, status, services);
        // Any MTU task left from an earlier attempt is cancelled before the new handshake starts.
        stopChangeMtuTask();
        boolean bServiceFound = false;
        // The device counts as supported only if one service has the service UUID and both the
        // write and notification characteristics. Without it, the BLE link is dropped.
        for (BluetoothGattService serviceBean : services) {
            if (serviceBean.getUuid().equals(BluetoothConstant.UUID_SERVICE)
                    && serviceBean.getCharacteristic(BluetoothConstant.UUID_WRITE) != null
                    && serviceBean.getCharacteristic(BluetoothConstant.UUID_NOTIFICATION) != null) {
                bServiceFound = true;
            }
        }

        JL_Log.i(TAG, " bServiceFoundy---" + bServiceFound);
        if (!bServiceFound) {
            JL_Log.w(TAG, "onBleServiceDiscovery ---- disconnectBLEDevice -----------");
            disconnectBLEDevice(device);
        } else {
            // The enable runs on the main handler with retryCount reset to 0, so
            // onBleNotificationStatus starts with a full set of retries. A failed first enable
            // call disconnects at once.
            CommonUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    retryCount = 0;
                    boolean ret = enableBLEDeviceNotification(device, BluetoothConstant.UUID_SERVICE, BluetoothConstant.UUID_NOTIFICATION);
                    JL_Log.i(TAG, " enable notify---" + ret);
                    if (!ret) {
                        disconnectBLEDevice(device);
                    }
                }
            });
        }
    }

    @Override
    public void onBleDataBlockChanged(BluetoothDevice device, int block, int status) {
        super.onBleDataBlockChanged(device, block, status);
        JL_Log.i(TAG, "-onBleDataBlockChanged- device : " + (device == null ? "null" : device.getName())
                + ", block : " + block + ", status : " + status + " ,isChangeMtu :" + isChangeMtu);
        // Records that the block size has been reported, whether or not this handler asked for it,
        // so ChangeMtuRunnable can skip its own request.
        if (!isMtuNotify) {
            isMtuNotify = true;
        }
        // An MTU change this class requested has finished. The 5 s timeout task is cancelled and
        // the connected-event path continues with the new block size.
        if (isChangeMtu) {
            isChangeMtu = false;
            stopChangeMtuTask();
            JL_Log.i(TAG, "-onBleDataBlockChanged- handlerBleConnectedEvent");
            handlerBleConnectedEvent(device);
        }
    }

    @Override
    public void onBleNotificationStatus(final BluetoothDevice device, UUID serviceUuid, final UUID characteristicUuid, boolean enable) {
        super.onBleNotificationStatus(device, serviceUuid, characteristicUuid, enable);
        JL_Log.i(TAG, "-onBleNotificationStatus- serviceUuid :" + serviceUuid
                + ", characteristicUuid : " + characteristicUuid + " ,bEnabled : " + enable);
        // Disable reports are retried on the main handler. Example: retryCount 0..4 each pass the
        // test and retry, which is five retries. On the sixth report 5 < 5 fails, so the counter
        // resets and the link is dropped.
        if (!enable) {
            CommonUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (retryCount++ < 5) {
                        boolean ret = enableBLEDeviceNotification(device, BluetoothConstant.UUID_SERVICE, characteristicUuid);
                        if (!ret) {
                            JL_Log.e(TAG, "enable ble notification failed.");
                            retryCount = 0;
                            disconnectBLEDevice(device);
                        }
                    } else {
                        JL_Log.e(TAG, "retry enable ble notification times over.");
                        retryCount = 0;
                        disconnectBLEDevice(device);
                    }
                }
            });
        } else {
            // Only the notification characteristic starts authentication. When an update is
            // pending but this is not the device being reconnected, error 0/255 is raised first;
            // authentication still starts on both paths.
            if (BluetoothConstant.UUID_NOTIFICATION.equals(characteristicUuid)) {
                boolean isNeedOTA = reConnectManager.isWaitingForUpdate();
                boolean isCheckIsReConnectDevice = reConnectManager.checkIsReconnectDevice(device);
                JL_Log.i(TAG, "---isNeedOTA-- : " + isNeedOTA + " ,isCheckIsReConnectDevice : " + isCheckIsReConnectDevice);
                if (isNeedOTA && isCheckIsReConnectDevice) {
                    startAuthBtDevice(device);
                } else {
                    if (isNeedOTA) {
                        onError(new BaseError(0, 255, "cancel waiting for update progress."));
                    }
                    startAuthBtDevice(device); //ble notification enable auth device.
                }
            }
        }
    }

    @Override
    public void onHfpStatus(BluetoothDevice device, int status) {
        // Any status except 1 ends the wait for this device's classic connection.
        if (BluetoothUtil.deviceEquals(device, mNeedConnectEdr) && status != 1) {
            mNeedConnectEdr = null;
        }
        // While the replaced device still has a profile up, its HFP events are swallowed.
        // lastDevice is cleared only when HFP is down and A2DP is not at status 2.
        if (BluetoothUtil.deviceEquals(getLastDevice(), device)) {
            if (status == 0 && (isConnectedByA2dp(device) != 2)) {
                setLastDevice(null);
            }
            JL_Log.i(TAG, "-onHfpStatus- getLastDevice : " + getLastDevice());
            return;
        }
        super.onHfpStatus(device, status);
        stopClassicBluetoothTimeoutTask(device);
        JL_Log.i(TAG, "==========onHfpStatus========= device : " + BluetoothUtil.printBtDeviceInfo(device) + " ,status : " + status);
        // During the tryToDisconnectEdr chain, an HFP drop of the current device moves on to the
        // next one; other statuses of that device are ignored.
        if (BluetoothUtil.deviceEquals(edrDeviceToDisconnect, device)) {
            if (status == 0) {
                tryToDisconnectEdr();
            }
            JL_Log.i(TAG, "-onHfpStatus- tryToDisconnectEdr : " + (edrDeviceToDisconnect == null ? "null" : edrDeviceToDisconnect.getName()));
            return;
        }
        // When HFP reaches 2 for a device of interest, connectByProfiles is called for it. If that
        // returns false, the connection fails with 1/4104 against the connecting device, else the
        // connected device, else this one.
        if (status == 2 && isTargetDevice(device) && !connectByProfiles(device)) {
            callbackConnectFailedAndReason(isConnecting() ? getConnectingDevice() : connectedDevice != null ? connectedDevice : device,
                    new BaseError(1, 4104, "Connect edr failed."));
        }
        notifyDeviceStatus(device, status);
    }

    @Override
    public void onA2dpStatus(BluetoothDevice device, int status) {
        // Mirrors onHfpStatus for A2DP. Here lastDevice is cleared only when A2DP is down and HFP
        // is not at status 2.
        if (BluetoothUtil.deviceEquals(device, mNeedConnectEdr) && status != 1) {
            mNeedConnectEdr = null;
        }
        if (getLastDevice() != null && BluetoothUtil.deviceEquals(getLastDevice(), device)) {
            if (status == 0 && (isConnectedByHfp(device) != 2)) {
                setLastDevice(null);
            }
            JL_Log.i(TAG, "-onA2dpStatus- getLastDevice : " + getLastDevice());
            return;
        }
        super.onA2dpStatus(device, status);
        stopClassicBluetoothTimeoutTask(device);
        JL_Log.i(TAG, "==========onA2dpStatus========= device : " + BluetoothUtil.printBtDeviceInfo(device) + " ,status : " + status);
        // A2DP drop of the device being removed by the tryToDisconnectEdr chain moves that chain
        // to its next device.
        if (BluetoothUtil.deviceEquals(edrDeviceToDisconnect, device)) {
            if (status == 0) {
                tryToDisconnectEdr();
            }
            JL_Log.i(TAG, "-onA2dpStatus- tryToDisconnectEdr : " + (edrDeviceToDisconnect == null ? "null" : edrDeviceToDisconnect.getName()));
            return;
        }
        // Same failure rule as the HFP path: a connected A2DP profile that cannot be followed by
        // connectByProfiles fails the attempt with 1/4104.
        if (status == 2 && isTargetDevice(device) && !connectByProfiles(device)) {
            callbackConnectFailedAndReason(isConnecting() ? getConnectingDevice() : connectedDevice != null ? connectedDevice : device,
                    new BaseError(1, 4104, "Connect edr failed."));
        }
        notifyDeviceStatus(device, status);
    }

    /**
     * One 0 or 2 of lastDevice is dropped. Status 3 is only logged. Statuses 4 and 1 are not
     * reported from here: 1 starts SPP auth, and the connection is reported later.
     */
    @Override
    public void onSppStatus(BluetoothDevice device, int status) {
        if (device == null) {
            JL_Log.e(TAG, "-onSppStatus- device is null.");
            return;
        }
        JL_Log.i(TAG, "-onSppStatus- status : " + status);
        if (lastDevice != null && BluetoothUtil.deviceEquals(device, lastDevice)) {
            JL_Log.w(TAG, "return spp status is last device.");
            if (status == 0
                    || status == 2) {
                lastDevice = null;
                return;
            }
        }
        super.onSppStatus(device, status);
        // Statuses 4 and 1 stop any BLE auth and reconnecting, because SPP now owns the link. Only
        // status 1 starts SPP authentication, after 500 ms.
        if (3 == status) {
            JL_Log.i(TAG, "-onSppStatus- CONNECTION_CONNECTING ");
        } else if (4 == status
                || 1 == status) {
            stopAuthBtDevice();
            stopDeviceReconnect();
            if (1 == status) {
                JL_Log.i(TAG, "-startSppAuthBtDevice- 000");
                startSppAuthBtDevice(device);
            } else {
                JL_Log.i(TAG, "-onSppStatus- CONNECTION_CONNECTED");
            }
        } else {
            // An SPP drop for a device that never got a status record also drops the BLE link
            // mapped to its address, so no half-connected BLE link stays open.
            if ((0 == status || 2 == status)
                    && deviceStatusManager.getDeviceStatus(device) == null) {
                String mappedAddr = deviceAddrManager.getDeviceAddr(device.getAddress());
                BluetoothDevice bleDevice = getRemoteDevice(mappedAddr);
                if (bleDevice != null && isConnectedBLEDevice(bleDevice)) { //如果存在蓝牙 断开蓝牙
                    JL_Log.i(TAG, "disconnect ble....because spp disconnect...");
                    disconnectBLEDevice(bleDevice);
                }
            }
            notifyConnectionStatus(device, status);
        }
    }

    public final void notifyConnectionStatus(BluetoothDevice device, int status) {
        JL_Log.i(TAG, "-notifyConnectionStatus- device : " + BluetoothUtil.printBtDeviceInfo(device) + ", status : " + status);
        // Every status except 3 ends the current attempt: connecting devices, unpair targets, the
        // auth, MTU and timeout tasks, and the EDR chain are all cleared, even when the status is
        // then kept from onConnection.
        if (status != 3) {
            setConnectingDevice(null);
            unPairEdrDevice = null;
            unPairBleDevice = null;
            setConnectingBleDevice(null);
            setConnectingSppDevice(null);
            stopAuthBtDevice();
            stopSppAuthBtDevice();
            stopChangeMtuTask();
            stopConnectTimeoutTask();
            mNeedConnectEdr = null;
            edrDeviceToDisconnect = null;
            switch (status) {
                // On a connection, the device address and the cached BLE address are stored, which
                // later lets fastConnect and history sync find the device.
                case 1:
                case 4:
                    JL_Log.i(TAG, "-notifyConnectionStatus- handler connected event.");
                    //保存连接设备的地址信息.
                    deviceAddrManager.saveBluetoothDeviceAddr(device);
                    deviceAddrManager.saveCacheBleDeviceAddr(device);
                    break;
                // On a disconnect, the shared DataHandler is released and status records are
                // removed for the device, the connected device and the mapped partner. The saved
                // priority is restored and connectedDevice is cleared.
                case 0:
                case 2:
                    JL_Log.w(TAG, "-notifyConnectionStatus- handler disconnect event.");
                    DataHandler.getInstance(bluetoothManager).release();
                    deviceStatusManager.removeDeviceStatus(device);
                    if (connectedDevice != null) {
                        deviceStatusManager.removeDeviceStatus(connectedDevice);
                    }
                    String mappedAddr = deviceAddrManager.getDeviceAddr(device.getAddress());
                    if (!TextUtils.isEmpty(mappedAddr)) {
                        BluetoothDevice tmp = getRemoteDevice(mappedAddr);
                        if (tmp != null) {
                            deviceStatusManager.removeDeviceStatus(tmp);
                        }
                    }
                    recoveryBluetoothPriority();
                    setConnectedDevice(null);
                    break;
                default:
                    break;
            }
        }
        // A device disconnected on purpose by handlerDeviceTargetInfo never reaches onConnection.
        // Its pending mark lasts until its status 0 or 2 arrives.
        if (BluetoothUtil.deviceEquals(pendingDisconnectDevice, device)) {
            if (status == 0
                    || status == 2) {
                pendingDisconnectDevice = null;
            }
            return;
        }

        onConnection(device, status);
    }

    public final void recoveryBluetoothPriority() {
        JL_Log.e(TAG, "-recoveryBluetoothPriority- CacheBluetoothPriority : "
                + deviceAddrManager.getCacheBluetoothPriority() + ", isEnterUpdateMode : " + reConnectManager.isEnterUpdateMode()
                + ",isWaitingForUpdate : " + reConnectManager.isWaitingForUpdate());
        // The value -1 means no priority is saved. A priority saved by handlerDeviceTargetInfo is
        // put back only when no update mode or update wait is active, so an update keeps the
        // switched priority.
        if (deviceAddrManager.getCacheBluetoothPriority() != -1
                && !reConnectManager.isEnterUpdateMode()
                && !reConnectManager.isWaitingForUpdate()) {
            mBluetoothOption.setPriority(deviceAddrManager.getCacheBluetoothPriority());
            deviceAddrManager.setCacheBluetoothPriority(-1);
        }
    }

    /**
     * 设备连接超时任务
     */
    private class ConnectTimeoutTask implements Runnable {
        public BluetoothDevice device;

        private ConnectTimeoutTask(BluetoothDevice device) {
            this.device = device;
        }

        /**
         * Fires 50 s after the last start. A device still unconnected by then is reported as
         * status 2 and disconnected.
         */
        @Override
        public void run() {
            if (device != null) {
                JL_Log.i(TAG, "-ConnectTaskTimeout- connect timeout, mDevice : "
                        + device.getName());
                notificationConnectFailed(device);
            }
            connectTimeoutTask = null;
        }
    }

    /**
     * 开启设备连接超时任务
     */
    public final void startConnectTimeoutTask(BluetoothDevice device) {
        // Any earlier timer is cancelled first, so only one timeout is ever pending and a new
        // start resets the 50 s window.
        stopConnectTimeoutTask();
        connectTimeoutTask = new ConnectTimeoutTask(device);
        CommonUtil.getMainHandler().postDelayed(connectTimeoutTask, 50000L);
    }

    public final void stopConnectTimeoutTask() {
        if (connectTimeoutTask != null) {
            CommonUtil.getMainHandler().removeCallbacks(connectTimeoutTask);
            connectTimeoutTask = null;
        }
    }

    /**
     * 停止回连任务并重新尝试回连已绑定的低功耗设备
     */
    public final void stopDeviceReconnect() {
        // After a running reconnect task is stopped, a bond reconnect is requested again with
        // true, even when no reconnect task was running.
        if (reConnectManager != null) {
            if (reConnectManager.isNeedReconnect()) {
                reConnectManager.stopReconnectTask();
            }
            reConnectManager.tryToStartBleBondDeviceRecConnect(true);
        }
    }

    /**
     * 配对认证设备
     */
    private class AuthBtDeviceTask implements Runnable {
        public BluetoothDevice device;

        /**
         * The attempt counter is shared with the other auth task, so creating either task restarts
         * the count for both.
         */
        private AuthBtDeviceTask(BluetoothDevice device) {
            this.device = device;
            authCount = 0;
        }

        @Override
        public void run() {
            // Up to three challenge sends, 2000 ms apart. Example: runs 1 to 3 raise authCount to
            // 1, 2 and 3 and send; run 4 finds 4 > 3 and fails. A device reply stops the task
            // through handleAuthData before the next run.
            if (device != null) {
                authCount++;
                if (authCount <= 3) {
                    int ret = startCertifying(device);
                    if (ret != 0) {
                        JL_Log.i(TAG, "-AuthBtDeviceTask- send data failed......");
                        handleAuthFailure();
                    } else {
                        // Both auth fields are reposted when non-null, whichever task is running.
                        // Removing the callback first keeps at most one pending post per task.
                        if (bleAuthTask != null) {
                            CommonUtil.getMainHandler().removeCallbacks(bleAuthTask);
                            CommonUtil.getMainHandler().postDelayed(bleAuthTask, 2000L);
                        }
                        if (sppAuthTask != null) {
                            CommonUtil.getMainHandler().removeCallbacks(sppAuthTask);
                            CommonUtil.getMainHandler().postDelayed(sppAuthTask, 2000L);
                        }
                    }
                } else {
                    JL_Log.i(TAG, "-AuthBtDeviceTask- mAuthCount over limit......");
                    handleAuthFailure();
                }
            }
        }

        /**
         * Resets the counter and challenge and cancels both tasks, then fails the connection with
         * 5/20481. That also disconnects the device.
         */
        public final void handleAuthFailure() {
            authCount = 0;
            authData = null;
            if (bleAuthTask != null) {
                CommonUtil.getMainHandler().removeCallbacks(bleAuthTask);
                bleAuthTask = null;
            }
            if (sppAuthTask != null) {
                CommonUtil.getMainHandler().removeCallbacks(sppAuthTask);
                sppAuthTask = null;
            }
            JL_Log.i(TAG, "-AuthBtDeviceTask- auth device failed.");
            callbackConnectFailedAndReason(device, new BaseError(5, 20481, "auth device failed."));
        }
    }

    /**
     * 改变MTU任务
     */
    private class ChangeMtuRunnable implements Runnable {
        public BluetoothDevice device;
        public int stage; // 0: start Change MTU; 1 : change mtu time out;

        private ChangeMtuRunnable(BluetoothDevice device) {
            this.device = device;
            this.stage = 0;
        }

        @Override
        public void run() {
            // A task with a null device does nothing.
            if (device != null) {
                JL_Log.i(TAG, "-onBleConnection- mStage : " + this.stage
                        + " ,isChangeMtu : " + isChangeMtu + " , isMtuNotify : " + isMtuNotify);
                // Stage 0 asks for the configured MTU only when it is above 20, no block size has
                // been reported yet, and no change is running. After a successful request it turns
                // into a 5 s timeout for the same request.
                if (stage == 0) {
                    if (!isMtuNotify && !isChangeMtu
                            && mBluetoothOption != null
                            && mBluetoothOption.getMtu() > 20) {
                        isChangeMtu = setBleDataBlockSize(device, mBluetoothOption.getMtu()) == 0;
                        if (isChangeMtu) {
                            stage = 1;
                            CommonUtil.getMainHandler().removeCallbacks(changeMtuTask);
                            CommonUtil.getMainHandler().postDelayed(changeMtuTask, 5000L);
                        }

                    } else if (mBluetoothOption != null && mBluetoothOption.getMtu() <= 20) {
                        isChangeMtu = false;
                        WRITE_DATA_BLOCK_SIZE = 20;
                    }
                    JL_Log.i(TAG, "-ChangeMtuRunnable- isChangeMtu : " + isChangeMtu);
                    // Continues at once when no change is waiting, or when the block size was
                    // already reported. Example: MTU 20 → isChangeMtu false → connected event now;
                    // MTU 512 accepted → wait for onBleDataBlockChanged or the timeout.
                    if (!isChangeMtu || isMtuNotify) {
                        if (isMtuNotify) {
                            isMtuNotify = false;
                        }
                        handlerBleConnectedEvent(device);
                    }
                } else {
                    JL_Log.i(TAG, "-ChangeMtuRunnable- time out.");
                    isChangeMtu = false;
                    WRITE_DATA_BLOCK_SIZE = 20;
                    handlerBleConnectedEvent(device);
                }
            }
        }
    }

    /**
     * The task starts 50 ms later, which gives the block-size report a chance to arrive first.
     */
    public final void startChangeMtu(BluetoothDevice device) {
        changeMtuTask = new ChangeMtuRunnable(device);
        CommonUtil.getMainHandler().removeCallbacks(changeMtuTask);
        CommonUtil.getMainHandler().postDelayed(changeMtuTask, 50L);
    }

    /**
     * Cancels and forgets the task, so a late run cannot fire the connected event a second time.
     */
    public final void stopChangeMtuTask() {
        if (changeMtuTask != null) {
            CommonUtil.getMainHandler().removeCallbacks(changeMtuTask);
            changeMtuTask = null;
        }
    }

    /**
     * 经典蓝牙设备连接回调
     */
    private class CallbackClassicBluetoothFailed implements Runnable {
        public BluetoothDevice device;

        private CallbackClassicBluetoothFailed(BluetoothDevice device) {
            this.device = device;
        }

        /**
         * Reports classic status 0 for the device. onClassicBluetoothStatusCallBack routes that
         * into the HFP/A2DP handlers or fails the connection.
         */
        @Override
        public void run() {
            if (device != null) {
                onClassicBluetoothStatusCallBack(device, 0);
            }
            classicFailedTask = null;
        }
    }

    /**
     * A new timeout replaces the pending one, and after 5000 ms it reports status 0 for the
     * device.
     */
    public final void startClassicBluetoothTimeoutTask(BluetoothDevice device) {
        CommonUtil.getMainHandler().removeCallbacks(classicFailedTask);
        classicFailedTask = new CallbackClassicBluetoothFailed(device);
        CommonUtil.getMainHandler().postDelayed(classicFailedTask, 5000L);
    }

    public final void stopClassicBluetoothTimeoutTask(BluetoothDevice device) {
        // Cancels only when the callback is for the device the timer was started for. Profile
        // events of other devices leave it running.
        if (classicFailedTask != null && BluetoothUtil.deviceEquals(device, classicFailedTask.device)) {
            CommonUtil.getMainHandler().removeCallbacks(classicFailedTask);
            classicFailedTask = null;
        }
    }


    /**
     * 数据接收处理
     */

    @Override
    public void onBleDataNotification(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        // A callback without a device is dropped before the base class sees it; a null payload is
        // dropped after.
        if (device == null) {
            JL_Log.e(TAG, "-onBleDataNotification- callback device is null. not allow....");
            return;
        }
        super.onBleDataNotification(device, serviceUuid, characteristicUuid, value);
        if (null == value) {
            JL_Log.e(TAG, "-onBleDataNotification- data is null. not allow....");
            return;
        }
        // Only data on the notification characteristic is handled. Any such data stops
        // reconnecting and the BLE auth resend timer, since the device is answering.
        if (BluetoothConstant.UUID_NOTIFICATION.equals(characteristicUuid)) {
            stopDeviceReconnect();
            stopAuthBtDevice();
            JL_Log.d(TAG, " UUID_NOTIFICATION :::: recv data : " + CHexConver.byte2HexStr(value, value.length));
            BluetoothDevice sppDevice = getConnectedSPPDevice();
            // While an SPP link for the same device is connected or connecting, BLE data is
            // ignored, so only one transport feeds the parser.
            boolean isConnectSpp = sppDevice != null && BluetoothUtil.isMatchDevice(sppDevice, device);
            if (isConnectSpp) {
                JL_Log.w(TAG, "device spp is connected. skip ble data.");
                return;
            }
            BluetoothDevice connectSppDevice = getSppConnectingDevice();
            isConnectSpp = connectSppDevice != null && BluetoothUtil.isMatchDevice(connectSppDevice, device);
            if (isConnectSpp) {
                JL_Log.w(TAG, "device spp is connecting. skip ble data.");
                return;
            }

            // Until the device is marked authenticated, its bytes go to the handshake as BLE (type
            // 0); after that they are queued for the protocol handler.
            if (!deviceStatusManager.isAuthBtDevice(device)) {
                handleAuthData(device, 0, value);
            } else {
                JL_Log.w(TAG, "-onBleDataNotification- addRecvData data : ");
                DataInfo dataInfo = new DataInfo();
                dataInfo.setType(1);
                dataInfo.setRecvData(value);
                DataHandler.getInstance(bluetoothManager).addRecvData(dataInfo);
            }
        }
    }


    @Override
    public void onSppDataNotification(BluetoothDevice device, byte[] value) {
        if (device == null) {
            JL_Log.e(TAG, "-onSppDataNotification- callback device is null. not allow....");
            return;
        }
        super.onSppDataNotification(device, value);
        if (null == value) {
            JL_Log.e(TAG, "-onSppDataNotification- data is null. not allow....");
            return;
        }
        // SPP follows the same rule as BLE: handshake bytes go to handleAuthData as type 1, and
        // traffic after authentication is queued to DataHandler.
        if (!deviceStatusManager.isAuthBtDevice(device)) { //没有验证完成
            handleAuthData(device, 1, value);
        } else {
            JL_Log.e(TAG, "---onSppDataNotification-- >>> recv data : " + CHexConver.byte2HexStr(value, value.length));
            DataInfo dataInfo = new DataInfo();
            dataInfo.setType(1);
            dataInfo.setRecvData(value);
            DataHandler.getInstance(bluetoothManager).addRecvData(dataInfo);
        }
    }


    /**
     * 当收到设备VID后准备验证信息
     */
    public final void startAuthBtDevice(BluetoothDevice device) {
        JL_Log.w(TAG, "-startAuthBtDevice- device : " + BluetoothUtil.printBtDeviceInfo(device));
        // The device is marked unauthenticated first, so its incoming data is routed to the
        // handshake. The first challenge goes out after 500 ms.
        deviceStatusManager.updateDeviceIsAuth(device, false);
        authCount = 0;
        bleAuthTask = new AuthBtDeviceTask(device);
        CommonUtil.getMainHandler().removeCallbacks(bleAuthTask);
        CommonUtil.getMainHandler().postDelayed(bleAuthTask, 500L);
    }

    /**
     * Clearing authData makes the next startCertifying create a new random challenge.
     */
    public final void stopAuthBtDevice() {
        if (bleAuthTask != null) {
            JL_Log.i(TAG, "-stopAuthBtDevice- 》》》》");
            CommonUtil.getMainHandler().removeCallbacks(bleAuthTask);
            authData = null;
            bleAuthTask = null;
        }
    }

    public final void startSppAuthBtDevice(BluetoothDevice device) {
        JL_Log.w(TAG, "-startSppAuthBtDevice- device : " + BluetoothUtil.printBtDeviceInfo(device));
        // Same as the BLE start but on the SPP task field, so the two transports do not cancel
        // each other's timer.
        deviceStatusManager.updateDeviceIsAuth(device, false);
        authCount = 0;
        sppAuthTask = new AuthBtDeviceTask(device);
        CommonUtil.getMainHandler().removeCallbacks(sppAuthTask);
        CommonUtil.getMainHandler().postDelayed(sppAuthTask, 500L);
    }

    public final void stopSppAuthBtDevice() {
        if (sppAuthTask != null) {
            JL_Log.i(TAG, "-stopSppAuthBtDevice- 》》》》");
            CommonUtil.getMainHandler().removeCallbacks(sppAuthTask);
            authData = null;
            sppAuthTask = null;
        }
    }

    ///////////////////////////////获取随机密钥////////////////////////////////
    public final native byte[] getRandomAuthData();

    /**
     * getRandomAuthData creates the challenge, and getEncryptedAuthData computes the expected
     * reply or the answer to a device challenge. Both depend on nativeInit having run in the
     * constructor.
     */
    public final native byte[] getEncryptedAuthData(byte[] data);

    public final native boolean nativeInit();

    public final native int setLinkKey(byte[] key);

    /**
     * 回调连接失败
     */
    public final void notificationConnectFailed(BluetoothDevice device) {
        // Status 2 is reported before the disconnect, so listeners see the failure even if the
        // disconnect raises no further callback.
        JL_Log.i(TAG, "-onConnectFailed- device : " + BluetoothUtil.printBtDeviceInfo(device));
        notifyConnectionStatus(device, 2); //断开连接
        disconnectBtDevice(device);
    }

    /**
     * 处理身份认证验证信息
     */
    public final void handleAuthData(BluetoothDevice device, int type, byte[] data) {
        if (device == null) {
            return;
        }
        if (data == null) {
            return;
        }
        // A reply has arrived, so the resend timer of that transport is stopped before the bytes
        // are checked.
        boolean isBle = type == 0;
        if (isBle) {
            stopAuthBtDevice();
        } else {
            stopSppAuthBtDevice();
        }
        // passData is the fixed marker this side writes after the device answers the challenge
        // correctly. The device sends the same bytes back as its final confirmation.
        byte[] passData = {2, 112, 97, 115, 115};
        boolean result = false;
        // Three replies are accepted. First, the correct answer to our challenge, after which
        // passData is written. Second, after an accepted step, a 17-byte device challenge starting
        // with 0x00, which is answered natively. Third, after an accepted step, passData itself,
        // which completes authentication. Anything else fails.
        if (encryptedAuthData != null) {
            JL_Log.w(TAG, "-handleAuthData- authData : " + CHexConver.byte2HexStr(encryptedAuthData, encryptedAuthData.length) + "\ndata : " + CHexConver.byte2HexStr(data, data.length));
            if (Arrays.equals(encryptedAuthData, data)) {
                result = true;
                if (!isBle) { // 认证成功,返回写入pass
                    result = writeDataToSppDevice(device, passData);
                } else {
                    result = writeDataToBLEDevice(device, BluetoothConstant.UUID_SERVICE, BluetoothConstant.UUID_WRITE, passData) == 0;
                }
            } else if (deviceStatusManager.isAuthProgressResult(device) && data.length == 17 && data[0] == 0x00) {  // 新协议，交换认证数据
                result = true;
                byte[] authData = getEncryptedAuthData(data);
                if (!isBle) {
                    result = writeDataToSppDevice(device, authData);
                } else {
                    result = writeDataToBLEDevice(device, BluetoothConstant.UUID_SERVICE, BluetoothConstant.UUID_WRITE, authData) == 0;
                }
            } else if (deviceStatusManager.isAuthProgressResult(device)
                    && Arrays.equals(passData, data)) {
                result = true;
                // Authentication is complete. BLE goes on to the MTU change, and SPP goes directly
                // to the connected handling.
                deviceStatusManager.updateDeviceIsAuth(device, true);
                if (isBle) {
                    //验证完成，开始设置mtu
                    JL_Log.w(TAG, "---handleAuthData-- ble >>> auth ok, startChangeMtu ");
                    startChangeMtu(device);
                } else {
                    JL_Log.w(TAG, "---handleAuthData-- spp >>> auth ok, handlerSppConnected : " + device.getName());
                    handlerSppConnected(device);
                }
            }
        }

        // The result is stored per device and becomes the gate for the later steps. A failed step
        // fails the connection with 5/20481, which disconnects.
        deviceStatusManager.updateAuthProgressResult(device, result);
        if (!result) {
            JL_Log.w(TAG, "---handleAuthData-- >>> auth failed, device : " + device.getName());
            callbackConnectFailedAndReason(device, new BaseError(5, 20481, "auth device failed."));
        }
    }


    /**
     * Returns null unless isConnecting(). The explicit connecting device is preferred. Under SPP
     * priority the fallback is the SPP connecting device and then the connected SPP device; under
     * BLE priority it is the BLE connecting device.
     */
    public final BluetoothDevice getConnectingDevice() {
        BluetoothDevice device = null;
        if (isConnecting()) {
            if (!isUseBleConnect()) {
                device = mConnectingDevice != null ? mConnectingDevice : (getSppConnectingDevice() != null ? getSppConnectingDevice() : getConnectedSPPDevice());
            } else {
                device = mConnectingDevice != null ? mConnectingDevice : getConnectingBleDevice();
            }
        }
        JL_Log.i(TAG, "-getConnectingDevice- device : " + BluetoothUtil.printBtDeviceInfo(device));
        return device;
    }

    @Override
    public boolean checkDeviceIsCertify(BluetoothDevice device) {
        return deviceStatusManager.isAuthBtDevice(device);
    }

    /**
     * 删除历史记录
     */
    public final void removeHistoryRecord(List<HistoryBluetoothDevice> removeList) {
        // Nothing happens when either list is empty. removeAll relies on
        // HistoryBluetoothDevice.equals, and the list is written back only when something was
        // actually removed.
        List<HistoryBluetoothDevice> srcList = deviceAddrManager.getCacheBleDeviceList();
        if (srcList != null && srcList.size() > 0 && removeList != null && removeList.size() > 0) {
            boolean isDeleteRecord = srcList.removeAll(removeList);
            JL_Log.i(TAG, "-removeHistoryRecord- isDeleteRecord : " + isDeleteRecord);
            if (isDeleteRecord) {
                deviceAddrManager.syncHistoryBluetoothDeviceRecord(srcList);
            }
        }
    }

    /**
     * 当经典蓝牙配对时需要判断并去配对设备的更新.
     */
    @Override
    public void onBondStatus(BluetoothDevice device, int bondStatus) {
        super.onBondStatus(device, bondStatus);
        // Only a bond removal is handled.
        if (bondStatus == BluetoothDevice.BOND_NONE
                && device != null) {
            // An unpair started by this class is not a failure. isUnPairTaskDevice also moves a
            // pending history removal forward.
            if (isUnPairTaskDevice(device)) {
                JL_Log.i(TAG, "-onBondStatus- device [ " + BluetoothUtil.printBtDeviceInfo(device) + " ] is Task Device.");
                return;
            }
            // If the device being connected loses its bond, the attempt fails with 2/8198.
            if (getConnectingDevice() != null) {
                if (BluetoothUtil.isMatchDevice(getConnectingDevice(), device)) {
                    JL_Log.i(TAG, "-onBondStatus- connecting failed..... callback onConnectFailed ....");
                    callbackConnectFailedAndReason(device, new BaseError(2, 8198, "bound device failed,"));
                }
            }
            BluetoothDevice getBondDevice = BluetoothUtil.findDeviceFromHistoryList(device);
            JL_Log.i(TAG, "-onBondStatus- device : " + BluetoothUtil.printBtDeviceInfo(device)
                    + " ,mMathDevice : " + BluetoothUtil.printBtDeviceInfo(getBondDevice) + " ,isUseBle : " + isUseBleConnect());
            // A device found in history triggers a history sync. The partner link that the
            // priority does not use is also dropped: the mapped BLE link under SPP priority, or
            // the mapped classic profiles under BLE priority.
            if (getBondDevice != null) {
                syncHistoryBtDeviceRecord();
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    if (!isUseBleConnect()) {
                        String bleAddr = deviceAddrManager.getDeviceAddr(device.getAddress());
                        JL_Log.i(TAG, "-onBondStatus- mBleAddr : " + bleAddr);
                        if (!TextUtils.isEmpty(bleAddr)) {
                            BluetoothDevice bleDevice = getRemoteDevice(bleAddr);
                            if (bleDevice != null && isConnectedBLEDevice(bleDevice)) {
                                JL_Log.i(TAG, "-onBondStatus- disconnectBLEDevice");
                                disconnectBLEDevice(bleDevice);
                            }
                        }
                    }
                } else if (BluetoothUtil.isBleDevice(device) && isUseBleConnect()) {
                    String edrAddr = deviceAddrManager.getDeviceAddr(device.getAddress());
                    JL_Log.i(TAG, "-onBondStatus- mEdrAddr : " + edrAddr);
                    if (!TextUtils.isEmpty(edrAddr)) {
                        BluetoothDevice edrDevice = getRemoteDevice(edrAddr);
                        if (edrDevice != null
                                && (isConnectedByProfile(edrDevice) == 2)) {
                            JL_Log.i(TAG, "-onBondStatus- disconnectByProfiles");
                            disconnectByProfiles(edrDevice);
                        }
                    }
                }
            }
        }
    }

    /**
     * 当设备状态更新时
     */
    @Override
    public void onBtDeviceConnectStatus(BluetoothDevice device, int status) {
        // Only logs connection details for BLE devices reported with status 1.
        super.onBtDeviceConnectStatus(device, status);
        if (status == 1) {
            if (device != null && BluetoothUtil.isBleDevice(device)) {
                JL_Log.i(TAG, "-onBtDeviceConnectStatus- device : " + BluetoothUtil.printBtDeviceInfo(device)
                        + " , mConnectedDevice : " + BluetoothUtil.printBtDeviceInfo(connectedDevice)
                        + " , isConnecting : " + isConnecting() + " ,Connected Ble Device : " + getConnectedBLEDevice()
                        + " . Connected Spp Device : " + getConnectedSPPDevice());
            }
        }
    }

    /**
     * Runs only for status 2, and only once both A2DP and HFP are connected.
     */
    public final void checkNeedReConnection(BluetoothDevice device, int status) {
        if (device == null) {
            JL_Log.e(TAG, "-checkNeedReConnection- device is null.");
            return;
        }
        switch (status) {
            case 2: {
                boolean isConnectA2dp = isConnectedByA2dp(device) == 2;
                boolean isConnectHfp = isConnectedByHfp(device) == 2;
                JL_Log.i(TAG, "-checkNeedReConnection- device : " + BluetoothUtil.printBtDeviceInfo(device)
                        + ", Priority : " + mBluetoothOption.getPriority() + ", mConnectedDevice : " + BluetoothUtil.printBtDeviceInfo(connectedDevice)
                        + ", isConnecting : " + isConnecting() + " ,isConnectA2dp : " + isConnectA2dp + " ,isConnectHfp : " + isConnectHfp);
                if (isConnectA2dp && isConnectHfp) {
                    // BLE priority: the link moves to the mapped BLE device. If the address is not
                    // a BLE device, the cache is reset to the mapped address and a fast connect is
                    // started instead.
                    if (isUseBleConnect()) {
                        if ((connectedDevice == null && !isConnecting())
                                || (!isConnecting() && (connectedDevice != null)
                                && !BluetoothUtil.isBleDevice(mConnectingDevice) && (BluetoothUtil.isMatchDevice(connectedDevice, device)))) {
                            String mappedBleAddr = deviceAddrManager.getDeviceAddr(device.getAddress());
                            JL_Log.w(TAG, "--checkNeedReConnection-- mMappedBleAddr : " + mappedBleAddr);
                            if (!TextUtils.isEmpty(mappedBleAddr)) {
                                BluetoothDevice mBleDevice = getRemoteDevice(mappedBleAddr);
                                JL_Log.w(TAG, "-checkNeedReConnection- mBleDevice : " + ((mBleDevice == null) ? "null" : mBleDevice.getName()));
                                if (mBleDevice != null && BluetoothUtil.isBleDevice(mBleDevice)) {
                                    JL_Log.w(TAG, "-checkNeedReConnection- check need connectBtDevice ............");
                                    // A connected classic device is dropped from connectedDevice
                                    // first, so connectBtDevice treats the BLE device as a fresh
                                    // connection and not as a switch with a disconnect.
                                    if (connectedDevice == null || !BluetoothUtil.isBleDevice(connectedDevice)) { //连接低功耗设备的时候需要断掉高功耗.
                                        if (connectedDevice != null) {
                                            setConnectedDevice(null);
                                        }
                                        setConnectingDevice(null);
                                        JL_Log.w(TAG, "-checkNeedReConnection- connectBtDevice ............");
                                        connectBtDevice(mBleDevice);
                                    }
                                } else { //没有找到对应的蓝牙连接设备.
                                    deviceAddrManager.removeCacheBluetoothDeviceAddr();
                                    deviceAddrManager.saveBleAddress(mappedBleAddr);
                                    reConnectManager.fastConnectTask();
                                }
                            }
                        }
                    } else {
                        // SPP priority: SPP is opened to this classic device when it is not
                        // already the connected SPP device and it has a mapped address. Any BLE
                        // connected device is let go first.
                        if ((connectedDevice == null && !isConnecting())
                                || (isConnecting() && (connectedDevice != null)
                                && BluetoothUtil.isBleDevice(mConnectingDevice) && (BluetoothUtil.isMatchDevice(connectedDevice, device)))) {
                            String mappedAddr = deviceAddrManager.getDeviceAddr(device.getAddress());
                            JL_Log.w(TAG, "---- getConnectedSPPDevice()-----------" + getConnectedSPPDevice() + " ,mMappedAddr : " + mappedAddr);
                            BluetoothDevice connectedSpp = getConnectedSPPDevice();
                            if (!BluetoothUtil.deviceEquals(connectedSpp, device)
                                    && !TextUtils.isEmpty(mappedAddr)
                                    && (connectedDevice == null || BluetoothUtil.isBleDevice(connectedDevice))) {
                                if (connectedDevice != null) {
                                    setConnectedDevice(null);
                                }
                                JL_Log.w(TAG, "-checkNeedReConnection- connectSPPDevice .......");
                                setConnectingDevice(device);
                                connectSPPDevice(device);
                            }
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    public void checkBleIsConnected() {
        JL_Log.i(TAG, "-checkBleIsConnected--");
        List<BluetoothDevice> systemConnectedDeviceList;
        // Runs only when nothing is connected. BLE devices the system reports as connected are all
        // queued for a bond reconnect; for classic history devices, their mapped BLE device is
        // queued, but only under BLE priority.
        if (connectedDevice == null) {
            systemConnectedDeviceList = BluetoothUtil.getSystemConnectedBtDeviceList();
            JL_Log.i(TAG, "-checkBleIsConnected-- systemConnectedDeviceList size : " + (systemConnectedDeviceList == null ? 0 : systemConnectedDeviceList.size()));
            if (systemConnectedDeviceList != null && systemConnectedDeviceList.size() > 0) {
                List<BluetoothDevice> needDisconnectList = new ArrayList<>();
                List<BluetoothDevice> checkConnectList = new ArrayList<>();
                for (BluetoothDevice systemDevice : systemConnectedDeviceList) {
                    if (systemDevice == null)  continue;
                    BluetoothDevice historyDevice = BluetoothUtil.findDeviceFromHistoryList(systemDevice);
                    JL_Log.i(TAG, "==checkBleIsConnected== historyDevice : " + (historyDevice == null ? "null" : historyDevice.getName()));
                    if (BluetoothUtil.isBleDevice(systemDevice)) {
                        if (historyDevice != null) {
                            needDisconnectList.add(systemDevice);
                        } else {
                            checkConnectList.add(systemDevice);
                        }
                    } else { //经典蓝牙
                        if (historyDevice != null) {
                            String mappedAddr = deviceAddrManager.getDeviceAddr(historyDevice.getAddress());
                            BluetoothDevice cacheBleDevice = getRemoteDevice(mappedAddr);
                            JL_Log.i(TAG, "==checkBleIsConnected== cache BleDevice : " + BluetoothUtil.printBtDeviceInfo(cacheBleDevice) + " ,isUseBle : " + isUseBleConnect());
                            if (cacheBleDevice != null && BluetoothUtil.isBleDevice(cacheBleDevice) && isUseBleConnect()) {
                                needDisconnectList.add(cacheBleDevice);
                            }
                        }
                    }
                }

                if (needDisconnectList.size() > 0) {
                    for (BluetoothDevice device : needDisconnectList) {
                        reConnectManager.addBoundDeviceTask(device);
                    }
                }
                if (checkConnectList.size() > 0) {
                    for (BluetoothDevice device : checkConnectList) {
                        reConnectManager.addBoundDeviceTask(device);
                    }
                }
                // The bond reconnect is started with false once, after every device has been
                // queued.
                reConnectManager.tryToStartBleBondDeviceRecConnect(false);
            }
        }
    }

    /**
     * Creates the challenge and its expected reply only if none exists yet, so resends within one
     * round repeat the same bytes. Returns 0 on success; a failed SPP write gives 12294, and
     * AuthBtDeviceTask treats any nonzero result as failure.
     */
    @Override
    public int startCertifying(BluetoothDevice device) {
        if (authData == null) {
            authData = getRandomAuthData();
            encryptedAuthData = getEncryptedAuthData(authData);
        }
        JL_Log.w(TAG, "-startCertifying- authData : " + CHexConver.byte2HexStr(authData, authData.length));
        int ret;
        int type = device.getType();
        if (type == BluetoothDevice.DEVICE_TYPE_LE
                || type == BluetoothDevice.DEVICE_TYPE_DUAL) {
            ret = writeDataToBLEDevice(device, BluetoothConstant.UUID_SERVICE, BluetoothConstant.UUID_WRITE, authData);
        } else {
            ret = writeDataToSppDevice(device, authData) ? 0 : 12294;
        }
        JL_Log.w(TAG, "-startCertifying- ret : " + ret);
        return ret;
    }


    /**
     * 设备是否为正在连接、已连接或历史记录中的设备
     */
    public final boolean isTargetDevice(BluetoothDevice device) {
        // Because && binds tighter than ||, this is four alternatives: the connecting device
        // before anything is connected, a match of the connecting device, a match of the connected
        // device outside low-power and mandatory-upgrade modes, or a device found in history.
        return device != null && (connectedDevice == null && BluetoothUtil.deviceEquals(getConnectingDevice(), device)
                || getConnectingDevice() != null && BluetoothUtil.isMatchDevice(getConnectingDevice(), device)
                || connectedDevice != null && BluetoothUtil.isMatchDevice(connectedDevice, device)
                && !deviceStatusManager.isEnterLowPowerMode(connectedDevice) && !deviceStatusManager.isMandatoryUpgrade(connectedDevice)
                || BluetoothUtil.findDeviceFromHistoryList(device) != null);
    }

    /**
     * 判断解除配对的设备是否属于去配对任务，并处理任务
     */
    public final boolean isUnPairTaskDevice(BluetoothDevice device) {
        // Only devices whose bond is actually gone are checked. One device can match several
        // targets; each matching target is cleared or moved forward.
        boolean isTaskDevice = false;
        if (device != null && device.getBondState() == BluetoothDevice.BOND_NONE) {
            if (removeHistoryTask != null) {
                // Either half of a history removal being unpaired runs
                // checkRemoveHistoryDeviceTask again, which unpairs the other half or finishes the
                // removal.
                if (BluetoothUtil.deviceEquals(device, removeHistoryTask.getHistoryDevice())) {
                    checkRemoveHistoryDeviceTask();
                    isTaskDevice = true;
                } else if (BluetoothUtil.deviceEquals(device, removeHistoryTask.getMappedDevice())) {
                    checkRemoveHistoryDeviceTask();
                    isTaskDevice = true;
                }
            }
            if (BluetoothUtil.deviceEquals(device, unPairBleDevice)) {
                JL_Log.i(TAG, "-onBondStatus- mUnPairBleDevice un-pair ok.");
                unPairBleDevice = null;
                isTaskDevice = true;
            }
            if (BluetoothUtil.deviceEquals(device, unPairEdrDevice)) {
                JL_Log.i(TAG, "-onBondStatus- mUnPairEdrDevice un-pair ok.");
                unPairEdrDevice = null;
                isTaskDevice = true;
            }
        }
        return isTaskDevice;
    }

    @Override
    public void onError(BaseError error) {
        super.onError(error);
        if (error != null) {
            int subCode = error.getSubCode();
            // Subcodes 4102 and 12291 are handled only when the message equals the address of a
            // device in a pending unpair or history removal.
            if (subCode == 4102 || subCode == 12291) {
                String message = error.getMessage();
                if (!TextUtils.isEmpty(message)) {
                    if (removeHistoryTask != null) {
                        BluetoothDevice historyDevice = removeHistoryTask.getHistoryDevice();
                        BluetoothDevice mappedDevice = removeHistoryTask.getMappedDevice();
                        if (historyDevice != null && message.equals(historyDevice.getAddress())
                                || mappedDevice != null && message.equals(mappedDevice.getAddress())) {
                            // For 4102 the history record is deleted anyway and success is
                            // reported, and a connected matching device is disconnected. For the
                            // other subcode, the callback gets the error with a replaced message.
                            // In both cases the task ends.
                            if (subCode == 4102) {
                                HistoryBluetoothDevice historyBluetoothDevice = removeHistoryTask.getHistoryBluetoothDevice();
                                if (historyBluetoothDevice != null) {
                                    List<HistoryBluetoothDevice> list = new ArrayList<>();
                                    list.add(historyBluetoothDevice);
                                    removeHistoryRecord(list);
                                }
                                JL_Log.i(TAG, "-onError- Un-Pair Bluetooth Device failed. But the record is still deleted.");
                                IActionCallback<HistoryBluetoothDevice> callback = removeHistoryTask.getCallback();
                                if (callback != null) {
                                    callback.onSuccess(historyBluetoothDevice);
                                }
                                if (BluetoothUtil.deviceEquals(historyDevice, connectedDevice)
                                        || BluetoothUtil.deviceEquals(mappedDevice, connectedDevice)) {
                                    notifyDisconnected(connectedDevice);
                                }
                            } else {
                                IActionCallback<HistoryBluetoothDevice> callback = removeHistoryTask.getCallback();
                                if (callback != null) {
                                    error.setMessage("pairing callback timeout.");
                                    callback.onError(error);
                                }
                            }
                            removeHistoryTask = null;
                        }
                    }
                    if (unPairBleDevice != null && message.equals(unPairBleDevice.getAddress())) {
                        JL_Log.i(TAG, "-onError- mUnPairBleDevice un-pair failed.");
                        unPairBleDevice = null;
                    }
                    if (unPairEdrDevice != null && message.equals(unPairEdrDevice.getAddress())) {
                        JL_Log.i(TAG, "-onError- mUnPairEdrDevice un-pair failed.");
                        unPairEdrDevice = null;
                    }
                }
            }
        }
    }

    @Override
    public void connectEdrDevice(BluetoothDevice device) {
        // Scanning is stopped before other classic devices are disconnected and the target is
        // connected.
        if (isScanning()) {
            JL_Log.w(TAG, "-stopBLEScan- stopBLEScan: ");
            stopBLEScan();
            stopDeviceScan();
        }
        startConnectEdrDevice(device);
    }

    public final void startConnectEdrDevice(BluetoothDevice connectDevice) {
        // The target is stored even when null. Every other classic device the system reports as
        // connected is queued to be disconnected before the target's cached classic device is
        // connected.
        List<BluetoothDevice> systemConnectedDeviceList = BluetoothUtil.getSystemConnectedBtDeviceList();
        this.mNeedConnectEdr = connectDevice;
        if (connectDevice != null && systemConnectedDeviceList != null) {
            JL_Log.i(TAG, "-startConnectEdrDevice- connectDevice : " + systemConnectedDeviceList.size());
            edrDeviceList = new ArrayList<>();
            for (BluetoothDevice device : systemConnectedDeviceList) {
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    JL_Log.i(TAG, "-startConnectEdrDevice- connectDevice : " + device.getName());
                    if (!BluetoothUtil.deviceEquals(connectDevice, device)) {
                        edrDeviceList.add(device);
                    }
                }
            }
        }
        tryToDisconnectEdr();
    }

    public final void tryToDisconnectEdr() {
        JL_Log.i(TAG, "-tryToDisconnectEdr- >>>>>");
        // Takes the next queued device. If the disconnect call fails, or neither profile is still
        // at status 2, it moves on at once by recursion; otherwise it waits for an HFP or A2DP
        // status 0 to call back in.
        edrDeviceToDisconnect = null;
        if (edrDeviceList.size() > 0) {
            edrDeviceToDisconnect = edrDeviceList.remove(0);
            BluetoothDevice temp = edrDeviceToDisconnect;
            boolean ret = disconnectByProfiles(temp);
            if (!ret) {
                tryToDisconnectEdr();
            } else if ((isConnectedByA2dp(temp) != 2)
                    && (isConnectedByHfp(temp) != 2)) {
                tryToDisconnectEdr();
            }
        }
        // Once the queue is empty, the target's cached classic device is connected.
        if (edrDeviceList.size() == 0
                && (mNeedConnectEdr != null)) {
            connectCacheEdrDevice(mNeedConnectEdr);
        }
    }

    /**
     * 连接设备对应的缓存经典蓝牙设备
     */
    public final void connectCacheEdrDevice(BluetoothDevice device) {
        if (device != null) {
            // The device's cached classic partner must exist and must not be BLE; otherwise error
            // 2/8196 is raised. A null device raises 2/8198.
            BluetoothDevice edrDevice = getCacheEdrDevice(device);
            if (edrDevice != null && !BluetoothUtil.isBleDevice(edrDevice)) {
                int profileStatus = isConnectedByProfile(edrDevice);
                JL_Log.w(TAG, "-connectEdrDevice- isConnectedByProfile ret : " + profileStatus);
                // Profile status 2 counts as already connected and is reported through the classic
                // callback. Any status other than 0 or 2 is only logged.
                if (profileStatus != 0) {
                    if (profileStatus != 2) {
                        JL_Log.i(TAG, "-connectEdrDevice- this case not handler.");
                    } else {
                        onClassicBluetoothStatusCallBack(edrDevice, 2);
                    }
                } else {
                    // An unpaired device is paired first, and the connection goes on from
                    // onDeviceUuidsDiscovery. If pairing cannot start, status 0 is reported
                    // through the classic callback.
                    boolean paired = isPaired(edrDevice);
                    JL_Log.i(TAG, "-connectEdrDevice- isPaired  : " + paired);
                    if (!paired) {
                        isRequestUuid = tryToPair(edrDevice);
                        JL_Log.i(TAG, "-connectEdrDevice- createBound  : " + isRequestUuid);
                        if (!isRequestUuid) {
                            uuidRequestDevice = null;
                            onClassicBluetoothStatusCallBack(edrDevice, 0);
                        } else {
                            uuidRequestDevice = edrDevice;
                        }
                    } else if (edrDevice.getUuids() == null) {
                        JL_Log.i(TAG, "-connectEdrDevice- uuid is null.");
                        isRequestUuid = true;
                        uuidRequestDevice = edrDevice;
                        edrDevice.fetchUuidsWithSdp();
                    } else {
                        // The profile connection is started at once. If the cached UUIDs show
                        // neither HFP nor A2DP, an SDP query is also started, so
                        // onDeviceUuidsDiscovery can try again.
                        isRequestUuid = false;
                        if (!connectByProfiles(edrDevice)) {
                            JL_Log.i(TAG, "-connectEdrDevice- connectByProfiles is failed.");
                            startClassicBluetoothTimeoutTask(edrDevice);
                        }
                        if (!deviceHasHfp(edrDevice) && !deviceHasA2dp(edrDevice)) {
                            isRequestUuid = true;
                            uuidRequestDevice = edrDevice;
                            edrDevice.fetchUuidsWithSdp();
                        }
                    }
                }
            } else {
                JL_Log.e(TAG, "-connectEdrDevice- no cache classic bluetooth");
                onError(new BaseError(2, 8196, ErrorCode.code2Msg(2, 8196)));
            }
        } else {
            JL_Log.e(TAG, "-connectEdrDevice- device is null");
            onError(new BaseError(2, 8198, ErrorCode.code2Msg(2, 8198)));
        }
    }

    public final void onClassicBluetoothStatusCallBack(BluetoothDevice device, int status) {
        if (device == null) {
            JL_Log.w(TAG, "-onClassicBluetoothStatusCallBack- breDevice is null ....");
            return;
        }
        JL_Log.i(TAG, "-onClassicBluetoothStatusCallBack- device : " + device.getName() + ", status : " + status);
        // The status goes through onHfpStatus and onA2dpStatus for each profile the device
        // supports. A device with neither fails the connecting device, else the connected one,
        // else itself, with 1/4104.
        if (deviceHasHfp(device)) {
            onHfpStatus(device, status);
        }
        if (deviceHasA2dp(device)) {
            onA2dpStatus(device, status);
        }
        if (!deviceHasA2dp(device) && !deviceHasHfp(device)) {
            if (isConnecting()) {
                device = getConnectingDevice();
            } else if (connectedDevice != null) {
                device = connectedDevice;
            }
            callbackConnectFailedAndReason(device, new BaseError(1, 4104, "Connect edr failed."));
        }
    }

    public final boolean isOptionEnterLowPowerMode() {
        BluetoothOption option = this.mBluetoothOption;
        return option != null && option.isEnterLowPowerMode();
    }

    /**
     * Priority 0 means BLE carries the link; any other value means SPP.
     */
    public final boolean isUseBleConnect() {
        return mBluetoothOption.getPriority() == 0;
    }

    /**
     * Clears the update-wait and update-mode flags, which lets recoveryBluetoothPriority restore a
     * saved priority.
     */
    public final void resetUpdateFlags() {
        if (reConnectManager.isWaitingForUpdate()) {
            reConnectManager.setWaitingForUpdate(false);
        }
        if (reConnectManager.isEnterUpdateMode()) {
            reConnectManager.setEnterUpdateMode(false);
        }
    }

    public final void setConnectedDevice(BluetoothDevice device) {
        connectedDevice = device;
    }

    // Static forms called by the BluetoothOperationImpl$5 and $7 callback classes.
    public static void setConnectedDevice(BluetoothOperationImpl impl, BluetoothDevice device) {
        impl.setConnectedDevice(device);
    }

    public static DeviceReConnectManager getReConnectManager(BluetoothOperationImpl impl) {
        return impl.reConnectManager;
    }

    /**
     * Writes the connecting device directly, the same as setConnectingDevice.
     */
    public static void assignConnectingDevice(BluetoothOperationImpl impl, BluetoothDevice device) {
        impl.mConnectingDevice = device;
    }

    public static boolean isUseBleOf(BluetoothOperationImpl impl) {
        return impl.isUseBleConnect();
    }

    public static void notifyConnectionStatusOf(BluetoothOperationImpl impl, BluetoothDevice device, int status) {
        impl.notifyConnectionStatus(device, status);
    }

    public static void callbackConnectFailedOf(BluetoothOperationImpl impl, BluetoothDevice device, BaseError error) {
        impl.callbackConnectFailedAndReason(device, error);
    }

    public static void sendCommunicationWayOf(BluetoothOperationImpl impl, BluetoothDevice device, String edrAddr, boolean isChangeSpp) {
        impl.notifyCommunicationWay(device, edrAddr, isChangeSpp);
    }

    public final void setConnectingDevice(BluetoothDevice device) {
        this.mConnectingDevice = device;
    }

    public final void notifyDisconnected(BluetoothDevice device) {
        // Drops both the data link and the classic profiles of the device. Null is ignored.
        if (device != null) {
            disconnectBtDevice(device);
            disconnectByProfiles(device);
        }
    }

    public final void handlerSppConnected(BluetoothDevice device) {
        if (device == null) {
            JL_Log.e(TAG, "-handlerSppConnected- device is null.");
            return;
        }
        JL_Log.i(TAG, "-handlerSppConnected- device : " + BluetoothUtil.printBtDeviceInfo(device));
        setConnectedDevice(device);
        // Target info already stored for this device is reused without asking again. A device in
        // mandatory upgrade is reported connected without any profile handling.
        DeviceStatus deviceStatus = deviceStatusManager.getDeviceStatus(device);
        if (deviceStatus != null && deviceStatus.getTargetInfo() != null) {
            if (deviceStatusManager.isMandatoryUpgrade(device)) {
                notifyConnectionStatus(device, 1);
            } else {
                TargetInfoResponse targetInfo = deviceStatus.getTargetInfo();
                JL_Log.i(TAG, "-handlerSppConnected- =handlerDeviceTargetInfo= " + targetInfo);
                handlerDeviceTargetInfo(device, targetInfo);
            }
        } else {
            getDeviceInfoWithConnection(device);
        }
    }

    public final void getDeviceInfoWithConnection(final BluetoothDevice device) {
        // Asks for target info with an 8000 ms timeout. A non-zero status, a missing response or a
        // send error fails the connection with 3/12292 or 3/12290.
        bluetoothManager.sendCommandAsync(new GetTargetInfoCmd(new GetTargetInfoParam(-1)), 8000, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase command) {
                TargetInfoResponse response = ((GetTargetInfoCmd) command).getResponse();
                JL_Log.w(TAG, "-getDeviceInfoWithConnection- targetInfo : " + response);
                if (command.getStatus() == 0 && response != null) {
                    deviceStatusManager.updateDeviceTargetInfo(device, response);
                    // Mandatory upgrade flag 1 raises the maximum communication MTU to 516. A BLE
                    // device under BLE priority, or any classic device, is then reported
                    // connected, while a BLE device under SPP priority switches to SPP.
                    if (response.getMandatoryUpgradeFlag() == 1) {
                        JL_Log.w(TAG, "->>>> GetTargetInfoCmd >>>> Priority : " + mBluetoothOption.getPriority());
                        ParseHelper.setMaxCommunicationMtu(516);
                        if (isUseBleConnect() && BluetoothUtil.isBleDevice(device)) {
                            notifyConnectionStatus(device, 1);
                        } else if (BluetoothUtil.isBleDevice(device)) {
                            bleChangeSpp(device, response);
                        } else {
                            notifyConnectionStatus(device, 1);
                        }
                    } else {
                        // A normal device clears any update state and restores the saved priority
                        // before its target info is handled.
                        resetUpdateFlags();
                        recoveryBluetoothPriority();
                        handlerDeviceTargetInfo(device, response);
                    }
                } else {
                    JL_Log.w(TAG, "-getDeviceInfoWithConnection- response error  " + response);
                    callbackConnectFailedAndReason(device, new BaseError(3, 12292, "response is error."));
                }
            }

            @Override
            public void onErrCode(BaseError error) {
                JL_Log.i(TAG, "-getDeviceInfoWithConnection- =onErrCode= error : " + error);
                callbackConnectFailedAndReason(device, new BaseError(3, 12290, "send cmd failed."));
            }
        });
    }

    public final void disconnectClassicBluetoothDeviceAndReconnect(final BluetoothDevice device) {
        JL_Log.i(TAG, "------disconnectClassicBluetoothDeviceAndReconnect-------------  : " + BluetoothUtil.printBtDeviceInfo(device));
        DisconnectClassicBluetoothCmd cmd = new DisconnectClassicBluetoothCmd();
        // Asks the device to drop its classic link within 2000 ms. On status 0 the cached classic
        // device is connected again through the EDR chain; a failure fails the connection.
        bluetoothManager.sendCommandAsync(cmd, 2000, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase command) {
                if (command.getStatus() == 0) {
                    startConnectByBreProfiles(getCacheEdrDevice(device));
                } else {
                    callbackConnectFailedAndReason(device, new BaseError(3, 12292, "response is error."));
                }
            }

            @Override
            public void onErrCode(BaseError error) {
                callbackConnectFailedAndReason(device, new BaseError(3, 12290, "send cmd failed."));
            }
        });
    }

    public final void notifyCommunicationWay(final BluetoothDevice device, final String edrAddr, final boolean isChangeSpp) {
        // Sends the current priority to the device. With isChangeSpp true, a status 0 reply opens
        // SPP to edrAddr and a failure fails the connection; with false, the reply and errors are
        // only logged.
        if (device != null && !TextUtils.isEmpty(edrAddr)) {
            NotifyCommunicationWayParam param = new NotifyCommunicationWayParam(mBluetoothOption.getPriority());
            NotifyCommunicationWayCmd cmd = new NotifyCommunicationWayCmd(param);
            bluetoothManager.sendCommandAsync(cmd, 2000, new CommandCallback() {
                @Override
                public void onCommandResponse(CommandBase command) {
                    JL_Log.i(TAG, "-notifyCommunicationWay- status : " + command.getStatus() + ", isChangeSpp : " + isChangeSpp);
                    if (!isChangeSpp) {
                        return;
                    }
                    if (command.getStatus() == 0) {
                        BluetoothDevice edrDevice = getRemoteDevice(edrAddr);
                        if (edrDevice != null) {
                            connectSPPDevice(edrDevice);
                        }
                    } else {
                        callbackConnectFailedAndReason(device, new BaseError(3, 12292, "response is error."));
                    }
                }

                @Override
                public void onErrCode(BaseError error) {
                    JL_Log.w(TAG, "-notifyCommunicationWay- onErrCode : " + error);
                    if (isChangeSpp) {
                        callbackConnectFailedAndReason(device, new BaseError(3, 12290, "send cmd failed."));
                    }
                }
            });
        }
    }

    public final void handlerDeviceTargetInfo(BluetoothDevice device, TargetInfoResponse targetInfo) {
        if (device != null && targetInfo != null) {
            JL_Log.i(TAG, "-handlerDeviceTargetInfo- targetInfo : " + targetInfo);
            String edrAddr = targetInfo.getEdrAddr();
            // The single | evaluates both sides. The device counts as low power when its current
            // function is 22 or when the option asks for low-power mode.
            boolean isEnterLowPower = targetInfo.getCurFunction() == 22 | isOptionEnterLowPowerMode();
            deviceStatusManager.updateDeviceIsEnterLowPowerMode(device, isEnterLowPower);
            String bleAddr;
            String mappedAddr;
            // For a classic device, the BLE address comes from target info and is compared with
            // the cached mapping. For a BLE device the mapping is left empty, so the mismatch
            // check below is skipped.
            if (!BluetoothUtil.isBleDevice(device)) {
                bleAddr = targetInfo.getBleAddr();
                mappedAddr = deviceAddrManager.getDeviceAddr(device.getAddress());
            } else {
                bleAddr = device.getAddress();
                mappedAddr = "";
            }
            // The classic device now reports a different BLE address than the cached one. The old
            // BLE device is unpaired, the stale mapping is removed, and this device is
            // disconnected on purpose, so its disconnect is kept from listeners.
            if (!TextUtils.isEmpty(mappedAddr) && !TextUtils.isEmpty(bleAddr) && !bleAddr.equals(mappedAddr)) {
                BluetoothDevice oldBleDevice = getRemoteDevice(mappedAddr);
                if (oldBleDevice != null && isPaired(oldBleDevice) && tryToUnPair(oldBleDevice)) {
                    unPairBleDevice = oldBleDevice;
                }
                if (mappedAddr.equals(deviceAddrManager.getCacheBleDeviceAddr())) {
                    deviceAddrManager.removeCacheBluetoothDeviceAddr();
                } else {
                    deviceAddrManager.removeDeviceAddr(edrAddr);
                }
                JL_Log.i(TAG, "-handlerDeviceTargetInfo- disconnectSPPDevice.");
                pendingDisconnectDevice = device;
                disconnectBtDevice(device);
                return;
            }
            // An empty or malformed edrAddr from target info leaves edrDevice null.
            BluetoothDevice edrDevice = getRemoteDevice(edrAddr);
            // Result 2 from storing the address pair unpairs the classic device and any BLE
            // address it replaced, so the old bonds do not linger.
            DeviceAddrManager.SaveAddrResult saveResult = deviceAddrManager.putDeviceAddr(bleAddr, edrAddr);
            if (saveResult != null && saveResult.getResult() == 2) {
                JL_Log.i(TAG, "-handlerDeviceTargetInfo- because device ble addr is changed, so unPair device...");
                if (edrDevice != null && isPaired(edrDevice) && tryToUnPair(edrDevice)) {
                    unPairEdrDevice = edrDevice;
                }
                String replaceBleAddr = saveResult.getReplaceBleAddr();
                if (!TextUtils.isEmpty(replaceBleAddr)) {
                    BluetoothDevice replaceBleDevice = getRemoteDevice(replaceBleAddr);
                    if (replaceBleDevice != null && isPaired(replaceBleDevice) && tryToUnPair(replaceBleDevice)) {
                        unPairBleDevice = replaceBleDevice;
                    }
                }
            }
            // Profile bit 0x80 under BLE priority saves the priority and switches to SPP. For the
            // rest of this call isUseBleConnect() is therefore false, and
            // recoveryBluetoothPriority restores the saved value after a disconnect.
            if ((targetInfo.getEdrProfile() & 0x80) > 0 && isUseBleConnect()) {
                deviceAddrManager.setCacheBluetoothPriority(mBluetoothOption.getPriority());
                mBluetoothOption.setPriority(1);
            }
            // Edr status 1, BLE device: profile result 2 sends the communication way and, under
            // BLE priority, reports connected. Result 0 disconnects and reconnects the classic
            // side. Any other result reports status 2.
            if (targetInfo.getEdrStatus() == 1) {
                if (BluetoothUtil.isBleDevice(device)) {
                    int profileStatus = isConnectedByProfile(edrDevice);
                    JL_Log.i(TAG, "-handlerDeviceTargetInfo- =isConnectedByProfile=  result : " + profileStatus
                            + "\n device : " + BluetoothUtil.printBtDeviceInfo(device));
                    if (profileStatus != 0) {
                        if (profileStatus != 2) {
                            notifyConnectionStatus(device, 2);
                            JL_Log.i(TAG, "-handlerDeviceTargetInfo- this case don't handler.");
                        } else {
                            notifyCommunicationWay(device, edrAddr, false);
                            if (isUseBleConnect() && BluetoothUtil.isBleDevice(device)) {
                                notifyConnectionStatus(device, 1);
                            }
                        }
                    } else {
                        JL_Log.i(TAG, "-handlerDeviceTargetInfo- disconnectClassicBluetoothDeviceAndReconnect.");
                        if (isUseBleConnect()) {
                            notifyCommunicationWay(device, edrAddr, false);
                        }
                        disconnectClassicBluetoothDeviceAndReconnect(device);
                    }
                } else if (!isUseBleConnect()) {
                    if (isEnterLowPower) {
                        notifyConnectionStatus(device, 1);
                    } else {
                        int profileStatus = isConnectedByProfile(device);
                        JL_Log.i(TAG, "-handlerDeviceTargetInfo- connect classic device ret : " + profileStatus);
                        if (profileStatus != 0) {
                            if (profileStatus != 2) {
                                JL_Log.i(TAG, "-checkNeedConnectClassicBluetooth- this case don't handler.");
                                notifyConnectionStatus(device, 2);
                            } else {
                                notifyConnectionStatus(device, 1);
                            }
                        } else {
                            startConnectByBreProfiles(device);
                        }
                    }
                }
            } else if (isEnterLowPower) {
                if (isUseBleConnect() && BluetoothUtil.isBleDevice(device)) {
                    notifyConnectionStatus(device, 1);
                } else if (BluetoothUtil.isBleDevice(device)) {
                    wakeupClassicBluetooth(device, targetInfo);
                } else {
                    notifyConnectionStatus(device, 1);
                }
            } else if (BluetoothUtil.isBleDevice(device)) {
                notifyCommunicationWay(device, edrAddr, false);
                if (isUseBleConnect()) {
                    if (edrDevice != null) {
                        startConnectByBreProfiles(edrDevice);
                    } else {
                        callbackConnectFailedAndReason(device, new BaseError(4104, "br/edr device is null."));
                    }
                }
            } else {
                startConnectByBreProfiles(device);
            }
        }
    }

    public final void bleChangeSpp(BluetoothDevice device, TargetInfoResponse targetInfo) {
        // The address pair, low-power state (current function 22 only) and target info are stored
        // for the BLE device. The communication-way reply then opens SPP. A null target info fails
        // with 3/12292.
        if (targetInfo != null) {
            String edrAddr = targetInfo.getEdrAddr();
            deviceAddrManager.putDeviceAddr(device.getAddress(), edrAddr);
            boolean isEnterLowPower = targetInfo.getCurFunction() == 22;
            deviceStatusManager.updateDeviceIsEnterLowPowerMode(device, isEnterLowPower);
            deviceStatusManager.updateDeviceTargetInfo(device, targetInfo);
            JL_Log.i(TAG, "-bleChangeSpp- isEnterLowPower : " + isEnterLowPower);
            notifyCommunicationWay(device, edrAddr, true);
        } else {
            JL_Log.w(TAG, "bleChangeSpp ->>>> spp response error.");
            callbackConnectFailedAndReason(device, new BaseError(3, 12292, "response is error."));
        }
    }

    public final void wakeupClassicBluetooth(final BluetoothDevice device, final TargetInfoResponse targetInfo) {
        if (device != null && targetInfo != null) {
            // Sends the wake-up command with a 2000 ms timeout. On status 0 under SPP priority,
            // the communication way is sent; under BLE priority nothing more is done.
            NotifyClassicBluetoothWakeUpCmd cmd = new NotifyClassicBluetoothWakeUpCmd();
            bluetoothManager.sendCommandAsync(cmd, 2000, new CommandCallback() {
                @Override
                public void onCommandResponse(CommandBase command) {
                    JL_Log.i(TAG, "-wakeupClassicBluetooth- status : " + command.getStatus() + ", isUseBle : " + isUseBleConnect());
                    if (command.getStatus() == 0) {
                        if (!isUseBleConnect()) {
                            notifyCommunicationWay(device, targetInfo.getEdrAddr(), false);
                        }
                    } else {
                        JL_Log.i(TAG, "-wakeupClassicBluetooth- response failed. status : " + command.getStatus());
                        callbackConnectFailedAndReason(device, new BaseError(3, 12292, "response is error."));
                    }
                }

                @Override
                public void onErrCode(BaseError error) {
                    JL_Log.w(TAG, "-wakeupClassicBluetooth- onErrCode >>>>> " + error);
                    callbackConnectFailedAndReason(device, new BaseError(3, 12290, "send cmd failed."));
                }
            });
        }
    }

    @Override
    public void startConnectByBreProfiles(BluetoothDevice device) {
        JL_Log.w(TAG, "-startConnectByBreProfiles- edrDevice : " + (device == null ? "null" : device.getName()));
        // Goes through startConnectEdrDevice, so other connected classic devices are dropped
        // before this one is connected.
        startConnectEdrDevice(device);
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    @Override
    public boolean isConnecting() {
        // Counts as connecting if an explicit connecting device is set or the BLE or SPP layer
        // reports an attempt in progress.
        return mConnectingDevice != null || isBleConnecting() || isSppConnecting();
    }

    @Override
    public boolean fastConnect() {
        // With a device connected, returns true. Outside mandatory upgrade and low-power mode,
        // connected classic profiles are reported as status 4; otherwise the cached classic device
        // is connected.
        if (connectedDevice != null) {
            DeviceStatus deviceStatus = deviceStatusManager.getDeviceStatus(connectedDevice);
            JL_Log.i(TAG, "---fastConnect--- ConnectedDevice : " + BluetoothUtil.printBtDeviceInfo(connectedDevice) + " , deviceStatus : " + deviceStatus);
            if (!deviceStatusManager.isMandatoryUpgrade(connectedDevice)
                    && !deviceStatusManager.isEnterLowPowerMode(connectedDevice)) {
                BluetoothDevice edrDevice = getCacheEdrDevice(connectedDevice);
                if (edrDevice != null && isConnectedByProfile(edrDevice) == 2) {
                    notifyConnectionStatus(connectedDevice, 4);
                } else {
                    JL_Log.i(TAG, "---fastConnect--- startConnectByBreProfiles : " + BluetoothUtil.printBtDeviceInfo(edrDevice));
                    startConnectByBreProfiles(edrDevice);
                }
            }
            return true;
        }
        // With nothing connected, a cached BLE address starts the reconnect manager's fast
        // connect. Without one, false is returned.
        String cacheDeviceAddr = deviceAddrManager.getCacheBleDeviceAddr();
        JL_Log.i(TAG, "---fastConnect--- cacheDeviceAddr : " + cacheDeviceAddr);
        if (!TextUtils.isEmpty(cacheDeviceAddr)) {
            reConnectManager.fastConnectTask();
            return true;
        }
        return false;
    }

    @Override
    public void synchronizationBtDeviceStatus() {
        JL_Log.i(TAG, "-synchronizationBtDeviceStatus--");
        // With a device connected, classic profiles that dropped are reconnected, unless mandatory
        // upgrade or low-power mode applies.
        if (connectedDevice != null) {
            DeviceStatus deviceStatus = deviceStatusManager.getDeviceStatus(connectedDevice);
            JL_Log.i(TAG, "-synchronizationBtDeviceStatus-- mConnectedDevice :" + BluetoothUtil.printBtDeviceInfo(connectedDevice) + " ,deviceStatus : " + deviceStatus);
            if (!deviceStatusManager.isMandatoryUpgrade(connectedDevice)
                    && !deviceStatusManager.isEnterLowPowerMode(connectedDevice)) {
                BluetoothDevice edrDevice = getCacheEdrDevice(connectedDevice);
                int isConnectEdr = isConnectedByProfile(edrDevice);
                JL_Log.i(TAG, "-synchronizationBtDeviceStatus-- mEdrDevice : " + edrDevice + ", isConnectedByProfile : " + isConnectEdr);
                if ((edrDevice != null && !BluetoothUtil.isBleDevice(edrDevice)) && (isConnectEdr == 0)) {
                    JL_Log.i(TAG, "-synchronizationBtDeviceStatus-- startConnectByBreProfiles ");
                    startConnectByBreProfiles(edrDevice);
                }
            }
        } else {
            // With nothing connected or connecting, system-connected devices are queued for
            // reconnect first. fastConnect runs only if no reconnect is then needed.
            boolean isConnecting = isConnecting();
            JL_Log.i(TAG, "-synchronizationBtDeviceStatus-- isConnecting : " + isConnecting);
            if (!isConnecting) {
                checkBleIsConnected();
                JL_Log.i(TAG, "-synchronizationBtDeviceStatus-- isNeedReconnect : " + reConnectManager.isNeedReconnect());
                if (!reConnectManager.isNeedReconnect()) {
                    fastConnect();
                }
            }
        }
    }

    /**
     * 去除设备记录
     *
     * @param callback 可以不需要
     */
    @Override
    public void removeHistoryDevice(HistoryBluetoothDevice historyDevice, IActionCallback<HistoryBluetoothDevice> callback) {
        // The record must be in history, and both its address and its mapped address must be
        // known; otherwise the callback gets 1/4113.
        if (historyDevice != null) {
            List<HistoryBluetoothDevice> list = deviceAddrManager.getCacheBleDeviceList();
            if (deviceAddrManager.isContains(list, historyDevice.getAddress()) >= 0) {
                String historyDeviceAddress = historyDevice.getAddress();
                String mappedAddr = deviceAddrManager.getDeviceAddr(historyDeviceAddress);
                if (!TextUtils.isEmpty(historyDeviceAddress) && !TextUtils.isEmpty(mappedAddr)) {
                    BluetoothDevice de = getRemoteDevice(historyDeviceAddress);
                    BluetoothDevice md = getRemoteDevice(mappedAddr);
                    // If either half of the pair is the connected device, it is disconnected
                    // before unpairing begins.
                    if (BluetoothUtil.deviceEquals(de, connectedDevice) || BluetoothUtil.deviceEquals(md, connectedDevice)) {
                        notifyDisconnected(connectedDevice);
                    }
                    //开启去除历史记录操作任务.
                    this.removeHistoryTask = new RemoveHistoryDeviceTask(historyDevice, de, md, callback);
                    JL_Log.i(TAG, "-removeHistoryDevice- mRemoveHistoryDeviceTask : " + removeHistoryTask.toString());
                    checkRemoveHistoryDeviceTask();
                    return;
                }
            }
        }
        removeHistoryTask = null;
        if (callback != null) {
            callback.onError(new BaseError(1, 4113, "removeHistoryDevice failed."));
        }
    }

    public final void checkRemoveHistoryDeviceTask() {
        if (removeHistoryTask != null) {
            HistoryBluetoothDevice historyBluetoothDevice = removeHistoryTask.getHistoryBluetoothDevice();
            BluetoothDevice historyDevice = removeHistoryTask.getHistoryDevice();
            BluetoothDevice mappedDevice = removeHistoryTask.getMappedDevice();
            IActionCallback<HistoryBluetoothDevice> callback = removeHistoryTask.getCallback();
            // The halves are swapped so that the BLE device is handled first, when historyDevice
            // is classic.
            if (historyDevice != null && !BluetoothUtil.isBleDevice(historyDevice)) {
                //优先判断低功耗设备
                BluetoothDevice tmp = mappedDevice;
                mappedDevice = historyDevice;
                historyDevice = tmp;
            }
            // Unpairs one paired half per call; its BOND_NONE event calls this method again
            // through isUnPairTaskDevice. Example: both paired → BLE unpaired → recheck → classic
            // unpaired → recheck → neither paired, so the record is removed and onSuccess is
            // called.
            boolean isPairFirstDevice = isPaired(historyDevice);
            JL_Log.i(TAG, "-checkRemoveHistoryDeviceTask- isPairFirstDevice : " + isPairFirstDevice);
            if (!isPairFirstDevice) {
                boolean isPairSecondDevice = isPaired(mappedDevice);
                JL_Log.i(TAG, "-checkRemoveHistoryDeviceTask- isPairSecondDevice : " + isPairSecondDevice);
                if (!isPairSecondDevice) {
                    List<HistoryBluetoothDevice> list = new ArrayList<>();
                    list.add(historyBluetoothDevice);
                    removeHistoryRecord(list);
                    removeHistoryTask = null;
                    if (callback != null) {
                        callback.onSuccess(historyBluetoothDevice);
                    }
                } else {
                    // If the unpair call cannot start, the task ends with 1/4113.
                    boolean isAddUnPairSecondDevice = tryToUnPair(mappedDevice);
                    JL_Log.i(TAG, "-checkRemoveHistoryDeviceTask- isAddUnPairSecondDevice : " + isAddUnPairSecondDevice);
                    if (!isAddUnPairSecondDevice) {
                        removeHistoryTask = null;
                        if (callback != null) {
                            callback.onError(new BaseError(1, 4113, "removeHistoryDevice failed."));
                        }
                    }
                }
            } else {
                boolean isAddUnPairFirstDevice = tryToUnPair(historyDevice);
                JL_Log.i(TAG, "-checkRemoveHistoryDeviceTask- isAddUnPairFirstDevice : " + isAddUnPairFirstDevice);
                if (!isAddUnPairFirstDevice) {
                    removeHistoryTask = null;
                    if (callback != null) {
                        callback.onError(new BaseError(1, 4113, "removeHistoryDevice failed."));
                    }
                }
            }
        }
    }

    @Override
    public void syncHistoryBtDeviceRecord() {
        // Does nothing with the adapter off, or when either the bonded list or the history list is
        // missing.
        if (!isBluetoothEnabled()) {
            JL_Log.i(TAG, "-syncHistoryBtDeviceRecord- bluetooth close.");
            return;
        }
        List<BluetoothDevice> systemBondDeviceList = getPairedDevices();
        List<HistoryBluetoothDevice> historyBluetoothDeviceList = deviceAddrManager.getCacheBleDeviceList();
        JL_Log.i(TAG, "-syncHistoryBtDeviceRecord- bound list size : " + (systemBondDeviceList == null ? 0 : systemBondDeviceList.size())
                + ",history list size : " + (historyBluetoothDeviceList != null ? historyBluetoothDeviceList.size() : 0));
        if (systemBondDeviceList == null || historyBluetoothDeviceList == null) {
            return;
        }
        List<HistoryBluetoothDevice> mRemoveDeviceList = new ArrayList<>();
        String btAddr;
        for (HistoryBluetoothDevice historyBluetoothDevice : historyBluetoothDeviceList) {
            if (historyBluetoothDevice == null) continue;
            btAddr = historyBluetoothDevice.getAddress();
            String mMappedAddr = deviceAddrManager.getDeviceAddr(btAddr);
            HistoryBluetoothDevice mDeleteDevice = historyBluetoothDevice;
            JL_Log.i(TAG, "-syncHistoryBtDeviceRecord- historyBluetoothDevice : " + historyBluetoothDevice + " ,mMappedAddr ： " + mMappedAddr);
            // A record is kept when its own address or its mapped address is still bonded; all
            // other records are removed in one pass.
            for (BluetoothDevice bondDevice : systemBondDeviceList) {
                if (bondDevice == null) continue;
                JL_Log.i(TAG, "-syncHistoryBtDeviceRecord- bondDevice : " + bondDevice);
                btAddr = bondDevice.getAddress();
                if (btAddr.equals(historyBluetoothDevice.getAddress())
                        || btAddr.equals(mMappedAddr)) {//地址或映射地址仍已配对，保留记录
                    mDeleteDevice = null;
                    break;
                }
            }
            if (mDeleteDevice != null) {
                JL_Log.i(TAG, "-syncHistoryBtDeviceRecord- mDeleteDevice : " + mDeleteDevice);
                mRemoveDeviceList.add(mDeleteDevice);
            }
        }
        removeHistoryRecord(mRemoveDeviceList);
    }


    @Override
    public void finalize() throws Throwable {
        // Stops log-file saving and scanning. Every pending callback and message on the handler
        // from CommonUtil.getMainHandler() is removed, not only the ones this object posted.
        JL_Log.setIsSaveLogFile(false);
        if (isScanning()) {
            JL_Log.w(TAG, "-finalize- stopBLEScan: ");
            stopBLEScan();
            stopDeviceScan();
        }
        CommonUtil.getMainHandler().removeCallbacksAndMessages(null);
        super.finalize();
    }

    public final void callbackConnectFailedAndReason(BluetoothDevice device, BaseError error) {
        JL_Log.i(TAG, "-callbackConnectFailedAndReason- device ：" + BluetoothUtil.printBtDeviceInfo(device) + " , error : " + error);
        // The device is reported as status 2 and disconnected before the error reaches onError.
        // There, unpair and history-removal errors may also be resolved.
        notificationConnectFailed(device);
        onError(error);
    }

}
