/*
 * Static helpers for Bluetooth devices and command packets. They provide a shared 0..255 packet
 * sequence number and address comparison that also accepts the address DeviceAddrManager maps to.
 * They also look up the history list and query the system's connected devices through the Android
 * Bluetooth services. Most methods need the main context from CommonUtil or the default adapter,
 * and return false, null or an empty list when it is missing.
 */
package com.jieli.bluetooth.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jieli.bluetooth.bean.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.DataCmd;
import com.jieli.bluetooth.tool.DeviceAddrManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BluetoothUtil {
    /**
     * Last sequence number handed out; it starts at 0, so the first call to autoIncSN returns 1.
     */
    public static int sn = 0;

    /** Next sequence number, 0..255. */
    public static synchronized int autoIncSN() {
        // Wraps after 255, so 255 is followed by 0; synchronized keeps two threads from getting
        // the same number.
        sn = (sn + 1) & 0xff;
        return sn;
    }

    /** A data packet (opCode 1) carrying data for the command: its id is the xmOpCode. */
    public static CommandBase createDataCmd(CommandBase command, byte[] data) {
        // The original command's id becomes the data packet's xmOpCode; null when either input is
        // null.
        if (command == null || data == null) return null;
        return new DataCmd(command.getId(), data);
    }

    public static boolean deviceEquals(BluetoothDevice a, BluetoothDevice b) {
        // Compares by address only; a null device on either side gives false.
        return a != null && b != null && a.getAddress().equals(b.getAddress());
    }

    /** The same device, or the two sides (BLE/EDR) of one product. */
    public static boolean isMatchDevice(BluetoothDevice a, BluetoothDevice b) {
        return a != null && b != null && isMatchDevice(a.getAddress(), b.getAddress());
    }

    public static boolean isMatchDevice(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) return false;
        // Matches when b equals a itself or the address DeviceAddrManager maps a to; empty or null
        // addresses never match.
        return a.equals(b) || b.equals(DeviceAddrManager.getInstance().getDeviceAddr(a));
    }

    public static boolean isBleDevice(BluetoothDevice device) {
        // Dual-mode devices count as BLE; classic-only and unknown types do not.
        return device != null && (device.getType() == BluetoothDevice.DEVICE_TYPE_LE
                || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL);
    }

    public static String printBtDeviceInfo(BluetoothDevice device) {
        if (device == null) return "null";
        return "name : " + device.getName() + " ,type : " + device.getType() + " ,address : " + device.getAddress();
    }

    public static boolean hasBle() {
        Context context = CommonUtil.getMainContext();
        // Without the main context this reports false rather than failing.
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static BluetoothDevice getRemoteDevice(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // checkBluetoothAddress accepts only the colon-separated form with upper-case hex, so a
        // lower-case address yields null here.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) return null;
        return adapter.getRemoteDevice(address);
    }

    /** The device itself or its mapped side, when either is in the history. */
    public static BluetoothDevice findDeviceFromHistoryList(BluetoothDevice device) {
        if (device == null) return null;
        DeviceAddrManager manager = DeviceAddrManager.getInstance();
        List<HistoryBluetoothDevice> list = manager.getCacheBleDeviceList();
        // isContains returns an index, negative when absent; the device itself is preferred over
        // its mapped side.
        if (manager.isContains(list, device.getAddress()) >= 0) return device;
        String mapped = manager.getDeviceAddr(device.getAddress());
        // The mapped side comes back as a device from the adapter, which is null when the mapped
        // address is not a valid address.
        if (manager.isContains(list, mapped) >= 0) return getRemoteDevice(mapped);
        return null;
    }

    /** Devices connected in the system: GATT links, and bonded devices with an ACL link. */
    public static List<BluetoothDevice> getSystemConnectedBtDeviceList() {
        List<BluetoothDevice> list = new ArrayList<>();
        Context context = CommonUtil.getMainContext();
        if (context == null) return list;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            // GATT links are added first; the bonded loop then skips devices already in the list,
            // so none appears twice.
            list.addAll(manager.getConnectedDevices(BluetoothProfile.GATT));
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.getBondedDevices() != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (!list.contains(device) && isBTConnected(device)) list.add(device);
            }
        }
        return list;
    }

    public static boolean isBTConnected(BluetoothDevice device) {
        if (device == null) return false;
        Context context = CommonUtil.getMainContext();
        if (context != null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            // A live GATT link counts as connected before the reflective check is tried.
            if (manager != null && manager.getConnectedDevices(BluetoothProfile.GATT).contains(device)) {
                return true;
            }
        }
        try {
            // isConnected is looked up by reflection; any failure, including the method's absence,
            // gives false.
            Method method = BluetoothDevice.class.getMethod("isConnected");
            return Boolean.TRUE.equals(method.invoke(device));
        } catch (Exception e) {
            return false;
        }
    }
}
