/*
 * Provides the shared base for Bluetooth operation classes. It finds the default adapter, watches
 * adapter on/off broadcasts, turns address strings into devices, and passes events on to
 * registered listeners. The constructor stores the context first and then registers the broadcast
 * receiver, which reads that stored context back. Each on* method posts a task to the main
 * handler, and that task walks a copy of the listener set, so listeners are called from that
 * handler rather than from the caller's thread. A one-time native library load is guarded by a
 * class lock and a volatile flag.
 */
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothCallback;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothOperation;
import com.jieli.bluetooth.interfaces.bluetooth.JieLiLibLoader;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * Bluetooth base abstract class
 */
public abstract class BluetoothBase implements IBluetoothOperation {
    /**
     * Looked up again in isBluetoothEnabled and getRemoteDevice when it is null, since
     * getDefaultAdapter returns null on hardware without Bluetooth.
     */
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothDevice mConnectingDevice;
    public BluetoothOption mBluetoothOption;
    /**
     * Evaluated per instance, so log lines carry the concrete subclass name rather than
     * BluetoothBase.
     */
    public String TAG = getClass().getSimpleName();
    /**
     * Captured at construction and refreshed in enableBluetooth. It is passed unchanged as the ble
     * flag of every adapter status report.
     */
    public boolean bleSupported = false;
    /**
     * Stays null until the first registration, so every dispatcher checks for null before
     * iterating. Because it is a set, registering the same listener twice leaves a single entry.
     */
    public HashSet<IBluetoothCallback> callbacks;
    /**
     * Non-null exactly while the receiver is registered with the main context. The register and
     * unregister methods both use it as their guard.
     */
    public BluetoothAdapterReceiver adapterReceiver;


    /**
     * Written only inside the synchronized block of loadLibrariesOnce. Being volatile, a write
     * there is visible to threads that read it without the lock.
     */
    public static volatile boolean librariesLoaded;

    /**
     * Default loader, used when callers pass none; it hands the name straight to
     * System.loadLibrary.
     */
    public static final JieLiLibLoader sLocalLibLoader = new JieLiLibLoader() {
        @Override
        public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
            System.loadLibrary(libName);
        }
    };

    /**
     * Loads jl_bluetooth once per process, counting only loads that succeed. If the loader throws,
     * the flag stays false, the error reaches the caller, and a later call tries again. Passing
     * null selects sLocalLibLoader.
     */
    public static void loadLibrariesOnce(JieLiLibLoader libLoader) {
        // Locking on the class object serialises concurrent first calls, so two threads cannot
        // both load before the flag is set.
        synchronized (BluetoothBase.class) {
            if (!librariesLoaded) {
                JieLiLibLoader loader;
                if (libLoader != null) {
                    loader = libLoader;
                } else {
                    loader = sLocalLibLoader;
                }
                loader.loadLibrary("jl_bluetooth");
                // Reached only after loadLibrary returns normally.
                librariesLoaded = true;
            }
        }
    }

    public BluetoothBase(Context context) {
        // Must run first, because registerAdapterReceiver below reads the context back through
        // CommonUtil.getMainContext.
        CommonUtil.setMainContext(context);
        this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.bleSupported = BluetoothUtil.hasBle();
        // Guarded by adapterReceiver, so later calls to registerAdapterReceiver do nothing until
        // unregisterAdapterReceiver has run.
        registerAdapterReceiver();
    }

    /**
     * The receiver holds BluetoothBase only weakly, so the context's reference to the registered
     * receiver does not keep the base alive. Once the base is collected, broadcasts are ignored
     * and finalize unregisters the receiver.
     */
    private static class BluetoothAdapterReceiver extends BroadcastReceiver {
        private final WeakReference<BluetoothBase> baseRef;

        BluetoothAdapterReceiver(BluetoothBase base) {
            baseRef = new WeakReference<>(base);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothBase base = baseRef.get();
            if (base == null || intent == null) return;
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: // 蓝牙适配器状态改变
                    if (null != base.mBluetoothAdapter) {
                        // The state is read from the adapter itself rather than from the intent
                        // extras. Only the final OFF and ON states produce a report; the
                        // turning-on and turning-off states are logged and otherwise ignored. For
                        // example, switching Bluetooth on sends a turning-on broadcast and then an
                        // ON broadcast, and listeners hear onAdapterStatus(true, ...) once.
                        int state = base.mBluetoothAdapter.getState();
                        JL_Log.i(base.TAG, "recv action : ACTION_STATE_CHANGED, state : " + state);
                        if (BluetoothAdapter.STATE_OFF == state) {
                            base.onAdapterStatus(false, base.bleSupported);
                        } else if (BluetoothAdapter.STATE_ON == state) {
                            base.onAdapterStatus(true, base.bleSupported);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void setBluetoothOption(BluetoothOption option) {
        this.mBluetoothOption = option;
    }

    @Override
    public BluetoothOption getBluetoothOption() {
        return mBluetoothOption;
    }

    @Override
    public boolean isBluetoothEnabled() {
        // Tries the default adapter again in case it was unavailable at construction.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // False when no main context has been set, no adapter exists, or the adapter is off.
        return CommonUtil.getMainContext() != null && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * Returns false only when no adapter exists. Otherwise it returns true even if the enable
     * request is refused, because that outcome is reported to listeners as onAdapterStatus(false,
     * ...).
     */
    @Override
    public boolean enableBluetooth() {
        if (mBluetoothAdapter == null) {
            JL_Log.i(TAG, "-enableBluetooth- mBluetoothAdapter is null.");
            onAdapterStatus(false, bleSupported);
            return false;
        }
        bleSupported = BluetoothUtil.hasBle();
        // Already on: report at once, since no state-change broadcast will follow.
        if (mBluetoothAdapter.isEnabled()) {
            onAdapterStatus(true, bleSupported);
        } else {
            // A successful enable() only starts the switch. The ON report arrives later from
            // BluetoothAdapterReceiver when the adapter reaches STATE_ON.
            if (!mBluetoothAdapter.enable()) {
                onAdapterStatus(false, bleSupported);
            }
        }
        return true;
    }

    @Override
    public boolean disableBluetooth() {
        if (mBluetoothAdapter == null) return false;
        if (mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.disable()) return false;
        }
        // Reported at once instead of waiting for the broadcast. When the adapter was on,
        // listeners therefore get one disabled report here and a second from the receiver at
        // STATE_OFF.
        onAdapterStatus(false, bleSupported);
        return true;
    }

    @Override
    public BluetoothDevice getRemoteDevice(String address) {
        // A null or empty address returns null before the adapter is touched.
        if (TextUtils.isEmpty(address)) return null;
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (mBluetoothAdapter == null) {
            JL_Log.w(TAG, "-mBluetoothAdapter- null ---- ");
            return null;
        }
        BluetoothDevice remoteDevice = null;
        // BluetoothAdapter.getRemoteDevice throws IllegalArgumentException for a malformed address
        // such as "12:34". The catch turns that into a null return.
        try {
            remoteDevice = mBluetoothAdapter.getRemoteDevice(address);
        } catch (Exception e) {
            e.printStackTrace();
            JL_Log.e(TAG, "getRemoteDevice Exception " + e.getMessage());
        }
        return remoteDevice;
    }

    /**
     * For an LE or dual-mode device, swaps in the device whose address DeviceAddrManager has
     * stored for the LE address. If no address is stored, or it cannot be resolved, the same
     * device comes back. Classic and unknown types pass through unchanged, and null input gives
     * null.
     */
    @Override
    public BluetoothDevice getCacheEdrDevice(BluetoothDevice device) {
        if (null == device) return null;
        BluetoothDevice newDev = device;
        int type = device.getType();
        // LE-capable devices may have a cached classic (EDR) address
        if (type == BluetoothDevice.DEVICE_TYPE_LE || type == BluetoothDevice.DEVICE_TYPE_DUAL) {
            String breAddr = DeviceAddrManager.getInstance().getDeviceAddr(device.getAddress());
            JL_Log.w(TAG, "getCacheEdrDevice >>> bre Addr :" + breAddr);
            if (!TextUtils.isEmpty(breAddr)) {
                BluetoothDevice tmp = getRemoteDevice(breAddr);
                if (null != tmp) {
                    newDev = tmp;
                }
            }
        }
        return newDev;
    }

    /**
     * Unregisters the adapter receiver when this object is collected. The receiver's weak
     * reference is what allows collection while the broadcast registration is still live.
     */
    @Override
    public void finalize() throws Throwable {
        unregisterAdapterReceiver();
        super.finalize();
    }

    /**
     * True only if the listener was present. A null listener, or no set yet, gives false.
     */
    @Override
    public boolean unregisterBluetoothCallback(IBluetoothCallback callback) {
        if (callback != null && callbacks != null) {
            return callbacks.remove(callback);
        }
        return false;
    }

    /**
     * Creates the set on first use. Returns false for null or for a listener that is already
     * registered.
     */
    @Override
    public boolean registerBluetoothCallback(IBluetoothCallback callback) {
        if (callback != null) {
            if (callbacks == null) {
                callbacks = new HashSet<>();
            }
            return callbacks.add(callback);
        }
        return false;
    }

    /**
     * Pattern shared by every dispatcher below: the arguments are captured, the call is posted to
     * the main handler, and the runnable iterates a fresh copy of callbacks. The copy lets a
     * listener unregister itself or others during the callback without a
     * ConcurrentModificationException. The set is read when the task runs, not when it is posted,
     * so a listener registered in between still receives the event.
     */
    public void onAdapterStatus(final boolean enabled, final boolean ble) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    for (IBluetoothCallback callback : new HashSet<>(callbacks)) {
                        callback.onAdapterStatus(enabled, ble);
                    }
                }
            }
        });
    }

    public void onBondStatus(final BluetoothDevice device, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    for (IBluetoothCallback callback : new HashSet<>(callbacks)) {
                        callback.onBondStatus(device, status);
                    }
                }
            }
        });
    }

    public void onShowDialog(final BluetoothDevice device, final BleScanMessage scanMessage) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    for (IBluetoothCallback callback : new HashSet<>(callbacks)) {
                        callback.onShowDialog(device, scanMessage);
                    }
                }
            }
        });
    }

    /**
     * Unlike most dispatchers, this one drops a null device inside the posted task, so no listener
     * sees it.
     */
    public void onDiscovery(final BluetoothDevice device) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null && null != device) {
                    for (IBluetoothCallback callback : new HashSet<>(callbacks)) {
                        callback.onDiscovery(device);
                    }
                }
            }
        });
    }

    /**
     * The same null-device rule applies. A null scanMessage is still passed on as is.
     */
    public void onDiscovery(final BluetoothDevice device, final BleScanMessage scanMessage) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null && null != device) {
                    for (IBluetoothCallback callback : new HashSet<>(callbacks)) {
                        callback.onDiscovery(device, scanMessage);
                    }
                }
            }
        });
    }

    public void onDiscoveryStatus(final boolean bleScan, final boolean isScanning) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    for (IBluetoothCallback callback : new HashSet<>(callbacks)) {
                        callback.onDiscoveryStatus(bleScan, isScanning);
                    }
                }
            }
        });
    }

    public void onError(final BaseError error) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    for (IBluetoothCallback callback : new HashSet<>(callbacks)) {
                        callback.onError(error);
                    }
                }
            }
        });

    }

    public void onBtDeviceConnectStatus(final BluetoothDevice device, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    for (IBluetoothCallback callback : new HashSet<>(callbacks)) {
                        callback.onBtDeviceConnectStatus(device, status);
                    }
                }
            }
        });
    }

    public void onHfpStatus(final BluetoothDevice device, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    for (IBluetoothCallback callback : new HashSet<>(callbacks)) {
                        callback.onHfpStatus(device, status);
                    }
                }
            }
        });

    }

    public void onA2dpStatus(final BluetoothDevice device, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    for (IBluetoothCallback callback : new HashSet<>(callbacks)) {
                        callback.onA2dpStatus(device, status);
                    }
                }
            }
        });

    }

    public void onBleNotificationStatus(final BluetoothDevice device, final UUID serviceUuid, final UUID characteristicUuid,
                                        final boolean isEnabled) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    for (IBluetoothCallback callback : new HashSet<>(callbacks)) {
                        callback.onBleNotificationStatus(device, serviceUuid, characteristicUuid, isEnabled);
                    }
                }
            }
        });
    }

    /**
     * Every listener receives the same array object, so changes one listener makes to it are seen
     * by the listeners after it.
     */
    public void onBleDataNotification(final BluetoothDevice device, final UUID serviceUuid, final UUID characteristicUuid, final byte[] value) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    for (IBluetoothCallback callback : new HashSet<>(callbacks)) {
                        callback.onBleDataNotification(device, serviceUuid, characteristicUuid, value);
                    }
                }

            }
        });
    }

    public void onBleWriteStatus(final BluetoothDevice device, final UUID serviceUuid, final UUID characteristicUuid,
                                 final byte[] value, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    for (IBluetoothCallback callback : new HashSet<>(callbacks)) {
                        callback.onBleWriteStatus(device, serviceUuid, characteristicUuid, value, status);
                    }
                }
            }
        });
    }

    public void onBleConnection(final BluetoothDevice device, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    for (IBluetoothCallback callback : new HashSet<>(callbacks)) {
                        callback.onBleConnection(device, status);
                    }
                }
            }
        });
    }

    public void onBleServiceDiscovery(final BluetoothDevice device, final int status, final List<BluetoothGattService> list) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    for (IBluetoothCallback callback : new HashSet<>(callbacks)) {
                        callback.onBleServiceDiscovery(device, status, list);
                    }
                }
            }
        });
    }

    public void onBleDataBlockChanged(final BluetoothDevice device, final int block, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    for (IBluetoothCallback callback : new HashSet<>(callbacks)) {
                        callback.onBleDataBlockChanged(device, block, status);
                    }
                }
            }
        });
    }

    public void onDeviceCommand(final BluetoothDevice device, final CommandBase cmd) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    for (IBluetoothCallback callback : new HashSet<>(callbacks)) {
                        callback.onDeviceCommand(device, cmd);
                    }
                }
            }
        });
    }

    public void onDeviceVoiceData(final BluetoothDevice device, final byte[] data) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    for (IBluetoothCallback callback : new HashSet<>(callbacks)) {
                        callback.onDeviceVoiceData(device, data);
                    }
                }
            }
        });
    }

    public void onDeviceData(final BluetoothDevice device, final byte[] data) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    for (IBluetoothCallback callback : new HashSet<>(callbacks)) {
                        callback.onDeviceData(device, data);
                    }
                }
            }
        });
    }

    public void onConnection(final BluetoothDevice device, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    for (IBluetoothCallback callback : new HashSet<>(callbacks)) {
                        callback.onConnection(device, status);
                    }
                }
            }
        });
    }

    /**
     * These parameters are not declared final but are effectively final, which is what lets the
     * anonymous Runnable capture them.
     */
    public void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    for (IBluetoothCallback callback : new HashSet<>(callbacks)) {
                        callback.onDeviceUuidsDiscovery(device, uuids);
                    }
                }
            }
        });
    }

    public void onSppStatus(BluetoothDevice device, int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    for (IBluetoothCallback callback : new HashSet<>(callbacks)) {
                        callback.onSppStatus(device, status);
                    }
                }
            }
        });
    }

    public void onSppDataNotification(BluetoothDevice device, byte[] data) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    for (IBluetoothCallback callback : new HashSet<>(callbacks)) {
                        callback.onSppDataNotification(device, data);
                    }
                }
            }
        });
    }

    /**
     * Only ACTION_STATE_CHANGED is filtered, matching the single case the receiver handles. It
     * needs the main context set beforehand, which the constructor does first.
     */
    public final void registerAdapterReceiver() {
        if (adapterReceiver == null) {
            adapterReceiver = new BluetoothAdapterReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            CommonUtil.getMainContext().registerReceiver(adapterReceiver, intentFilter);
        }
    }

    public final void unregisterAdapterReceiver() {
        if (adapterReceiver != null) {
            // Clearing the field lets registerAdapterReceiver register again later. A second
            // unregister call finds null and does nothing.
            CommonUtil.getMainContext().unregisterReceiver(adapterReceiver);
            adapterReceiver = null;
        }
    }
}
