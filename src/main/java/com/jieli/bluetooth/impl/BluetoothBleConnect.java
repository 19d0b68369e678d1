/*
 * Manages Bluetooth LE links: it opens GATT connections, tracks the opened GATTs and the connected
 * devices in two lists guarded by this object's lock, and turns GATT callbacks into onBle*
 * notifications. A request goes through connectBLEDevice to connectBluetoothGatt, and gattCallback
 * then reports the state; on connection, addConnectedGatt records the device and starts the send
 * thread. writeDataToBLEDevice splits data into blocks of WRITE_DATA_BLOCK_SIZE and queues them.
 * SendDataThread writes one block at a time and waits for onCharacteristicWrite to wake it with
 * the result. An ACL broadcast receiver registered at construction forwards ACL connect and
 * disconnect events.
 */
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * BLE连接实现类
 */
public abstract class BluetoothBleConnect extends BluetoothSpp {
    /**
     * GATT连接列表
     */
    public List<BluetoothGatt> bluetoothGatts = new ArrayList<>();
    /**
     * 广播接收器
     */
    public BluetoothBleReceiver bleReceiver;
    /**
     * 连接成功的设备
     */
    public List<BluetoothDevice> connectedDevices = new ArrayList<>();
    /**
     * 正在连接的BLE设备
     */
    public BluetoothDevice connectingBleDevice;

    /**
     * 准备发送给连接BLE设备的数据
     */
    public byte[] pendingWriteData;
    /**
     * 准备给BLE连接设备的设备
     */
    public BluetoothDevice pendingDevice;
    /**
     * 当前发送BLE的子线程
     */
    public SendDataThread sendDataThread;
    /**
     * 数据队列
     */
    public LinkedBlockingQueue<byte[]> dataQueue = new LinkedBlockingQueue<>();
    /**
     * 当前发送的数据
     */
    public byte[] currentWriteData = null;
    /**
     * 分包数据大小
     */
    public int WRITE_DATA_BLOCK_SIZE = 20;
    /**
     * 自动连接设置
     */
    public boolean autoConnect = false;
    /**
     * 重连状态设置
     */
    public boolean retryingConnect = false;

    /**
     * Registers the ACL receiver on the main context at construction; finalize is the only place
     * it is unregistered.
     */
    public BluetoothBleConnect(Context context) {
        super(context);
        registerAclReceiver();
    }

    /**
     * 设置BLE自动重连
     *
     * @param autoConnect 是否启用自动重连
     */
    public void setBleAutoConnect(boolean autoConnect) {
        // Only stored here; connectBluetoothGatt reads it when calling connectGatt, so a change
        // applies to the next connection attempt, not to GATTs already opened.
        this.autoConnect = autoConnect;
    }

    /**
     * 是否正在连接BLE设备
     *
     * @return true/false
     */
    public boolean isBleConnecting() {
        JL_Log.i(TAG, "-isBleConnecting- mConnectingBleDevice : " + connectingBleDevice);
        // Reports only whether a device is recorded as connecting; notifyConnectStatus clears it
        // for every accepted status other than 3, so it stays set from connectBLEDevice until such
        // a status arrives.
        return connectingBleDevice != null;
    }

    /**
     * 获取正在连接BLE设备
     *
     * @return 设备
     */
    public BluetoothDevice getConnectingBleDevice() {
        return connectingBleDevice;
    }

    /**
     * 获取已连接BLE设备列表
     *
     * @return 已连接BLE设备列表
     */
    public List<BluetoothDevice> getConnectedDevices() {
        synchronized (this) {
            // Returns a copy taken under the lock, so callers can iterate it while GATT callbacks
            // add or remove devices.
            return new ArrayList<>(connectedDevices);
        }
    }

    /**
     * 设置正在连接的BLE设备
     *
     * @param device 设备
     */
    public void setConnectingBleDevice(BluetoothDevice device) {
        // Bypasses the checks in connectBLEDevice; while a device is set here, notifyConnectStatus
        // drops events for other unconnected devices, and connectBLEDevice treats a request for
        // this device as already in progress.
        this.connectingBleDevice = device;
    }

    /**
     * 连接BLE设备
     *
     * @param bluetoothDevice 需要连接的设备
     */
    @Override
    public void connectBLEDevice(BluetoothDevice bluetoothDevice) {
        // A null device only logs; no status is reported and the connecting state is left as it
        // was.
        if (bluetoothDevice == null) {
            JL_Log.w(TAG, "-connectBLEDevice- connect to ble device is null");
            return;
        }
        JL_Log.w(TAG, "-connectBLEDevice- connect to ble device : " + bluetoothDevice.getName());

        // Both the BLE scan and the device scan are stopped before the connection starts.
        if (isScanning()) {//停止扫描
            JL_Log.w(TAG, "-connectBLEDevice- stopBLEScan: ");
            stopBLEScan();
            stopDeviceScan();
        }
        // A repeat request for the device being connected only re-reports status 3, logged as
        // CONNECTION_CONNECTING, and opens no second GATT.
        if (BluetoothUtil.deviceEquals(connectingBleDevice, bluetoothDevice)) {//设备已经在连接状态了
            JL_Log.w(TAG, "-connectBLEDevice- CONNECTION_CONNECTING ");
            notifyConnectStatus(bluetoothDevice, 3);
            return;
        }
        // A request for the most recently connected device reports status 4, logged as
        // CONNECTION_CONNECTED, without touching its GATT.
        if (BluetoothUtil.deviceEquals(getConnectedBLEDevice(), bluetoothDevice)) {//设备已经连接
            JL_Log.w(TAG, "-connectBLEDevice- CONNECTION_CONNECTED ");
            notifyConnectStatus(bluetoothDevice, 4);
            return;
        }
        // Under the lock, any GATT already open for this device is disconnected, closed and
        // removed, unless the device has become the connected one since the unlocked check above.
        // Removal is collected in removeList because removing inside the index loop would shift
        // later entries and skip one.
        synchronized (this) {
            BluetoothDevice connectedBleDevice = getConnectedBLEDevice();
            List<BluetoothGatt> removeList = new ArrayList<>();
            for (int i = 0; i < bluetoothGatts.size(); i++) {
                BluetoothGatt bluetoothGatt = bluetoothGatts.get(i);
                if (BluetoothUtil.deviceEquals(bluetoothDevice, bluetoothGatt.getDevice())) {
                    if (BluetoothUtil.deviceEquals(connectedBleDevice, bluetoothDevice)) {//设备已经连接
                        JL_Log.w(TAG, "-connectBLEDevice- CONNECTION_CONNECTED  2222 ");
                        notifyConnectStatus(bluetoothDevice, 4);
                        return;
                    } else {//设备还连接，则先断开。
                        JL_Log.e(TAG, "-connectBLEDevice- close gatt " + Thread.currentThread().getName());
                        bluetoothGatt.disconnect();
                        bluetoothGatt.close();
                        removeList.add(bluetoothGatt);
                    }
                }
            }
            if (removeList.size() > 0) {
                bluetoothGatts.removeAll(removeList);
            }
            // connectingBleDevice is set before connectGatt, so the callbacks of this attempt pass
            // the device filter in notifyConnectStatus.
            connectingBleDevice = bluetoothDevice;
            pendingDevice = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//android5.0及上
                connectBluetoothGatt(bluetoothDevice);
            } else {
                connectBluetoothGatt(bluetoothDevice);
            }
        }
    }

    /**
     * 连接设备
     *
     * @param bluetoothDevice Ble设备
     */
    public final void connectBluetoothGatt(BluetoothDevice bluetoothDevice) {
        // Opens a GATT with gattCallback and records it in bluetoothGatts at once, before the link
        // is up, so getDeviceGatt and isConnectedBLEDevice find it while the connection is still
        // in progress; the outcome arrives later through onConnectionStateChange.
        JL_Log.i(TAG, "-connectBluetoothGatt- ");
        // With a null device, status 2, the value the failure paths of this class report, is sent
        // for the device being connected, if there is one.
        if (bluetoothDevice == null) {
            JL_Log.i(TAG, "-connectBluetoothGatt- device is null");
            if (null != connectingBleDevice) {
                notifyConnectStatus(connectingBleDevice, 2);
            }
            return;
        }

        BluetoothGatt bluetoothGatt;
        // From Android 6.0 the TRANSPORT_LE overload is used, so the link is made over LE; older
        // releases only offer the three-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bluetoothGatt = bluetoothDevice.connectGatt(CommonUtil.getMainContext(), autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            bluetoothGatt = bluetoothDevice.connectGatt(CommonUtil.getMainContext(), autoConnect, gattCallback);
        }
        if (bluetoothGatt == null) {
            JL_Log.i(TAG, "-connectBluetoothGatt- bluetoothGatt is null.");
            notifyConnectStatus(bluetoothDevice, 2);
            return;
        }
        // With autoConnect, connect() is called once more on the new GATT as an extra attempt.
        if (autoConnect) {
            bluetoothGatt.connect();//再尝试多一次
        }
        // Added under the lock and only once, since addConnectedGatt may add the same GATT again
        // when it connects.
        synchronized (this) {
            if (!bluetoothGatts.contains(bluetoothGatt))
                bluetoothGatts.add(bluetoothGatt);
        }
        JL_Log.i(TAG, "-connectBluetoothGatt- start ble connect.");
    }

    /**
     * 获取连接成功的BLE设备
     *
     * @return 已连接BLE设备
     */
    public BluetoothDevice getConnectedBLEDevice() {
        // The last element, the device added most recently, counts as the current connection; an
        // empty list gives null. Example: after A and then B connect, B is returned; once B's
        // disconnect removes it, A is returned again.
        synchronized (this) {
            List<BluetoothDevice> copyList = new ArrayList<>(connectedDevices);
            if (copyList.size() == 0) {
                return null;
            }

            BluetoothDevice device = copyList.get(copyList.size() - 1);
            return device;
        }
    }

    /**
     * 是否已连接BLE设备
     *
     * @param device 需要判断的设备
     * @return true/false
     */
    @Override
    public boolean isConnectedBLEDevice(BluetoothDevice device) {
        // True as soon as a GATT is recorded for the address, which connectBluetoothGatt does
        // before the link is established, and true until a disconnect or failure removes that
        // GATT.
        return getDeviceGatt(device) != null;
    }

    @Override
    public void onAdapterStatus(boolean enable, boolean connect) {
        // When the adapter is turned off, the connected list and the connecting device are
        // dropped; bluetoothGatts is not cleared here.
        super.onAdapterStatus(enable, connect);
        if (!enable) {
            if (connectedDevices != null) {
                connectedDevices.clear();
            }
            if (connectingBleDevice != null) {
                connectingBleDevice = null;
            }
        }
    }

    @Override
    public void onBondStatus(BluetoothDevice device, int bondStatus) {
        super.onBondStatus(device, bondStatus);
    }

    /**
     * 断开BLE设备
     *
     * @param device 需要断开的BLE设备
     * @return 错误码，0代表成功
     */
    @Override
    public int disconnectBLEDevice(BluetoothDevice device) {
        // Returns 8193 when no GATT is recorded for the device, and otherwise 0 once disconnect()
        // has been requested. The GATT is removed from bluetoothGatts here but closed only when
        // onConnectionStateChange handles the disconnect. Exceptions are caught and still yield 0.
        JL_Log.e(TAG, " --------------disconnectBLEDevice --------------" + Thread.currentThread().getName());
        // Only the BLE scan is stopped here, while connectBLEDevice also stops the device scan.
        if (isBleScanning()) {//停止扫描
            JL_Log.w(TAG, "-disconnectBLEDevice- stopBLEScan: ");
            stopBLEScan();
        }
        try {
            BluetoothGatt bluetoothGatt = getDeviceGatt(device);
            if (bluetoothGatt == null) {
                return 8193;
            }
            JL_Log.e(TAG, "ble ConnectionStateChange: close gatt 3 " + Thread.currentThread().getName());
            bluetoothGatt.disconnect();
            synchronized (this) {
                if (bluetoothGatts.contains(bluetoothGatt)) {
                    bluetoothGatts.remove(bluetoothGatt);
                    JL_Log.e(TAG, "ble ConnectionStateChange: remove gatt 4 " + Thread.currentThread().getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 确定BLE 发送数据的线程状态
     */
    public final void ensureSendThread() {
        // A thread is replaced when it is missing or its loop has stopped; a finished Thread
        // cannot be started again, so a new one is created.
        if (sendDataThread == null || !sendDataThread.isRunning()) {
            sendDataThread = new SendDataThread();
            sendDataThread.start();
        }
    }

    /**
     * 释放BLE发送线程
     */
    public final void releaseSendThread() {
        // stopThread only asks the loop to end; the reference is dropped at once, so
        // ensureSendThread starts a fresh thread even while the old one is still exiting.
        if (sendDataThread != null) {
            sendDataThread.stopThread();
            sendDataThread = null;
        }
    }

    /**
     * 获取当前连接的BLE GATT
     *
     * @return BLE GATT
     */
    @Override
    public BluetoothGatt getConnectedBluetoothGatt() {
        // Looks up the GATT of the most recently connected device; null when nothing is connected.
        return getDeviceGatt(getConnectedBLEDevice());
    }

    @Override
    public BluetoothGatt getDeviceGatt(BluetoothDevice device) {
        // Matching is by address string, and the first recorded GATT with that address wins; a
        // null device gives null.
        if (device == null) {
            return null;
        }
        synchronized (this) {
            BluetoothGatt bluetoothGatt = null;
            for (BluetoothGatt gatt : bluetoothGatts) {
                if (device.getAddress().equals(gatt.getDevice().getAddress())) {
                    bluetoothGatt = gatt;
                    break;
                }
            }
            return bluetoothGatt;
        }
    }

    /**
     * 发现BLE设备服务
     *
     * @param device 已连接的BLE设备
     * @return true/false
     */
    public boolean discoverBLEDeviceServices(BluetoothDevice device) {
        JL_Log.i(TAG, "-discoverBLEDeviceServices- device ： " + device);
        // Only starts service discovery; the results arrive in onServicesDiscovered. A missing
        // GATT and a refused discoverServices call both report status 2 for the device and return
        // false.
        BluetoothGatt gatt = getDeviceGatt(device);
        if (gatt != null) {
            boolean ret = gatt.discoverServices();
            if (!ret) {
                JL_Log.i(TAG, "-discoverBLEDeviceServices- discoverServices failed.");
                notifyConnectStatus(device, 2);
            }
            JL_Log.i(TAG, "-discoverBLEDeviceServices- discoverServices ret : " + ret);
            return ret;
        } else {
            JL_Log.i(TAG, "-discoverBLEDeviceServices- no bluetoothGatt");
            notifyConnectStatus(device, 2);
        }
        return false;
    }

    /**
     * 设置BLE设备通道的特征，打开对应的通道数据
     *
     * @param device              BLE设备
     * @param gattServiceUUID     服务UUID
     * @param characteristicsUUID 服务通道
     * @return true/false
     */
    public boolean enableBLEDeviceNotification(BluetoothDevice device, UUID gattServiceUUID, UUID characteristicsUUID) {
        // A missing GATT, service or characteristic returns false without reporting any status.
        BluetoothGatt gatt = getDeviceGatt(device);
        if (gatt == null) {
            JL_Log.w(TAG, "bluetooth gatt is null....");
            return false;
        }
        BluetoothGattService service = gatt.getService(gattServiceUUID);
        if (service == null) {
            JL_Log.w(TAG, "bluetooth gatt service is null....");
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicsUUID);
        if (characteristic == null) {
            JL_Log.w(TAG, "bluetooth characteristic is null....");
            return false;
        }
        // After local notification is turned on, the enable-notification value is written to every
        // descriptor of the characteristic. The return value is the result of the last descriptor
        // write; with no descriptors it stays true from setCharacteristicNotification.
        boolean isEnableNotification = gatt.setCharacteristicNotification(characteristic, true);
        if (isEnableNotification) {
            List<BluetoothGattDescriptor> descriptorList = characteristic.getDescriptors();
            for (BluetoothGattDescriptor descriptor : descriptorList) {
                isEnableNotification = tryWriteDescriptor(gatt, descriptor, 0, false);
                if (!isEnableNotification) {
                    JL_Log.w(TAG, "tryToWriteDescriptor failed....");
                }
            }
        } else {
            JL_Log.w(TAG, "setCharacteristicNotification is failed....");
        }
        JL_Log.w(TAG, "enableBLEDeviceNotification ret : " + isEnableNotification);
        return isEnableNotification;
    }

    /**
     * 尝试写入描述信息
     *
     * @param gatt                操作对象
     * @param descriptor          描述对象
     * @param retryCount          重试次数
     * @param isSkipSetDescriptor 是否跳过设置描述值
     * @return true/false
     */
    public final boolean tryWriteDescriptor(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int retryCount, boolean isSkipSetDescriptor) {
        // Gives each stage up to three attempts, sleeping 50 ms on the calling thread between
        // them; isSkipSetDescriptor lets a retry of writeDescriptor skip a setValue that already
        // succeeded. Trace: setValue fails twice and then succeeds, so retryCount goes 1, 2 and is
        // reset to 0, leaving writeDescriptor its own three attempts; a third setValue failure
        // makes retryCount 3 and returns false.
        boolean ret = isSkipSetDescriptor;
        if (!ret) {
            ret = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            JL_Log.i(TAG, "..descriptor : .setValue  ret : " + ret);
            if (!ret) {
                retryCount++;
                if (retryCount < 3) {//重试最大次数为3次
                    JL_Log.i(TAG, "-tryToWriteDescriptor- : retryCount : " + retryCount + ", isSkipSetValue :  false");
                    SystemClock.sleep(50);
                    return tryWriteDescriptor(gatt, descriptor, retryCount, false);
                } else {
                    return false;
                }

            } else {
                retryCount = 0;
            }
        }

        // writeDescriptor only starts the request; its result reaches onDescriptorWrite, which
        // reports it through onBleNotificationStatus.
        if (ret) {
            ret = gatt.writeDescriptor(descriptor);
            JL_Log.i(TAG, "..bluetoothGatt : .writeDescriptor  ret : " + ret);
            if (!ret) {
                retryCount++;
                if (retryCount < 3) {//重试最大次数为3次
                    JL_Log.i(TAG, "-tryToWriteDescriptor- 2222 : retryCount : " + retryCount + ", isSkipSetValue :  true");
                    SystemClock.sleep(50);
                    return tryWriteDescriptor(gatt, descriptor, retryCount, true);
                } else {
                    return false;
                }
            }
        }
        return ret;
    }

    /**
     * 向BLE通道写数据
     *
     * @param device                  BLE设备
     * @param gattServiceUUID         服务UUID
     * @param gattCharacteristicsUUID 通道UUID
     * @param data                    发送的数据
     * @return 错误码。0代表成功
     */
    @Override
    public synchronized int writeDataToBLEDevice(final BluetoothDevice device, UUID gattServiceUUID, UUID gattCharacteristicsUUID, final byte[] data) {
        // Synchronized on this, so two calls of this method cannot interleave their packets in the
        // queue. Returns 8193 without a GATT, 4112 when the service or characteristic is missing,
        // 4097 for empty data, and 0 once the packets are handed to sendPacket; write results
        // arrive later, per packet, through onCharacteristicWrite.
        BluetoothGatt bluetoothGatt = getDeviceGatt(device);
        if (bluetoothGatt == null) {
            JL_Log.w(TAG, "writeDataToBLEDevice----> bluetoothGatt is null");
            return 8193;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(gattServiceUUID);
        if (gattService == null) {
            JL_Log.w(TAG, "writeDataToBLEDevice----> gattService is null");
            return 4112;
        }
        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(gattCharacteristicsUUID);
        if (gattCharacteristic == null) {
            JL_Log.w(TAG, "writeDataToBLEDevice----> characteristic is null");
            return 4112;
        }
        if (data.length == 0) {
            JL_Log.w(TAG, "writeDataToBLEDevice----> writeData is null");
            return 4097;
        }
        // Data is split into full blocks plus one shorter tail. Example with 45 bytes and a block
        // size of 20: count is 2, giving packets from offsets 0 and 20, and 45 % 20 = 5 leaves a
        // 5-byte tail copied from offset 40.
        int count = data.length / WRITE_DATA_BLOCK_SIZE;
        byte[] tmp;
        int packetMaxLen = WRITE_DATA_BLOCK_SIZE; //要根据实际情况调整包的大小
        // pendingWriteData keeps the whole buffer; onCharacteristicWrite passes it to
        // onBleWriteStatus on every packet write, not just the single packet.
        pendingWriteData = data;
        for (int i = 0; i < count; i++) {
            tmp = new byte[packetMaxLen];
            System.arraycopy(data, i * packetMaxLen, tmp, 0, tmp.length);
            sendPacket(bluetoothGatt, gattCharacteristic, tmp);
        }

        // A length that is an exact multiple of the block size adds no tail, so 40 bytes give
        // exactly two packets.
        if (data.length % packetMaxLen != 0) {
            tmp = new byte[data.length % packetMaxLen];
            System.arraycopy(data, data.length - data.length % packetMaxLen, tmp, 0, tmp.length);
            sendPacket(bluetoothGatt, gattCharacteristic, tmp);
        }

        return 0;
    }

    /**
     * 设置返回接收数据的广播 以及广播接受者
     */
    private void registerAclReceiver() {
        // Registers only once; a second call while the receiver exists does nothing, which leaves
        // a single registration for unregisterAclReceiver to undo.
        if (bleReceiver == null) {
            bleReceiver = new BluetoothBleReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            CommonUtil.getMainContext().registerReceiver(bleReceiver, filter);

        }
    }

    /**
     * 释放广播和广播的接受者
     */
    private void unregisterAclReceiver() {
        // The field is cleared after unregistering, so a repeated call does not unregister twice.
        if (bleReceiver != null) {
            CommonUtil.getMainContext().unregisterReceiver(bleReceiver);
            bleReceiver = null;
        }
    }

    /**
     * 添加连接好的设备信息
     *
     * @param gatt   设备GATT
     * @param device 蓝牙对象
     */
    public final void addConnectedGatt(BluetoothGatt gatt, BluetoothDevice device) {
        // Under the lock, the GATT is recorded if it is new and leftover packets from an earlier
        // link are dropped. The device is appended once, which makes it the current device for
        // getConnectedBLEDevice.
        synchronized (this) {
            if (!bluetoothGatts.contains(gatt))
                bluetoothGatts.add(gatt);
            dataQueue.clear();//连接成功，重置这个数据队列
            currentWriteData = null;
            if (!isDeviceConnected(device)) {
                connectedDevices.add(device);
            }
        }
        // Reported outside the lock; status 1 clears connectingBleDevice in notifyConnectStatus.
        // The send thread is ensured after the queue was emptied, so it starts without stale
        // packets.
        notifyConnectStatus(device, 1);
        ensureSendThread();
    }

    /**
     * 判断是否已连接设备
     *
     * @param device 需要判断的设备
     * @return true/false
     */
    public final boolean isDeviceConnected(BluetoothDevice device) {
        // Scans the connected list under the lock, comparing with BluetoothUtil.deviceEquals.
        boolean isFound = false;
        synchronized (this) {
            for (BluetoothDevice d : connectedDevices) {
                if (BluetoothUtil.deviceEquals(device, d)) {
                    isFound = true;
                    break;
                }
            }
        }
        JL_Log.i(TAG, "-isContainsBleDevice- isFound ： " + isFound);
        return isFound;
    }

    /**
     * 等待-唤醒 获取结果并发送数据的自线程
     */
    private class SendDataThread extends Thread {
        /**
         * running is set by start and cleared by stopThread. waitingForData means the loop is
         * parked on an empty queue; waitingForResult means it is parked after a write the stack
         * accepted.
         */
        public volatile boolean running, waitingForData, waitingForResult;
        /**
         * Counts consecutive failed attempts at the head packet; it is reset on success and after
         * a packet is dropped.
         */
        public int retryCount = 0;

        /**
         * -1 means no result yet. wakeUp stores the write callback's status here before notifying,
         * and the loop resets it to -1 after a success or a dropped packet.
         */
        public volatile int sendStatus = -1;

        /**
         * Every queued packet goes to whichever GATT and characteristic the latest addPacket
         * stored, including packets queued before that call.
         */
        public BluetoothGatt gatt;
        public BluetoothGattCharacteristic characteristic;

        // 构造方法，指定线程名称为SendDataThread
        private SendDataThread() {
            super("SendDataThread");
        }

        // 发送数据的逻辑
        @Override
        public void run() {
            // The loop holds the queue's monitor for its whole run and releases it only inside
            // wait(), so addPacket and wakeUp can signal it only while it is parked. Each pass
            // peeks the head packet, writes it and waits for the result. A packet leaves the queue
            // only on success or after three failures, so packets go out one at a time in queue
            // order.
            JL_Log.i(TAG, "SendDataThread start");
            synchronized (dataQueue) {
                while (running) {
                    waitingForResult = false;
                    //判断数据队列是否为空，为空就等待，不是就取数据进行发送
                    if (dataQueue.isEmpty()) {
                        // The flag tells addPacket that a notify is needed; a wakeup on an empty
                        // queue just loops back to recheck running and the queue.
                        waitingForData = true;
                        JL_Log.w(TAG, "SendDataThread----> data list is empty., waiting for data");
                        try {
                            dataQueue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    waitingForData = false;
                    // Peek rather than poll: the packet stays at the head until its write succeeds
                    // or is given up, so a retry writes the same bytes.
                    currentWriteData = dataQueue.peek();
                    if (currentWriteData == null || currentWriteData.length <= 0) {
                        continue;
                    }

                    JL_Log.w(TAG, "writeDataToBLEDevice----> 666, data [" + CHexConver.byte2HexStr(currentWriteData, currentWriteData.length > 20 ? 20 : currentWriteData.length) + "]");
                    characteristic.setValue(currentWriteData);
                    // A refused writeCharacteristic starts no operation and gets no callback, so
                    // the failure is recorded at once and the loop goes straight to the retry
                    // count without waiting.
                    if (!gatt.writeCharacteristic(characteristic)) {
                        sendStatus = BluetoothGatt.GATT_FAILURE;
                    } else {
                        waitingForResult = true;
                        JL_Log.w(TAG, "writeDataToBLEDevice----> 9999, waiting fo result.");
                        try {
                            // Released here and woken by wakeUp, which onCharacteristicWrite
                            // triggers through notifySendStatus after the status is stored.
                            dataQueue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    JL_Log.w(TAG, "writeDataToBLEDevice----> AAAAA, send status : " + sendStatus);
                    // Status 0, which stopThread also supplies through wakeUp(0), counts as
                    // success.
                    if (sendStatus == BluetoothGatt.GATT_SUCCESS) {
                        retryCount = 0;
                        // The written packet itself is removed: an MTU change or a new link may
                        // have cleared the queue meanwhile, and its head is then an unsent packet.
                        dataQueue.remove(currentWriteData);
                        sendStatus = -1;
                        continue;
                    }
                    // Example: the head packet fails on three passes and retryCount goes 1, 2, 3;
                    // on the third, the packet is removed, the count and status are reset, and
                    // onError is raised, after which the next packet is tried.
                    if (++retryCount >= 3) {
                        retryCount = 0;
                        dataQueue.remove(currentWriteData);
                        sendStatus = -1;
                        //重复发送失败3次，丢弃该数据并回调错误
                        onError(new BaseError(3, 12290, "send data failed."));
                    }
                    //睡眠50ms，避免发送过快
                    try {
                        // The 50 ms pause after a failure happens while the queue's lock is still
                        // held, so the synchronized blocks of addPacket and wakeUp wait it out.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached once running is false; the result flags are reset for any later reader.
            waitingForResult = false;
            sendStatus = -1;
            // Unless a newer thread has replaced it, the thread clears the outer reference itself
            // on exit, so ensureSendThread creates a new thread next time.
            if (sendDataThread == null || sendDataThread == this) {
                if (dataQueue != null) {
                    dataQueue.clear();
                }
                sendDataThread = null;
            }
            JL_Log.i(TAG, "SendDataThread exit");
        }

        // 向发送队列中添加数据
        public final boolean addPacket(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data) {
            // Runs on the writer's thread. put on this default-capacity LinkedBlockingQueue does
            // not block, and the queue's lock is taken only afterwards for the notify.
            JL_Log.w(TAG, "-SendDataThread- addData >>>>> .");
            this.gatt = gatt;
            this.characteristic = characteristic;
            try {
                dataQueue.put(data);//添加到队列中等待发送数据
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // The thread is notified only when it is idle waiting for data. A notify while it
            // waits for a write result would be taken as that result and read a stale sendStatus.
            // The flags are read under the queue's lock, which the thread gives up only in wait().
            synchronized (dataQueue) {
                if (waitingForData && !waitingForResult) {
                    waitingForData = false;
                    dataQueue.notify();
                }
            }
            return true;
        }

        // 唤醒线程，使其获得发送结果继续发送队列中的数据
        public final void wakeUp(int status) {
            // The status is stored before notifying, so the woken loop reads it. notifyAll is used
            // when both flags are set, so the pending wait is reached; with neither flag set,
            // nothing is notified and only the stored status remains.
            JL_Log.w(TAG, "-SendDataThread- wakeUp >>>>> .");
            this.sendStatus = status;
            synchronized (dataQueue) {
                if (waitingForResult) {//等待结果的情况
                    if (waitingForData) {
                        dataQueue.notifyAll();//唤醒所有线程
                    } else {
                        dataQueue.notify();//唤醒另一个阻塞的线程
                    }
                } else if (waitingForData) {
                    dataQueue.notify();
                }
            }
        }

        // 停止线程的运行
        public final synchronized void stopThread() {
            JL_Log.w(TAG, "-SendDataThread- stopThread >>>>> .");
            // Clearing running and then waking with status 0 lets a loop parked on a result finish
            // that pass as a success, and a loop parked on an empty queue recheck running; either
            // way it leaves at its next check.
            running = false;
            wakeUp(0);
        }

        // 判断线程是否正在运行
        public boolean isRunning() {
            return running;
        }

        // 启动线程的运行，同时将running标志位设置为true
        @Override
        public synchronized void start() {
            // running is set before the thread runs, so the loop does not exit on its first check
            // and isRunning is true right after start.
            running = true;
            super.start();
        }

    }


    /**
     * 设置块大小
     *
     * @param device    设备
     * @param blockSize 块大小
     * @return 错误码：0代表成功
     */
    public int setBleDataBlockSize(BluetoothDevice device, final int blockSize) {
        // Returns 4114 without a GATT and otherwise 0 at once; the request is posted to the main
        // handler, and the outcome comes through onBleDataBlockChanged.
        BluetoothGatt gatt = getDeviceGatt(device);
        if (gatt == null) {
            JL_Log.e(TAG, "--setBleDataBlockSize-- 11111");
            return 4114;
        }
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    JL_Log.e(TAG, "--setBleDataBlockSize-- 22222");
                    // The 3 added to the block size is the ATT header, which onMtuChanged
                    // subtracts again. Example: a block size of 244 asks for an MTU of 247, and a
                    // granted 247 sets WRITE_DATA_BLOCK_SIZE back to 244. A refused request
                    // reports the unchanged size with 4115.
                    boolean ret = gatt.requestMtu(blockSize + 3);
                    if (!ret) {
                        JL_Log.e(TAG, "--setBleDataBlockSize-- 33333");
                        onBleDataBlockChanged(device, WRITE_DATA_BLOCK_SIZE, 4115);
                    }
                } else {
                    JL_Log.e(TAG, "--setBleDataBlockSize-- 44444");
                    // requestMtu needs Android 5.0, so older releases report the current size with
                    // 4115 straight away.
                    onBleDataBlockChanged(device, WRITE_DATA_BLOCK_SIZE, 4115);
                }
            }
        });
        return 0;
    }

    @Override
    public void finalize() throws Throwable {
        // The only place the ACL receiver is unregistered, tied to garbage collection of this
        // object.
        unregisterAclReceiver();
        super.finalize();
    }

    /**
     * 蓝牙广播接收器
     */
    private class BluetoothBleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action or a device are ignored; only ACL disconnect and
            // connect reach onBtDeviceConnectStatus, with 0 and 1.
            if (null != intent) {
                String action = intent.getAction();
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (!TextUtils.isEmpty(action) && device != null) {
                    switch (action) {
                        case BluetoothDevice.ACTION_ACL_DISCONNECTED://ACL断开通知
                            JL_Log.i(TAG, "BluetoothSerialReceiver: ACTION_ACL_DISCONNECTED, device : " + BluetoothUtil.printBtDeviceInfo(device));
                            onBtDeviceConnectStatus(device, 0);
                            break;

                        case BluetoothDevice.ACTION_ACL_CONNECTED://ACL已连接通知
                            JL_Log.i(TAG, "BluetoothSerialReceiver: ACTION_ACL_CONNECTED, device : " + BluetoothUtil.printBtDeviceInfo(device));
                            onBtDeviceConnectStatus(device, 1);
                            break;
                    }
                }
            }
        }
    }

    /**
     * 设备状态改变回调
     *
     * @param device        BLE设备
     * @param connectStatus 新的状态
     */
    public final void notifyConnectStatus(BluetoothDevice device, int connectStatus) {
        // Drops events for a device that is neither connected nor the one being connected while
        // another device is connecting. Example: with A connecting and B not connected, a failure
        // for B is ignored and A stays connecting; when nothing is connecting, every event passes.
        if (!isDeviceConnected(device) && connectingBleDevice != null && !BluetoothUtil.deviceEquals(device, connectingBleDevice)) {
            JL_Log.e(TAG, "-notifyBleConnectStatus- device is not equals. device : " + BluetoothUtil.printBtDeviceInfo(device) + ", mConnectingBleDevice : " + BluetoothUtil.printBtDeviceInfo(connectingBleDevice));
            return;
        }

        // Any accepted status ends a retry chain, so a later failure may schedule a retry again.
        retryingConnect = false;
        // Status 3, which is sent while a connection is still in progress, keeps the connecting
        // device; every other status clears it.
        if (connectStatus != 3) {
            connectingBleDevice = null;
        }
        JL_Log.i(TAG, "-notifyBleConnectStatus- status ： " + connectStatus);
        //通知连接状态
        onBleConnection(device, connectStatus);
    }


    /**
     * 给BLE连接设发送数据
     *  @param gatt               设备GATT
     * @param characteristic     发送信道
     * @param data               发送的数据
     */
    public final void sendPacket(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data) {
        //向发送队列添加数据，并唤醒线程继续发送
        if (sendDataThread != null && sendDataThread.isRunning()) {
            // Packets are queued only while a running send thread exists; otherwise the call does
            // nothing.
            sendDataThread.addPacket(gatt, characteristic, data);
        }
    }

    /**
     * 通知发送数据并发送
     *
     * @param status 发送返回状态
     */
    public final void notifySendStatus(int status) {
        if (sendDataThread != null) {
            // Without a send thread the status goes nowhere here; onCharacteristicWrite still
            // passes it to onBleWriteStatus.
            sendDataThread.wakeUp(status);
        }
    }

    /**
     * 蓝牙服务回调
     */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (null == gatt) return;
            BluetoothDevice device = gatt.getDevice();
            JL_Log.e(TAG, "ble ConnectionStateChange device :" + device.getName() + " , status:" + status + " newState:" + newState);
            // Only a successful status together with a connected or connecting state counts as
            // progress; any other status, or a disconnected state, is handled as loss of the link.
            if (status == BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {//已连接
                    retryingConnect = false;
                    // addConnectedGatt records the GATT and device, reports status 1 and starts
                    // the send thread.
                    addConnectedGatt(gatt, gatt.getDevice());
                } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                    notifyConnectStatus(device, 3);
                }
            } else {
                BluetoothDevice foundDevice = null;
                boolean isFound = false;
                // Under the lock that guards both lists, the device is removed from the connected
                // list, and the GATT is closed and dropped. isFound records whether the link had
                // been connected, which selects the retry rule below.
                synchronized (BluetoothBleConnect.this) {
                    for (BluetoothDevice d : getConnectedDeviceList()) {
                        if (d.getAddress().equals(device.getAddress())) {
                            isFound = true;
                            foundDevice = d;
                            break;
                        }
                    }
                    if (foundDevice != null) {
                        getConnectedDeviceList().remove(foundDevice);
                    }

                    // close() runs on every failure or disconnect, including for GATTs that
                    // disconnectBLEDevice already removed after only disconnecting them.
                    gatt.close();

                    if (getGattList().contains(gatt)) {
                        JL_Log.e(TAG, "ble ConnectionStateChange: close gatt 1 " + Thread.currentThread().getName());
                        getGattList().remove(gatt);
                    }

                }
                // A link that was connected and drops with status 8 gets one reconnect after 1000
                // ms, unless a retry is already running or DeviceStatusManager reports the device
                // through isAuthBtDevice. The connecting device is cleared first, so
                // connectBLEDevice does not treat the request as already in progress. The early
                // return skips stopping the send thread and resetting the block size.
                if (isFound && status == 8 && !isRetryingConnect() && !DeviceStatusManager.getInstance().isAuthBtDevice(device)) {
                    JL_Log.i(TAG, "connection time. retry...");
                    setRetryingConnect(true);
                    CommonUtil.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setConnectingDevice(null);
                            connectBLEDevice(device);
                        }
                    }, 1000);
                    return;
                } else if (isFound) {
                    JL_Log.w(TAG, "found connect device....");
                    // Status 0 is reported when a connected device is lost and no retry is
                    // scheduled.
                    notifyConnectStatus(device, 0);
                } else {
                    JL_Log.w(TAG, "not found connect device.");
                    // A device that never connected gets one retry after 1000 ms for status 133 or
                    // 64; otherwise, or while a retry is running, status 2 is reported. Example: a
                    // first attempt fails with 133 and a retry is scheduled; if the retry also
                    // fails with 133, retryingConnect is still true, so status 2 ends the attempt.
                    if ((status == 133 || status == 64) && !isRetryingConnect()) {
                        JL_Log.i(TAG, "not found connect device. retry...");
                        setRetryingConnect(true);
                        CommonUtil.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setConnectingDevice(null);
                                connectBLEDevice(device);
                            }
                        }, 1000);
                        return;
                    }
                    notifyConnectStatus(device, 2);
                }
                // Every path that did not schedule a retry stops the send thread and restores the
                // 20-byte block size for the next link.
                stopSendThread();
                WRITE_DATA_BLOCK_SIZE = 20;
            }
        }

        /**
         * Callback indicating the result of a characteristic write operation.
         *
         * @param gatt  the device.
         * @param characteristic  the characteristics of the write operation.
         * @param status  a value of @link BluetoothGatt#GATT_SUCCESS.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The send thread is woken before the upper layer hears of the write, so it can move
            // on to the next packet independently of onBleWriteStatus.
            JL_Log.w(TAG, "onCharacteristicWrite---->, status = " + status + ", mDataList size : " + dataQueue.size());
            notifySendStatus(status);
            UUID gattServiceUUID = characteristic.getService().getUuid();
            UUID gattCharacteristicsUUID = characteristic.getUuid();
            onBleWriteStatus(gatt.getDevice(), gattServiceUUID, gattCharacteristicsUUID, pendingWriteData, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // On success the block size becomes mtu - 3, and queued packets cut to the old size
            // are dropped; the report goes out for every status, with the old size on failure.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                WRITE_DATA_BLOCK_SIZE = mtu - 3;
                dataQueue.clear();//MTU已改变，重置这个发送队列
            }
            JL_Log.e(TAG, "--onMtuChanged-- WRITE_DATA_BLOCK_SIZE : " + WRITE_DATA_BLOCK_SIZE);
            onBleDataBlockChanged(gatt.getDevice(), WRITE_DATA_BLOCK_SIZE, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            if (gatt != null) {
                JL_Log.i("onReliableWriteCompleted device",
                        (gatt.getDevice() != null ? gatt.getDevice().getName() : "null"));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // Notification is reported as enabled only for GATT_SUCCESS; when the descriptor has
            // no characteristic, both UUIDs are passed as null.
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            Object value = null;
            Object serviceUUID = null;
            if (characteristic != null) {
                value = characteristic.getUuid();
                serviceUUID = characteristic.getService().getUuid();
            }
            JL_Log.i("onDescriptorWrite UUID", value != null ? value.toString() : "");
            onBleNotificationStatus(gatt.getDevice(), (UUID) serviceUUID, (UUID) value, status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Incoming notifications are forwarded as the characteristic's current value, together
            // with its service and characteristic UUIDs.
            byte[] data = characteristic.getValue();
            UUID gattServiceUUID = characteristic.getService().getUuid();
            UUID gattCharacteristicsUUID = characteristic.getUuid();
            BluetoothDevice device = gatt.getDevice();
            onBleDataNotification(device, gattServiceUUID, gattCharacteristicsUUID, data);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            JL_Log.w(TAG, "onServicesDiscovered........" + status);
            // Services are passed on whatever the status, which leaves the status check to
            // onBleServiceDiscovery.
            BluetoothDevice device = gatt.getDevice();
            List<BluetoothGattService> gattServices = gatt.getServices();
            onBleServiceDiscovery(device, status, gattServices);
        }
    };


    private List<BluetoothDevice> getConnectedDeviceList() {
        // Returns the live list, not a copy; the connection callback changes it only while holding
        // this object's lock.
        return connectedDevices;
    }

    private boolean setRetryingConnect(boolean retryingConnect) {
        // Returns the value it stored.
        this.retryingConnect = retryingConnect;
        return retryingConnect;
    }

    private boolean isRetryingConnect() {
        return retryingConnect;
    }

    private List<BluetoothGatt> getGattList() {
        return bluetoothGatts;
    }

    private BluetoothDevice setConnectingDevice(BluetoothDevice device) {
        // Sets connectingBleDevice directly; the retry runnables pass null, so connectBLEDevice
        // accepts the repeated request.
        this.connectingBleDevice = device;
        return device;
    }

    private void stopSendThread() {
        // Stops the send thread through releaseSendThread when a link ends without a retry.
        releaseSendThread();
    }
}
