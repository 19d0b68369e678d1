/*
 * Manages one SPP (RFCOMM) link to a classic Bluetooth device. connectSPPDevice checks the current
 * state and pairs the device if needed, letting onBondStatus resume once bonding ends.
 * startConnectSpp then starts ConnectionThread, which opens the socket and stores its streams
 * before starting ReceiveDataThread. That thread reads chunks and passes them to
 * onSppDataNotification until the stream changes or fails. The socket, stream and device fields
 * are shared by these threads and the synchronized methods. Every state change goes through
 * notifySppState, which forwards it to onSppStatus or, for the replaced mLastDevice, to
 * disconnectByProfiles.
 */
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jieli.bluetooth.constant.BluetoothConstant;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>SPP协议实现</p>
 *
 */
public abstract class BluetoothSpp extends BluetoothBreProfiles {
    /**
     * Set by startConnectSpp and cleared by the thread itself in its finally block; its connecting
     * flag decides whether a new attempt may start.
     */
    public ConnectionThread mConnectionThread;
    public ReceiveDataThread mReceiveDataThread;
    /**
     * Socket and streams are assigned only by ConnectionThread and closed and nulled only by
     * disconnectSPPDevice; the receive thread watches mBluetoothInputStream to tell when its
     * connection has been replaced.
     */
    public BluetoothSocket mBluetoothSocket;
    public InputStream mBluetoothInputStream;
    public OutputStream mBluetoothOutputStream;
    /**
     * True while waiting for bonding started by tryToPair; onBondStatus consumes it and either
     * connects or gives up.
     */
    public boolean mIsNeedConnectSpp;
    /**
     * Set while pairing or connecting; notifySppState clears it for every status except 3.
     */
    public BluetoothDevice mConnectingSppDevice;
    public BluetoothDevice mConnectedSppDevice;
    /**
     * The previously connected device being replaced; notifySppState diverts its events away from
     * onSppStatus.
     */
    public BluetoothDevice mLastDevice;

    public BluetoothSpp(Context context) {
        super(context);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * 连接spp device
     */
    @Override
    public synchronized void connectSPPDevice(BluetoothDevice device) {
        // Scanning is stopped before a connection attempt.
        if (isDeviceScanning()) {
            stopDeviceScan();
        }
        // The same device already connected reports status 4 and stops here. A different one is
        // first saved as mLastDevice, so the status 0 sent while disconnecting it goes to
        // disconnectByProfiles rather than onSppStatus.
        if (mConnectedSppDevice != null) {
            if (BluetoothUtil.deviceEquals(mConnectedSppDevice, device)) {
                JL_Log.i(TAG, "-connectSPPDevice- connecting, mConnectedDevice : " + mConnectedSppDevice.getName());
                notifySppState(device, 4);
                return;
            } else {
                mLastDevice = mConnectedSppDevice;
                disconnectSPPDevice(mConnectedSppDevice);
            }
        }
        // A repeat request for the device already being connected reports 3 and starts no second
        // attempt.
        if (BluetoothUtil.deviceEquals(mConnectingSppDevice, device)) {
            JL_Log.i(TAG, "-connectSPPDevice- CONNECTION_CONNECTING ");
            notifySppState(device, 3);
            return;
        }
        // The cached classic device may replace the argument; a null or BLE result is refused with
        // status 2.
        device = getCacheEdrDevice(device);
        JL_Log.i(TAG, "-connectSPPDevice- device : " + (device == null ? "null" : device.getName()));
        if (device == null || BluetoothUtil.isBleDevice(device)) {
            JL_Log.w(TAG, "-connectSPPDevice- ret : false....... ");
            notifySppState(device, 2);
            return;
        }
        boolean isPaired = isPaired(device);
        JL_Log.i(TAG, "-connectSPPDevice- isPaired : " + isPaired);
        // An unpaired device is not connected here; if pairing starts, it is recorded as
        // connecting and onBondStatus calls startConnectSpp once bonding ends.
        if (!isPaired) {
            mIsNeedConnectSpp = tryToPair(device);
            JL_Log.i(TAG, "-connect spp- pair ret : " + mIsNeedConnectSpp);
            if (!mIsNeedConnectSpp) {
                notifySppState(device, 2);
            } else {
                mConnectingSppDevice = device;
            }
            return;
        }
        startConnectSpp(device);
    }

    public final void startConnectSpp(BluetoothDevice device) {
        JL_Log.i(TAG, "-startConnectSpp- device : " + (device == null ? "null" : device.getName()) + ", mConnectionThread : " + mConnectionThread);
        // A new thread starts only when none exists or the current one is not inside its connect
        // block.
        if ((device != null) && (mConnectionThread == null || !mConnectionThread.connecting)) {//不在连接中的情况下
            mConnectingSppDevice = device;
            mConnectionThread = new ConnectionThread(device);
            mConnectionThread.start();
        }
    }

    /**
     * 断开spp device
     */
    @Override
    public synchronized boolean disconnectSPPDevice(BluetoothDevice device) {
        JL_Log.i(TAG, "-disconnectSPPDevice- device : " + (device == null ? "null" : device.getName()));
        // A null argument means whatever is connected, which the failure path uses to clean up a
        // half-opened socket. Any other device that is not the connected one returns false with
        // nothing changed.
        if (device == null || BluetoothUtil.deviceEquals(device, mConnectedSppDevice)) {
            if (isDeviceScanning()) {
                stopDeviceScan();
            }
            if (mIsNeedConnectSpp) {
                mIsNeedConnectSpp = false;
            }
            // Each close failure is printed and ignored, and the field is nulled anyway, so
            // cleanup always reaches the later steps.
            if (mBluetoothSocket != null) {
                try {
                    mBluetoothSocket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mBluetoothSocket = null;
            }
            if (mBluetoothInputStream != null) {
                try {
                    mBluetoothInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mBluetoothInputStream = null;
            }
            if (mBluetoothOutputStream != null) {
                try {
                    mBluetoothOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mBluetoothOutputStream = null;
            }
            if (mConnectingSppDevice != null) {
                mConnectingSppDevice = null;
            }
            // Nulling the field, together with the nulled input stream, makes a running receive
            // thread see a replaced stream and stop; a read blocked on the closed socket ends with
            // an exception.
            mReceiveDataThread = null;
            // Status 0 is sent only if a device was connected; on the connect-failure path none
            // was, and the caller sends 2 itself.
            if (mConnectedSppDevice != null) {
                notifySppState(mConnectedSppDevice, 0);
                mConnectedSppDevice = null;
            }
            return true;
        }
        return false;
    }

    private class ConnectionThread extends Thread {
        public BluetoothDevice device;
        public boolean connecting;

        private ConnectionThread(BluetoothDevice device) {
            super("ConnectionThread");
            this.device = device;
        }

        /**
         * Reports 3, then blocks in connect. The finally block clears connecting and
         * mConnectionThread whether connect succeeded or threw, so a later startConnectSpp is not
         * blocked.
         */
        @Override
        public synchronized void run() {
            JL_Log.i(TAG, "spp connect start. mDevice : " + BluetoothUtil.printBtDeviceInfo(device));
            boolean status = false;
            if (device != null) {
                try {
                    connecting = true;
                    mConnectingSppDevice = device;
                    notifySppState(device, 3);
                    mBluetoothSocket = device.createRfcommSocketToServiceRecord(BluetoothConstant.UUID_SPP);
                    mBluetoothSocket.connect();
                    mBluetoothInputStream = mBluetoothSocket.getInputStream();
                    mBluetoothOutputStream = mBluetoothSocket.getOutputStream();
                    status = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    JL_Log.e(TAG, "spp connect occurred exception : " + e.getMessage());
                } finally {
                    connecting = false;
                    mConnectionThread = null;
                }
                // On failure, disconnectSPPDevice(null) closes any partly opened socket and then
                // status 2 clears the connecting device. On success the device is stored as
                // connected before status 1, which clears only the connecting device, and reading
                // starts.
                if (!status) {
                    JL_Log.e(TAG, "spp connect failed.");
                    disconnectSPPDevice(null);
                    notifySppState(device, 2);
                } else {
                    JL_Log.i(TAG, "spp connect ok.");
                    mConnectedSppDevice = device;
                    notifySppState(device, 1);
                    startReceiveThread();
                }
            }
            JL_Log.i(TAG, "ConnectionThread exit");
        }
    }

    /**
     * At most one receive thread at a time; it must start after the streams are set, because the
     * thread captures mBluetoothInputStream when constructed.
     */
    public final void startReceiveThread() {
        if (null == mReceiveDataThread) {
            mReceiveDataThread = new ReceiveDataThread();
            mReceiveDataThread.start();
        }
    }

    /**
     * 数据接收线程，负责接收数据，数据处理需要单开线程或者加入队列
     */
    private class ReceiveDataThread extends Thread {
        /**
         * Captured once, so the thread keeps reading this connection's stream even after the field
         * is replaced.
         */
        private final InputStream inputStream = mBluetoothInputStream;

        public ReceiveDataThread() {
            super("ReceiveDataThread");
        }

        @Override
        public void run() {
            JL_Log.i(TAG, "ReceiveDataThread start.");
            byte[] buffer = new byte[4096];
            while (true) {
                try {
                    // A result of 0 or less is not data; the loop sleeps 30 ms and reads again
                    // until the stream is replaced or throws.
                    int read = inputStream.read(buffer);
                    if (read <= 0) {
                        Thread.sleep(30);
                    } else {
                        // Only the bytes read are passed on, e.g. 10 bytes read gives a 10-byte
                        // array, while the 4096-byte buffer is reused.
                        byte[] data = new byte[read];
                        System.arraycopy(buffer, 0, data, 0, read);
                        onSppDataNotification(mConnectedSppDevice, data);
                    }
                } catch (Exception e) {
                    JL_Log.e(TAG, "-ReceiveDataThread- have an exception : " + e.toString());
                    e.printStackTrace();
                    break;
                }
                // Stops once disconnect or a newer connection has changed the shared stream field.
                if (mBluetoothInputStream != inputStream) {
                    break;
                }
            }
            // Locks the outer object so cleanup cannot interleave with connect, disconnect or
            // write. An old thread disconnects only if its stream is still current, and clears the
            // field only if it still refers to itself, so a newer connection is left alone.
            synchronized (BluetoothSpp.this) {
                if (mBluetoothInputStream == inputStream) {
                    disconnectSPPDevice(null);
                }
                if (mReceiveDataThread == this) {
                    mReceiveDataThread = null;
                }
            }
            JL_Log.i(TAG, "ReceiveDataThread exit");
        }
    }

    /**
     * 获取已连接的spp device
     */
    public BluetoothDevice getConnectedSPPDevice() {
        return mConnectedSppDevice;
    }

    /**
     * 向已连接的spp device发送数据
     */
    @Override
    public synchronized boolean writeDataToSppDevice(BluetoothDevice device, byte[] data) {
        if (data == null) {
            JL_Log.w(TAG, "-writeDataToSppDevice- data is null.");
            return false;
        }
        if (!BluetoothUtil.deviceEquals(device, mConnectedSppDevice)) {
            JL_Log.w(TAG, "-writeDataToSppDevice- device not equals.");
            return false;
        }
        if (mBluetoothOutputStream == null) {
            JL_Log.w(TAG, "-writeDataToSppDevice- bluetoothOutputStream is null.");
            return false;
        }
        try {
            mBluetoothOutputStream.write(data);
            return true;
        } catch (Exception e) {
            JL_Log.w(TAG, "-writeDataToSppDevice- have an exception : " + e.toString());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取上一个连接设备
     */
    public BluetoothDevice getLastDevice() {
        return mLastDevice;
    }

    public void setConnectingSppDevice(BluetoothDevice device) {
        mConnectingSppDevice = device;
    }

    public BluetoothDevice getSppConnectingDevice() {
        return mConnectingSppDevice;
    }

    public boolean isNeedConnectSpp() {
        return mIsNeedConnectSpp;
    }

    public boolean isSppConnecting() {
        JL_Log.i(TAG, "-isSppConnecting- mConnectingSppDevice : " + mConnectingSppDevice);
        return mConnectingSppDevice != null;
    }

    public void setLastDevice(BluetoothDevice device) {
        mLastDevice = device;
    }

    /**
     * Events for mLastDevice never reach onSppStatus: statuses 2 and 0 call disconnectByProfiles
     * and the rest are dropped. Other events are forwarded, then any status but 3 clears the
     * connecting device, and 0 or 2 also clear the connected one.
     */
    public final void notifySppState(BluetoothDevice device, int status) {
        if (mLastDevice != null && BluetoothUtil.deviceEquals(device, mLastDevice)) {
            JL_Log.i(TAG, "-notifySppState- mLastDevice \uff1a " + mLastDevice.getName());
            if (status == 2 || status == 0) {
                disconnectByProfiles(mLastDevice);
            }
            return;
        }
        JL_Log.i(TAG, "-notifySppState- status \uff1a " + status);
        onSppStatus(device, status);
        if (status != 3) {
            mConnectingSppDevice = null;
            if (status == 0 || status == 2) {
                mConnectedSppDevice = null;
            }
        }
    }

    /**
     * Returns early on a null intent, an empty action or a missing device; for ACL connect and
     * disconnect events it only logs.
     */
    private class BluetoothSerialReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (TextUtils.isEmpty(action) || device == null) {
                return;
            }
            switch (action) {
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    JL_Log.i(TAG, "BluetoothSerialReceiver: ACTION_ACL_CONNECTED, device : " + BluetoothUtil.printBtDeviceInfo(device));
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    JL_Log.i(TAG, "BluetoothSerialReceiver: ACTION_ACL_DISCONNECTED, device : " + BluetoothUtil.printBtDeviceInfo(device));
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Acts only for a classic device that matches a pairing started by connectSPPDevice.
     * BOND_BONDED starts the connection. BOND_NONE disconnects the BLE device whose address
     * DeviceAddrManager maps from this one and reports 2. Other bond states leave the wait in
     * place.
     */
    @Override
    public void onBondStatus(BluetoothDevice device, int status) {
        super.onBondStatus(device, status);
        JL_Log.w(TAG, "spp -onBondStatus- device : " + BluetoothUtil.printBtDeviceInfo(device)
                + ", status : " + status + ",isNeedConnectSpp : " + mIsNeedConnectSpp
                + ", mConnectingSppDevice : " + BluetoothUtil.printBtDeviceInfo(mConnectingSppDevice));
        if (device == null || BluetoothUtil.isBleDevice(device)) {
            return;
        }
        if (mIsNeedConnectSpp && BluetoothUtil.deviceEquals(mConnectingSppDevice, device)) {
            if (status == BluetoothDevice.BOND_BONDED) {
                mIsNeedConnectSpp = false;
                startConnectSpp(device);
            } else if (status == BluetoothDevice.BOND_NONE) {
                mIsNeedConnectSpp = false;
                disconnectBLEDevice(getRemoteDevice(DeviceAddrManager.getInstance().getDeviceAddr(device.getAddress())));
                notifySppState(device, 2);
            }
        }
    }

    /**
     * When the adapter is off, both device references are cleared, so a later connectSPPDevice is
     * not treated as a repeat or already-connected request.
     */
    @Override
    public void onAdapterStatus(boolean enable, boolean unavailable) {
        super.onAdapterStatus(enable, unavailable);
        if (!enable) {
            mConnectingSppDevice = null;
            mConnectedSppDevice = null;
        }
    }
}
