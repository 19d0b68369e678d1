/*
 * Drives automatic reconnection to a cached device. startReconnectTask sets the need-reconnect
 * flag and starts a Timer whose ReConnectTask either connects directly or starts an 8 s BLE scan.
 * Scan results reach mBluetoothCallback.onDiscovery, which matches them with
 * checkIsReconnectDevice and connects over BLE or SPP. onConnection ends everything on status 1
 * and restarts the timer up to three times on status 0 or 2. Screen-on starts a fast-connect
 * attempt bounded by a 30 s main-handler timeout, and screen-off or stopReconnectTask resets the
 * flag, timer, scans, timeout and counters.
 */
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.aimate.utils.IScreenEventListener;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothCallback;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothOperation;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * <p>设备重连管理</p>
 */
public class DeviceReConnectManager {
    public static String TAG = "DeviceReConnectManager";

    /**
     * 单例
     */
    public static volatile DeviceReConnectManager mInstance;
    /**
     * 蓝牙操作对象
     */
    public IBluetoothOperation mBluetoothOperation;
    /**
     * 定时器
     */
    public Timer mReconnectTimer;
    /**
     * 重连的任务
     */
    public ReConnectTask mReconnectTask;
    /**
     * 是否需要重连
     */
    public volatile boolean mNeedReconnect;
    /**
     * 重连的设备地址
     */
    public String mReconnectAddress;
    /**
     * 重连的时候需要取消配对的对象
     */
    public BluetoothDevice mUnPairDevice;
    /**
     * 设备地址管理对象
     */
    public DeviceAddrManager mDeviceAddrManager;
    /**
     * 等待连接的绑定设备列表
     */
    public ArrayBlockingQueue<BluetoothDevice> mTaskQueue = new ArrayBlockingQueue<>(10);
    /**
     * 正在被处理的绑定设备对象
     */
    public BluetoothDevice mTaskDevice;

    /**
     * 是否等待升级
     */
    public boolean mWaitingForUpdate;

    /**
     * 是否为回连的第一次的设备
     */
    public boolean mFirstReConnect;

    /**
     * 是否进入升级模式
     */
    public boolean mEnterUpdateMode = false;

    /**
     * Source of screen events; the listener is registered in the constructor and removed again by
     * release and finalize.
     */
    public ScreenEventManager mScreenEventManager;

    /**
     * Failed connection reports for the reconnect device since the last stopReconnectTask; the
     * fourth failure stops reconnection.
     */
    public int mRetryCount;

    /**
     * Moment in ms from which the remaining fast-connect window is measured; 0 means no window is
     * running, so onDiscovery skips the countdown.
     */
    public long mFastConnectTime = 0;

    /**
     * Remaining ms of the 30 s fast-connect window as last computed by onDiscovery; 0 means the
     * full window is unspent, and onConnection reposts the timeout only when this is positive.
     */
    public long mLeftTimeoutTime = 0;

    /**
     * Queues a bonded device for tryToStartBleBondDeviceRecConnect. put blocks while 10 devices
     * are already queued; a null device or an interrupt while waiting returns false.
     */
    public boolean addBoundDeviceTask(BluetoothDevice boundDevice) {
        if (boundDevice != null && mTaskQueue != null) {
            JL_Log.i(TAG, "-addBoundDeviceTask- boundDevice : " + boundDevice.getName());
            try {
                mTaskQueue.put(boundDevice);
                return true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Listener registered with the Bluetooth operation in the constructor; only the adapter,
     * discovery, bond and connection callbacks act, the rest are empty.
     */
    public IBluetoothCallback mBluetoothCallback = new IBluetoothCallback() {

        @Override
        public void onAdapterStatus(boolean bEnabled, boolean bHandEnabled) {
            // Adapter off stops the timer and scans but keeps mNeedReconnect set, so when the
            // adapter comes back on the task is restarted.
            if (!bEnabled) {
                stopTimer();
            } else if (isNeedReconnect()) {
                startReconnectTask();
            }
        }

        @Override
        public void onError(BaseError error) {

        }

        @Override
        public void onDiscoveryStatus(boolean isBeginDiscovery, boolean isBle) {

        }

        @Override
        public void onDiscovery(BluetoothDevice device, BleScanMessage bleScanMessage) {

        }

        @Override
        public void onDiscovery(BluetoothDevice device) {
            if (device == null) {
                JL_Log.e(TAG, "-onDiscovery- device is null.");
                return;
            }
            boolean isReConnectDevice = checkIsReconnectDevice(device);
            JL_Log.i(TAG, "-onDiscovery-  isNeedReconnect : " + isNeedReconnect() + " ,isReConnectDevice : " + isReConnectDevice + ", mReconnectAddress :" + mReconnectAddress);
            if (isNeedReconnect()) {    //重连的逻辑
                if (isReConnectDevice) {
                    // The target was found, so the periodic task and its scan stop before
                    // connecting; if the attempt fails, onConnection restarts the timer.
                    stopTimer();
                    // Only while a fast-connect window runs: the pending timeout is cancelled here
                    // and reposted with the remaining time by onConnection if this attempt fails.
                    if (mFastConnectTime > 0) {
                        long time = Calendar.getInstance().getTimeInMillis();
                        // Remaining share of the 30 s fast-connect window. Example: the window
                        // started at 10000 ms and the device is seen at 22000 ms, so 30000 - 12000
                        // = 18000 ms are left. mFastConnectTime then moves to this moment, and a
                        // later discovery counts down from what was left. If more than 30 s have
                        // passed the result is negative, and onConnection will not repost the
                        // timeout.
                        mLeftTimeoutTime = (mLeftTimeoutTime != 0 ? mLeftTimeoutTime : 30000) - (time - mFastConnectTime);
                        mFastConnectTime = time;
                        CommonUtil.getMainHandler().removeCallbacks(fastConnectTimeoutTask);
                    }
                    // The link type follows the discovered device itself: BLE devices go through
                    // connectBLEDevice, all others through SPP.
                    if (BluetoothUtil.isBleDevice(device)) {
                        JL_Log.w(TAG, "-onDiscovery- connectBLEDevice >>>>>>>>>>>>>>> ");
                        mBluetoothOperation.connectBLEDevice(device);
                    } else {
                        JL_Log.w(TAG, "-onDiscovery- connectSPPDevice >>>>>> ");
                        mBluetoothOperation.connectSPPDevice(device);
                    }
                }
            }
        }

        @Override
        public void onShowDialog(BluetoothDevice bluetoothDevice, BleScanMessage bleScanMessage) {

        }
        //取消配对完成后，清除待取消配对的设备
        @Override
        public void onBondStatus(BluetoothDevice bluetoothDevice, int state) {
            if (state == BluetoothDevice.BOND_NONE
                    && BluetoothUtil.deviceEquals(bluetoothDevice, mUnPairDevice)
                    ) {
                JL_Log.w(TAG, "-onBondStatus- mUnPairDevice OK.");
                mUnPairDevice = null;
            }
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            JL_Log.e(TAG, "-onConnection- device : " + (device == null ? "" : device.getAddress()) + ", status : " + status + ", isNeedReconnect : " + isNeedReconnect());
            // Status 1 ends reconnection entirely, which also zeroes the retry count and the
            // fast-connect timing.
            if (status == 1) {
                stopReconnectTask();
            } else {
                // Statuses 2 and 0 count as a failed attempt, but only for the device being
                // reconnected while reconnection is wanted; other statuses and devices are
                // ignored.
                if (status == 2 || status == 0) {
                    boolean isReConnectDevice = checkIsReconnectDevice(device);
                    JL_Log.i(TAG, "-onConnection-  isNeedReconnect : " + isNeedReconnect() + " ,isReConnectDevice : " + isReConnectDevice);
                    if (isNeedReconnect()) {
                        if (isReConnectDevice) {
                            mRetryCount++;
                            JL_Log.i(TAG, "--> retry count ---------> " + mRetryCount);
                            // Example: failures one to three each restart the timer; the fourth
                            // stops reconnection, and stopReconnectTask sets mRetryCount back to
                            // 0.
                            if (mRetryCount <= 3) {
                                // startReconnectTask cancels any pending fast-connect timeout, so
                                // the timeout has to be posted after this call to survive.
                                startReconnectTask();
                                if (mLeftTimeoutTime > 0) {
                                    JL_Log.i(TAG, "-onConnection-  leftTimeoutTime : " + mLeftTimeoutTime);
                                    CommonUtil.getMainHandler().removeCallbacks(fastConnectTimeoutTask);
                                    CommonUtil.getMainHandler().postDelayed(fastConnectTimeoutTask, mLeftTimeoutTime);
                                    // Resets the countdown origin, so the next discovery subtracts
                                    // only the time spent from this point.
                                    mFastConnectTime = Calendar.getInstance().getTimeInMillis();
                                }
                            } else {
                                JL_Log.i(TAG, "--> retry 3 time ---------> stopReconnectTask");
                                stopReconnectTask();
                            }
                        }
                    }
                }
            }
        }


        @Override
        public void onDeviceVoiceData(BluetoothDevice device, byte[] data) {

        }

        @Override
        public void onDeviceVadEnd(BluetoothDevice device) {

        }

        @Override
        public void onHfpStatus(BluetoothDevice device, int scoStatus) {

        }

        @Override
        public void onSppStatus(BluetoothDevice device, int status) {

        }

        @Override
        public void onSppDataNotification(BluetoothDevice device, byte[] data) {

        }

        @Override
        public void onDeviceData(BluetoothDevice device, byte[] data) {

        }

        @Override
        public void onA2dpStatus(BluetoothDevice device, int status) {

        }

        @Override
        public void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids) {

        }

        @Override
        public void onDeviceCommand(BluetoothDevice device, CommandBase command) {

        }

        @Override
        public void onBleConnection(BluetoothDevice device, int status) {

        }

        @Override
        public void onBleWriteStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data, int status) {

        }

        @Override
        public void onBleDataBlockChanged(BluetoothDevice device, int block, int status) {

        }

        @Override
        public void onBtDeviceConnectStatus(BluetoothDevice device, int status) {

        }

        @Override
        public void onBleDataNotification(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] value) {

        }

        @Override
        public void onBleServiceDiscovery(BluetoothDevice device, int status, List<BluetoothGattService> gattServiceList) {

        }

        @Override
        public void onBleNotificationStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, boolean isEnable) {

        }
    };

    /**
     * Posted on the main handler to end a fast-connect attempt that has not connected within its
     * window; it performs the same full stop as any other.
     */
    public Runnable fastConnectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            JL_Log.i(TAG, "-------------fastConnectTimeout----------");
            stopReconnectTask();
        }
    };

    public IScreenEventListener screenEventListener = new IScreenEventListener() {
        @Override
        public void onScreenOff() {
            JL_Log.i(TAG, "-onScreenOff-");
            // Screen off abandons any reconnection in progress, whichever path started it.
            stopReconnectTask();
        }

        @Override
        public void onScreenOn() {
            JL_Log.i(TAG, "-onScreenOn-");
            // Nothing is done when a device is already connected, and a reconnection already
            // running keeps going instead of getting a new 30 s window.
            if (mBluetoothOperation.getConnectedDevice() != null) {
                return;
            }
            if (!isNeedReconnect()) {
                JL_Log.i(TAG, "-onScreenOn-   fastConnectTask");
                fastConnectTask();
            }
        }

        @Override
        public void onUserPresent() {
            JL_Log.i(TAG, "-onUserPresent-");
        }
    };

    /**
     * Starts reconnection bounded by a 30 s window, or stops reconnection if a connection is
     * already in progress. startReconnectTask removes any pending timeout before the new one is
     * posted here, so only one timeout is pending, and mLeftTimeoutTime 0 makes onDiscovery count
     * from the full 30 s.
     */
    public void fastConnectTask(){
        if (mBluetoothOperation != null && mBluetoothOperation.isConnecting()) {
            JL_Log.i(TAG, "--> fastConnectTask -- bt is connecting.");
            stopReconnectTask();
            return;
        }
        startReconnectTask();
        mFastConnectTime = Calendar.getInstance().getTimeInMillis();
        mLeftTimeoutTime = 0;
        CommonUtil.getMainHandler().postDelayed(fastConnectTimeoutTask, 30000);
    }

    /**
     * Matches a device by address in three ways: mReconnectAddress for any device type, the cached
     * BLE address for BLE devices, or the EDR address mapped from the cached BLE address for
     * non-BLE devices. A null device gives false.
     */
    public boolean checkIsReconnectDevice(BluetoothDevice reconnectDevice) {
        boolean isReConnectDevice = false;

        if (reconnectDevice != null) {
            String cacheBleAddr = mDeviceAddrManager.getCacheBleDeviceAddr();
            String cacheEdrAddr = mDeviceAddrManager.getDeviceAddr(cacheBleAddr);
            JL_Log.w(TAG, "-checkIsReconnectDevice- device : " + BluetoothUtil.printBtDeviceInfo(reconnectDevice) + "\n"
                    + ", save bluetooth address : " + cacheBleAddr + ",edr addr : " + cacheEdrAddr);
            if (!TextUtils.isEmpty(mReconnectAddress)) {
                JL_Log.i(TAG, "-checkIsReconnectDevice- mReconnectAddress : " + mReconnectAddress);
            }
            // equals is called on the device's address, so a null reconnect or cached address
            // simply fails to match.
            isReConnectDevice = (reconnectDevice.getAddress().equals(mReconnectAddress)
                    //判断是否重连的Ble
                    || (BluetoothUtil.isBleDevice(reconnectDevice) && reconnectDevice.getAddress().equals(cacheBleAddr)))
                    //判断是否是重连的Edr
                    || !BluetoothUtil.isBleDevice(reconnectDevice) && reconnectDevice.getAddress().equals(cacheEdrAddr);
        }

        return isReConnectDevice;
    }

    /**
     * Timer body, run on the Timer's thread after 200 ms and then every 10 s. It acts only while
     * reconnection is wanted, a BLE address is cached and nothing is connected.
     */
    private class ReConnectTask extends TimerTask {
        @Override
        public void run() {
            if (mBluetoothOperation == null) {
                return;
            }
            String cacheBleAddr = mDeviceAddrManager.getCacheBleDeviceAddr();
            JL_Log.w(TAG, "ReConnectTask -----> cacheBleAddr : " + cacheBleAddr);
            if (isNeedReconnect() && !TextUtils.isEmpty(cacheBleAddr) && mBluetoothOperation.getConnectedDevice() == null) {   //需要重连的设备地址不为空，证明需要重连
                // If the system already holds a connected BLE link to the cached address, the task
                // connects to it directly instead of scanning.
                BluetoothDevice cacheBleConnectedBySystem = findSystemConnectedBleDevice(cacheBleAddr);
                JL_Log.w(TAG, "ReConnectTask -----> cacheBleConnectedBySystem : " + BluetoothUtil.printBtDeviceInfo(cacheBleConnectedBySystem));
                if (cacheBleConnectedBySystem == null) { //系统未连接缓存的BLE设备
                    boolean isUseBle = isUseBle();
                    JL_Log.w(TAG, "ReConnectTask -----> isUseBle : " + isUseBle);
                    // When BLE has priority the task only scans for 8000 ms; matching devices are
                    // then connected by onDiscovery.
                    if (isUseBle) {
                        JL_Log.w(TAG, "ReConnectTask ----> start scan ble .....");
                        mBluetoothOperation.startBLEScan(8000);
                    } else {
                        // Otherwise the EDR address mapped from the cached BLE address is tried:
                        // profile status 2 opens SPP directly, any other status or a missing EDR
                        // address falls back to a BLE scan.
                        String cacheEdrAddr = mDeviceAddrManager.getDeviceAddr(cacheBleAddr);
                        if (!TextUtils.isEmpty(cacheEdrAddr)) {
                            BluetoothDevice cacheEdrDevice = mBluetoothOperation.getRemoteDevice(cacheEdrAddr);
                            if (cacheEdrDevice != null) {
                                int isEdrConnected = mBluetoothOperation.isConnectedByProfile(cacheEdrDevice);
                                JL_Log.w(TAG, "ReConnectTask ----> isEdrConnected : " + isEdrConnected);
                                if (isEdrConnected == 2) {
                                    JL_Log.w(TAG, "ReConnectTask---> connectSPPDevice >>>> ");
                                    mBluetoothOperation.connectSPPDevice(cacheEdrDevice);
                                } else {
                                    JL_Log.w(TAG, "ReConnectTask ----> start scan ble 33333.....");
                                    mBluetoothOperation.startBLEScan(8000);
                                }
                            } else {
                                JL_Log.w(TAG, "ReConnectTask---> stopReconnectTask >>>> because mCacheEdrDevice is null.");
                                // Without a device object for the EDR address there is nothing to
                                // connect to, so reconnection ends.
                                stopReconnectTask();
                            }
                        } else {
                            JL_Log.w(TAG, "ReConnectTask ----> start scan ble 22222.....");
                            mBluetoothOperation.startBLEScan(8000);
                        }
                    }
                } else {
                    BluetoothDevice cacheBleDevice = mBluetoothOperation.getRemoteDevice(cacheBleAddr);
                    if (cacheBleDevice != null) {
                        JL_Log.w(TAG, "ReConnectTask---> connectBLEDevice >>>> ");
                        mBluetoothOperation.connectBLEDevice(cacheBleDevice);
                    } else {
                        JL_Log.w(TAG, "ReConnectTask---> stopReconnectTask >>>> because mCacheBleDevice is null.");
                        stopReconnectTask();
                    }
                }
            }
        }
    }

    /**
     * Double-checked lazy singleton. The argument is used only when the instance is first created;
     * later calls return the existing manager whatever they pass, until release clears mInstance
     * and the next call builds a new one.
     */
    public static DeviceReConnectManager getInstance(IBluetoothOperation bluetoothOperation) {
        if (mInstance == null) {
            synchronized (DeviceReConnectManager.class) {
                if (mInstance == null) {
                    mInstance = new DeviceReConnectManager(bluetoothOperation);
                }
            }
        }
        return mInstance;
    }

    public boolean isNeedReconnect() {
        return mNeedReconnect;
    }

    /**
     * bluetoothOperation must be non-null, as it is used at once to register the callback; release
     * and finalize undo the registrations made here.
     */
    public DeviceReConnectManager(IBluetoothOperation bluetoothOperation) {
        mBluetoothOperation = bluetoothOperation;
        mBluetoothOperation.registerBluetoothCallback(mBluetoothCallback);
        mDeviceAddrManager = DeviceAddrManager.getInstance();
        mScreenEventManager = ScreenEventManager.getInstance();
        mScreenEventManager.registerScreenEventListener(screenEventListener);
    }

    /**
     * Address used by checkIsReconnectDevice, tryToUnPairReconnectDevice and otaFastConnectTask;
     * setWaitingForUpdate(false) clears it.
     */
    public void setReconnectAddress(String reconnectAddress) {
        this.mReconnectAddress = reconnectAddress;
    }

    public String getReconnectAddress() {
        return mReconnectAddress;
    }
    /**
     * 启动计时任务
     */
    public final void startReconnectTask() {
        if (mBluetoothOperation != null && mBluetoothOperation.isConnecting()) {
            JL_Log.i(TAG, "--> startReconnectTask -- bt is connecting.");
            stopReconnectTask();
            return;
        }
        JL_Log.i(TAG, "--> startReconnectTask ---------<><><><>>");
        mNeedReconnect = true;
        startTimer();
        CommonUtil.getMainHandler().removeCallbacks(fastConnectTimeoutTask);
    }

    /**
     * 停止回连任务
     */
    public void stopReconnectTask() {
        JL_Log.i(TAG, "--> stopReconnectTask --------->");
        mNeedReconnect = false;
        stopTimer();
        CommonUtil.getMainHandler().removeCallbacks(fastConnectTimeoutTask);
        mRetryCount = 0;
        mFastConnectTime = 0;
        mLeftTimeoutTime = 0;
    }

    @Override
    public void finalize() throws Throwable {
        JL_Log.w(TAG, "finalize===> ");
        mReconnectAddress = null;
        stopReconnectTask();
        if (mScreenEventManager != null) {
            mScreenEventManager.unregisterScreenEventListener(screenEventListener);
        }
        super.finalize();
    }

    /**
     * Removes both listeners, stops reconnection, empties the bonded-device queue and clears the
     * singleton, so getInstance afterwards creates a new manager.
     */
    public void release() {
        if (mBluetoothOperation != null)
            mBluetoothOperation.unregisterBluetoothCallback(mBluetoothCallback);
        stopReconnectTask();
        if (mTaskQueue != null) {
            mTaskQueue.clear();
        }
        if (mScreenEventManager != null) {
            mScreenEventManager.unregisterScreenEventListener(screenEventListener);
        }
        mInstance = null;
    }

    /**
     * Takes the next queued bonded device and connects to it over BLE. Non-BLE devices are dropped
     * and the method recurses to the next one, ending when the queue is empty. mTaskDevice holds
     * the device being tried and is null after clearing or when the queue runs out; passing true
     * only empties the queue.
     */
    public void tryToStartBleBondDeviceRecConnect(boolean isClear) {
        mTaskDevice = null;
        if (isClear) {  //若是清除判断
            if (mTaskQueue != null) {
                mTaskQueue.clear();
            }
        } else {
            if (mTaskQueue != null) {
                JL_Log.i(TAG, "-tryToStartBleBondDeviceRecConnect- mTaskQueue is empty : " + mTaskQueue.isEmpty());
                if (!mTaskQueue.isEmpty()) {
                    mTaskDevice =  mTaskQueue.poll();
                    if(BluetoothUtil.isBleDevice(mTaskDevice)){
                        JL_Log.i(TAG, "-tryToStartBleBondDeviceRecConnect- connectBLEDevice : " + BluetoothUtil.printBtDeviceInfo(mTaskDevice));
                        mBluetoothOperation.connectBLEDevice(mTaskDevice);
                    }else {
                        tryToStartBleBondDeviceRecConnect(false);
                    }
                }
            }
        }
    }

    /**
     * True when the device equals the bonded device currently being tried by
     * tryToStartBleBondDeviceRecConnect.
     */
    public boolean checkIsTaskDevice(BluetoothDevice device) {
        return BluetoothUtil.deviceEquals(device, mTaskDevice);
    }

    /**
     * Sets the first-reconnect flag to the same value. Turning waiting off also drops
     * mReconnectAddress, so matching by that address stops until a new one is set.
     */
    public void setWaitingForUpdate(boolean waitingForUpdate) {
        if (!waitingForUpdate) {
            JL_Log.i(TAG, "setWaitingForUpdate is false. ");
            this.mReconnectAddress = null;
        }
        setFirstReConnect(waitingForUpdate);
        this.mWaitingForUpdate = waitingForUpdate;
    }

    public boolean isWaitingForUpdate() {
        return mWaitingForUpdate;
    }

    public boolean isFirstReConnect() {
        return mFirstReConnect;
    }

    public void setFirstReConnect(boolean firstReConnect) {
        mFirstReConnect = firstReConnect;
    }

    /**
     * Stops any previous timer first, so at most one ReConnectTask is scheduled: first run after
     * 200 ms, then every 10 000 ms.
     */
    public final void startTimer() {
        stopTimer();
        JL_Log.i(TAG, "--> startTimer =======>");
        mReconnectTimer = new Timer();
        mReconnectTask = new ReConnectTask();
        mReconnectTimer.schedule(mReconnectTask, 200, 10 * 1000);
    }

    /**
     * Stops both the BLE scan and the device scan on the operation, if one is set.
     */
    public final void stopScan() {
        if (mBluetoothOperation != null) {
            JL_Log.w(TAG, "-stopScan- >>>>>>stopBLEScan ");
            mBluetoothOperation.stopBLEScan();
            mBluetoothOperation.stopDeviceScan();
        }
    }

    /**
     * Also stops scans, so a scan started by the task does not outlive it. A cancelled
     * java.util.Timer cannot schedule again, which is why startTimer builds a new Timer every
     * time.
     */
    public final void stopTimer() {
        JL_Log.i(TAG, "--> stopTimer ===============>");
        stopScan();
        if (mReconnectTask != null) {
            mReconnectTask.cancel();
            mReconnectTask = null;
        }
        if (mReconnectTimer != null) {
            mReconnectTimer.cancel();
            mReconnectTimer = null;
        }
    }

    /**
     * Acts only when BLE lacks priority, an update is awaited and an address is set. A paired
     * non-BLE device at that address gets an unpair request, and if the request is accepted the
     * device is kept in mUnPairDevice until onBondStatus reports no bond.
     */
    public void tryToUnPairReconnectDevice(){
        if (!isUseBle() && isWaitingForUpdate() && !TextUtils.isEmpty(mReconnectAddress)) {
            BluetoothDevice mReconnectDevice = mBluetoothOperation.getRemoteDevice(mReconnectAddress);
            JL_Log.i(TAG, "-tryToUnPairReconnectDevice- mReconnectDevice : " + BluetoothUtil.printBtDeviceInfo(mReconnectDevice));
            if (mReconnectDevice != null
                    && !BluetoothUtil.isBleDevice(mReconnectDevice)
                    && mBluetoothOperation.isPaired(mReconnectDevice)
                    && mBluetoothOperation.tryToUnPair(mReconnectDevice)) {
                JL_Log.i(TAG, "tryToUnPairReconnectDevice- tryToUnPair start.");
                mUnPairDevice = mReconnectDevice;
            }
        }
    }

    /**
     * True only when an operation and its option exist and the option's priority is 0; every other
     * case returns false, which ReConnectTask and tryToUnPairReconnectDevice treat as the non-BLE
     * path.
     */
    public final boolean isUseBle() {
        if (mBluetoothOperation != null) {
            BluetoothOption bluetoothOption = mBluetoothOperation.getBluetoothOption();
            return bluetoothOption != null && bluetoothOption.getPriority() == 0;
        }
        return false;
    }

    /**
     * Searches the system's connected-device list for a BLE device with exactly this address that
     * is still connected; returns null for an empty address, an empty list or no match.
     */
    public final BluetoothDevice findSystemConnectedBleDevice(String targetBleDeviceAddr) {
        List<BluetoothDevice> deviceList = BluetoothUtil.getSystemConnectedBtDeviceList();
        if (TextUtils.isEmpty(targetBleDeviceAddr) || deviceList == null || deviceList.size() <= 0) {
            return null;
        }
        for (BluetoothDevice device : deviceList) {
            if (BluetoothUtil.isBleDevice(device) && targetBleDeviceAddr.equals(device.getAddress())) {
                if (BluetoothUtil.isBTConnected(device)) {
                    return device;
                }
            }
        }
        return null;
    }

    public boolean isEnterUpdateMode() {
        return mEnterUpdateMode;
    }

    public void setEnterUpdateMode(boolean enterUpdateMode) {
        mEnterUpdateMode = enterUpdateMode;
    }

    /**
     * One immediate connection attempt to mReconnectAddress, without the timer, retries or timeout
     * window. Option priority 0 chooses BLE and any other value SPP, regardless of the device's
     * own type, unlike onDiscovery.
     */
    public void otaFastConnectTask(){
        JL_Log.i(TAG, "--> otaFastConnectTask --|| mReconnectAddress : " + mReconnectAddress);
        if(!TextUtils.isEmpty(mReconnectAddress)){
            BluetoothDevice device = mBluetoothOperation.getRemoteDevice(mReconnectAddress);
            if(device != null){
                JL_Log.i(TAG, "--> otaFastConnectTask -- device type : " + device.getType());
                if(mBluetoothOperation.getBluetoothOption().getPriority() == 0){
                    JL_Log.i(TAG, "--> otaFastConnectTask -- connectBLEDevice ");
                    mBluetoothOperation.connectBLEDevice(device);
                }else{
                    JL_Log.i(TAG, "--> otaFastConnectTask -- connectSPPDevice ");
                    mBluetoothOperation.connectSPPDevice(device);
                }
            }
        }
    }
}
