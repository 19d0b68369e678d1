/*
 * Handles BLE and classic scanning, bond creation and removal, and A2DP/HFP connection state for
 * the classes built on it. The constructor registers profilesReceiver for discovery, bond, UUID
 * and profile broadcasts, and asks the adapter for the A2DP and headset proxies, which
 * profileListener stores in bluetoothA2dp and bluetoothHeadset. Both scan kinds share
 * discoveredDevices, which is cleared on each start so a device is reported once per scan. Each
 * scan posts a stop task that ends it when the timeout expires. Results and state changes are
 * passed on through onDiscovery, onDiscoveryStatus, onBondStatus, onA2dpStatus, onHfpStatus,
 * onDeviceUuidsDiscovery, onShowDialog and onError.
 */
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Scanning (BLE and classic), pairing and the classic profiles (A2DP, HFP) of the operation chain
 * BluetoothBase -> BluetoothBreProfiles -> BluetoothSpp -> BluetoothBleConnect -> BluetoothOperationImpl.
 * <p>
 * Advertisement layout: a manufacturer-specific record whose data starts with the option's scan
 * filter marker, followed by a BleScanMessage. With a filter set, other advertisements are skipped.
 * A message with a non-zero action (an earphone case opened) also asks for the connect popup.
 */
public abstract class BluetoothBreProfiles extends BluetoothBase {
    public static final ParcelUuid UUID_A2DP_SINK = ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid UUID_HFP = ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid UUID_HSP = ParcelUuid.fromString("00001108-0000-1000-8000-00805F9B34FB");
    /**
     * Delay after which tryToUnPair checks whether the bond is really gone.
     */
    public static final long UNPAIR_TIMEOUT_MS = 5000;

    /**
     * Shared by BLE and classic results. It is changed only inside synchronized(this) blocks or
     * methods, and outside callers get copies from getDiscoveredBluetoothDevices.
     */
    public final ArrayList<BluetoothDevice> discoveredDevices = new ArrayList<>();
    /**
     * The scan flags are volatile because callers, the main handler, scan callbacks and broadcasts
     * all read or write them.
     */
    public volatile boolean bleScanning;
    public volatile boolean deviceScanning;
    /**
     * Reset before each classic scan and set by the STARTED broadcast, so a FINISHED broadcast
     * arriving before this scan has started, such as the one caused by the cancelDiscovery in
     * startDeviceScan, does not end the new scan.
     */
    private volatile boolean discoveryStarted;
    public BluetoothA2dp bluetoothA2dp;
    public BluetoothHeadset bluetoothHeadset;

    /**
     * Posted on the main handler with the scan timeout; stopBLEScan removes it again, so at most
     * one is pending.
     */
    public final Runnable stopBleScanTask = new Runnable() {
        @Override
        public void run() {
            stopBLEScan();
        }
    };

    public final Runnable stopDeviceScanTask = new Runnable() {
        @Override
        public void run() {
            stopDeviceScan();
        }
    };

    public final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result != null) {
                ScanRecord record = result.getScanRecord();
                // A missing scan record passes null manufacturer data, which matches only when no
                // scan filter is set.
                handleScanResult(result.getDevice(), record == null ? null : record.getManufacturerSpecificData());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            JL_Log.e(TAG, "-onScanFailed- errorCode : " + errorCode);
            // A failed start clears the flag and the pending timeout, then reports BLE scanning as
            // stopped.
            bleScanning = false;
            CommonUtil.getMainHandler().removeCallbacks(stopBleScanTask);
            onDiscoveryStatus(true, false);
        }
    };

    public final BroadcastReceiver profilesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent == null ? null : intent.getAction();
            // Intents without an action are ignored.
            if (TextUtils.isEmpty(action)) return;
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (action) {
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    discoveryStarted = true;
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    // Only a scan this class started and that the system has confirmed as started
                    // is ended here; the timeout task is cancelled because the scan is already
                    // over.
                    if (deviceScanning && discoveryStarted) {
                        deviceScanning = false;
                        CommonUtil.getMainHandler().removeCallbacks(stopDeviceScanTask);
                        onDiscoveryStatus(false, false);
                    }
                    break;
                case BluetoothDevice.ACTION_FOUND:
                    // Found devices are reported only during a classic scan and only the first
                    // time in that scan.
                    if (deviceScanning && device != null && addDiscoveredDevice(device)) {
                        onDiscovery(device);
                    }
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    if (device != null) {
                        // A missing state extra is read as BOND_NONE.
                        onBondStatus(device, intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
                    }
                    break;
                case BluetoothDevice.ACTION_UUID:
                    if (device != null) {
                        Parcelable[] extra = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
                        ParcelUuid[] uuids = null;
                        if (extra != null) {
                            // Each Parcelable is cast to ParcelUuid. A missing extra passes null
                            // UUIDs instead of an empty array.
                            uuids = new ParcelUuid[extra.length];
                            for (int i = 0; i < extra.length; i++) uuids[i] = (ParcelUuid) extra[i];
                        }
                        onDeviceUuidsDiscovery(device, uuids);
                    }
                    break;
                case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                    if (device != null) {
                        // A missing state extra is read as disconnected, as in the headset case
                        // below.
                        onA2dpStatus(device, intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
                    }
                    break;
                case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                    if (device != null) {
                        onHfpStatus(device, intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
                    }
                    break;
            }
        }
    };

    public final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // The proxies arrive asynchronously after the constructor, so the profile queries
            // return disconnected until they are set.
            if (profile == BluetoothProfile.A2DP) {
                bluetoothA2dp = (BluetoothA2dp) proxy;
            } else if (profile == BluetoothProfile.HEADSET) {
                bluetoothHeadset = (BluetoothHeadset) proxy;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // Dropping the proxy makes the queries fall back to disconnected and the connect calls
            // return false.
            if (profile == BluetoothProfile.A2DP) {
                bluetoothA2dp = null;
            } else if (profile == BluetoothProfile.HEADSET) {
                bluetoothHeadset = null;
            }
        }
    };

    public BluetoothBreProfiles(Context context) {
        super(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_UUID);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // Registered on the main context for the life of this object.
        CommonUtil.getMainContext().registerReceiver(profilesReceiver, filter);
        // Without an adapter no proxies are requested, so both stay null.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.getProfileProxy(CommonUtil.getMainContext(), profileListener, BluetoothProfile.A2DP);
            mBluetoothAdapter.getProfileProxy(CommonUtil.getMainContext(), profileListener, BluetoothProfile.HEADSET);
        }
    }

    // ------------------------------------------------------------------ scan

    public synchronized boolean addDiscoveredDevice(BluetoothDevice device) {
        // Returns true only for the first sighting of a device in the current scan, which is what
        // prevents duplicate reports.
        if (discoveredDevices.contains(device)) return false;
        discoveredDevices.add(device);
        return true;
    }

    /** Reports a BLE device whose advertisement carries the scan filter marker. */
    public void handleScanResult(BluetoothDevice device, SparseArray<byte[]> manufacturerData) {
        // Results that arrive after stopBLEScan has cleared the flag are dropped.
        if (device == null || !bleScanning) return;
        String filter = mBluetoothOption == null ? null : mBluetoothOption.getScanFilterData();
        // The filter text is turned into bytes with the platform default charset. An empty or
        // absent filter gives an empty marker.
        byte[] marker = TextUtils.isEmpty(filter) ? new byte[0] : filter.getBytes();
        BleScanMessage message = null;
        // With an empty marker every device matches, and the first non-null manufacturer record is
        // still parsed as a message from offset 0.
        boolean matched = marker.length == 0;
        for (int i = 0; manufacturerData != null && i < manufacturerData.size(); i++) {
            byte[] data = manufacturerData.valueAt(i);
            // Compares the leading bytes of each record with the marker. For example, with a
            // 2-byte marker, a record [m0, m1, x, y] matches and its message is parsed from index
            // 2, while a 1-byte record is skipped.
            if (data != null && data.length >= marker.length
                    && Arrays.equals(Arrays.copyOfRange(data, 0, marker.length), marker)) {
                matched = true;
                // The first matching record wins; later records are not examined.
                message = BleScanMessage.parse(data, marker.length);
                break;
            }
        }
        // A device is reported only when it matches and has not yet been seen in this scan.
        if (!matched || !addDiscoveredDevice(device)) return;
        JL_Log.i(TAG, "-handleScanResult- " + BluetoothUtil.printBtDeviceInfo(device) + ", " + message);
        // Both onDiscovery forms are called, and the second may receive a null message when the
        // match came from an empty marker with no data.
        onDiscovery(device);
        onDiscovery(device, message);
        // A message with a non-zero action also triggers onShowDialog.
        if (message != null && message.getAction() != 0) {
            onShowDialog(device, message);
        }
    }

    @Override
    public int startBLEScan(long timeoutMs) {
        // Returns 4114, which code2Msg names "device not connected", when the adapter is missing
        // or off.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) return 4114;
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        // Returns 8193, which code2Msg names "gatt error".
        if (scanner == null) return 8193;
        // A running scan is stopped first because it uses the same callback object; the list is
        // then cleared, and bleScanning stays true.
        if (bleScanning) {
            scanner.stopScan(leScanCallback);
        }
        synchronized (this) {
            discoveredDevices.clear();
        }
        bleScanning = true;
        onDiscoveryStatus(true, true);
        // Replacing the pending stop task restarts the timeout; for example, a 10 s scan restarted
        // after 4 s runs for 10 s from the restart.
        CommonUtil.getMainHandler().removeCallbacks(stopBleScanTask);
        CommonUtil.getMainHandler().postDelayed(stopBleScanTask, timeoutMs);
        // No system filters are given, so every advertisement reaches handleScanResult, which does
        // the filtering.
        scanner.startScan(null, new ScanSettings.Builder().build(), leScanCallback);
        return 0;
    }

    @Override
    public int stopBLEScan() {
        // The timer is removed before the flag check, so a stop call also cancels a timeout left
        // pending when no scan is running.
        CommonUtil.getMainHandler().removeCallbacks(stopBleScanTask);
        if (!bleScanning) return 0;
        bleScanning = false;
        BluetoothLeScanner scanner = mBluetoothAdapter == null ? null : mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) scanner.stopScan(leScanCallback);
        onDiscoveryStatus(true, false);
        return 0;
    }

    @Override
    public int startDeviceScan(long timeoutMs) {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) return 4114;
        // A running system discovery is cancelled first; the discoveryStarted reset below keeps
        // its FINISHED broadcast from ending this scan.
        if (mBluetoothAdapter.isDiscovering()) mBluetoothAdapter.cancelDiscovery();
        synchronized (this) {
            discoveredDevices.clear();
        }
        discoveryStarted = false;
        // If the system refuses, 8193 is returned before deviceScanning is set or any status is
        // reported.
        if (!mBluetoothAdapter.startDiscovery()) return 8193;
        deviceScanning = true;
        onDiscoveryStatus(false, true);
        CommonUtil.getMainHandler().removeCallbacks(stopDeviceScanTask);
        CommonUtil.getMainHandler().postDelayed(stopDeviceScanTask, timeoutMs);
        return 0;
    }

    @Override
    public int stopDeviceScan() {
        CommonUtil.getMainHandler().removeCallbacks(stopDeviceScanTask);
        // Calling stop when no classic scan is running returns 0 without reporting a status.
        if (!deviceScanning) return 0;
        deviceScanning = false;
        if (mBluetoothAdapter != null) mBluetoothAdapter.cancelDiscovery();
        onDiscoveryStatus(false, false);
        return 0;
    }

    @Override
    public boolean isScanning() {
        return bleScanning || deviceScanning;
    }

    public boolean isBleScanning() {
        return bleScanning;
    }

    public boolean isDeviceScanning() {
        return deviceScanning;
    }

    @Override
    public synchronized ArrayList<BluetoothDevice> getDiscoveredBluetoothDevices() {
        // Returns a copy, so callers can iterate it while scanning goes on.
        return new ArrayList<>(discoveredDevices);
    }

    // ------------------------------------------------------------------ pairing

    @Override
    public boolean isPaired(BluetoothDevice device) {
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /** Starts bonding; the result comes through onBondStatus. */
    @Override
    public boolean tryToPair(BluetoothDevice device) {
        // The call returns at once; the final bond state arrives later as
        // ACTION_BOND_STATE_CHANGED through onBondStatus.
        return device != null && device.createBond();
    }

    /**
     * Starts removing the bond; BOND_NONE comes through onBondStatus. A refusal is reported as
     * 4102 and a missing BOND_NONE after 5 s as 12291, both with the address as message.
     */
    @Override
    public boolean tryToUnPair(final BluetoothDevice device) {
        if (device == null) return false;
        boolean ret = false;
        try {
            // removeBond is not public on BluetoothDevice, so it is called by reflection. Any
            // exception leaves ret false and leads to the 4102 report.
            Method method = BluetoothDevice.class.getMethod("removeBond");
            ret = Boolean.TRUE.equals(method.invoke(device));
        } catch (Exception e) {
            JL_Log.e(TAG, "-tryToUnPair- " + e);
        }
        if (!ret) {
            // The address is sent as the error message so the listener can tell which device
            // failed.
            onError(new BaseError(1, 4102, device.getAddress()));
            return false;
        }
        // The check runs once after the delay whether or not the bond was removed, and it reports
        // an error only if the device still has some bond state.
        CommonUtil.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (device.getBondState() != BluetoothDevice.BOND_NONE) {
                    onError(new BaseError(3, 12291, device.getAddress()));
                }
            }
        }, UNPAIR_TIMEOUT_MS);
        return true;
    }

    @Override
    public int unPair(BluetoothDevice device) {
        if (device == null) return 4097;
        // A null device gives 4097, "parameter error". A failed attempt returns 4102 and has
        // already been reported through onError by tryToUnPair.
        return tryToUnPair(device) ? 0 : 4102;
    }

    @Override
    public List<BluetoothDevice> getPairedDevices() {
        // An absent adapter or a null bonded set gives an empty list rather than null.
        if (mBluetoothAdapter == null || mBluetoothAdapter.getBondedDevices() == null) return new ArrayList<>();
        return new ArrayList<>(mBluetoothAdapter.getBondedDevices());
    }

    // ------------------------------------------------------------------ profiles

    @Override
    public int isConnectedByA2dp(BluetoothDevice device) {
        // With no device or no proxy yet, the result is STATE_DISCONNECTED.
        if (device == null || bluetoothA2dp == null) return BluetoothProfile.STATE_DISCONNECTED;
        return bluetoothA2dp.getConnectionState(device);
    }

    @Override
    public int isConnectedByHfp(BluetoothDevice device) {
        if (device == null || bluetoothHeadset == null) return BluetoothProfile.STATE_DISCONNECTED;
        return bluetoothHeadset.getConnectionState(device);
    }

    /** 2 when A2DP and HFP are both connected, 1 while one is up or connecting, else 0. */
    @Override
    public int isConnectedByProfile(BluetoothDevice device) {
        int a2dp = isConnectedByA2dp(device);
        int hfp = isConnectedByHfp(device);
        // For example, A2DP connected and HFP connected gives 2, while A2DP connected and HFP
        // disconnected gives 1.
        if (a2dp == BluetoothProfile.STATE_CONNECTED && hfp == BluetoothProfile.STATE_CONNECTED) return 2;
        // Connecting and disconnecting states also count here, so one profile in STATE_CONNECTING
        // gives 1.
        if (a2dp != BluetoothProfile.STATE_DISCONNECTED || hfp != BluetoothProfile.STATE_DISCONNECTED) return 1;
        return 0;
    }

    public boolean deviceHasA2dp(BluetoothDevice device) {
        return hasUuid(device, UUID_A2DP_SINK);
    }

    public boolean deviceHasHfp(BluetoothDevice device) {
        return hasUuid(device, UUID_HFP) || hasUuid(device, UUID_HSP);
    }

    public boolean hasUuid(BluetoothDevice device, ParcelUuid uuid) {
        ParcelUuid[] uuids = device == null ? null : device.getUuids();
        // getUuids can return null when the device's services are not known yet, which gives false
        // here.
        return uuids != null && Arrays.asList(uuids).contains(uuid);
    }

    @Override
    public boolean connectByProfiles(BluetoothDevice device) {
        if (device == null) return false;
        // Both profiles are tried even when the first one fails, and the result is true if either
        // call returned true.
        boolean a2dp = invokeProfile(bluetoothA2dp, "connect", device);
        boolean hfp = invokeProfile(bluetoothHeadset, "connect", device);
        return a2dp || hfp;
    }

    @Override
    public boolean disconnectByProfiles(BluetoothDevice device) {
        if (device == null) return false;
        // Works like connectByProfiles: both are tried, and the result is true if either
        // disconnect returned true.
        boolean a2dp = invokeProfile(bluetoothA2dp, "disconnect", device);
        boolean hfp = invokeProfile(bluetoothHeadset, "disconnect", device);
        return a2dp || hfp;
    }

    /** The profiles' connect/disconnect(BluetoothDevice) are hidden API. */
    public boolean invokeProfile(BluetoothProfile proxy, String name, BluetoothDevice device) {
        if (proxy == null) return false;
        try {
            // A missing method or a failed invocation is logged and counts as false.
            Method method = proxy.getClass().getMethod(name, BluetoothDevice.class);
            return Boolean.TRUE.equals(method.invoke(proxy, device));
        } catch (Exception e) {
            JL_Log.e(TAG, "-invokeProfile- " + name + " : " + e);
            return false;
        }
    }
}
