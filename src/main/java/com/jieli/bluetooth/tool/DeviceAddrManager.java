/*
 * Stores everything in one private SharedPreferences file. The address map and the history are
 * JSON strings written with Gson and parsed again on every call, so there is no in-memory copy to
 * keep in sync. The map and history methods are synchronized on the instance, which keeps each
 * read-modify-write from interleaving with another. The single-value keys are read and written
 * directly. putDeviceAddr keeps the map one-to-one: one EDR address per BLE key and one BLE key
 * per EDR address.
 */
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jieli.bluetooth.bean.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.HistoryBtDeviceList;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Persistent device addresses: the BLE <-> EDR map (looked up both ways), the last connected BLE
 * address, the history of connected devices, and the cached bluetooth priority.
 */
public class DeviceAddrManager {
    /**
     * Name of the preferences file; every key below lives in this file.
     */
    public static final String PREFS = "jl_bluetooth_device_addr";
    public static final String KEY_ADDR_MAP = "addr_map";
    public static final String KEY_CACHE_BLE = "cache_ble_addr";
    public static final String KEY_HISTORY = "history";
    public static final String KEY_PRIORITY = "cache_priority";
    public static final String KEY_CHANGE_BLE_FOR_UPGRADE = "change_ble_for_upgrade";

    public static volatile DeviceAddrManager instance;
    public final Gson gson = new Gson();

    public static DeviceAddrManager getInstance() {
        if (instance == null) {
            synchronized (DeviceAddrManager.class) {
                if (instance == null) instance = new DeviceAddrManager();
            }
        }
        return instance;
    }

    public static class SaveAddrResult {
        /** 0 saved, 1 unchanged, 2 the EDR address had another BLE address (replaced). */
        public int result;
        /**
         * Set only when result is 2: the BLE address whose mapping was dropped.
         */
        public String replaceBleAddr;

        public int getResult() {
            return result;
        }

        public String getReplaceBleAddr() {
            return replaceBleAddr;
        }
    }

    /**
     * Looked up through CommonUtil's main context on each call, so a context must be available
     * before any method here runs.
     */
    public SharedPreferences prefs() {
        return CommonUtil.getMainContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized Map<String, String> readAddrMap() {
        // A missing key reads as "{}", which gives an empty map.
        Map<String, String> map = gson.fromJson(prefs().getString(KEY_ADDR_MAP, "{}"),
                new TypeToken<HashMap<String, String>>() {
                }.getType());
        // Gson can return null; the fallback always gives callers a mutable map.
        return map == null ? new HashMap<String, String>() : map;
    }

    public synchronized void writeAddrMap(Map<String, String> map) {
        prefs().edit().putString(KEY_ADDR_MAP, gson.toJson(map)).apply();
    }

    /** The other side's address of a BLE or EDR address, or null. */
    public synchronized String getDeviceAddr(String addr) {
        if (TextUtils.isEmpty(addr)) return null;
        Map<String, String> map = readAddrMap();
        // Keys are BLE addresses, so a BLE address is found directly and an EDR address needs a
        // scan of the values. Example: with {A: B}, getDeviceAddr(A) is B and getDeviceAddr(B) is
        // A.
        if (map.containsKey(addr)) return map.get(addr);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (addr.equals(entry.getValue())) return entry.getKey();
        }
        return null;
    }

    public synchronized SaveAddrResult putDeviceAddr(String bleAddr, String edrAddr) {
        SaveAddrResult result = new SaveAddrResult();
        if (TextUtils.isEmpty(bleAddr) || TextUtils.isEmpty(edrAddr)) {
            // -1 marks an empty BLE or EDR address; nothing is stored.
            result.result = -1;
            return result;
        }
        Map<String, String> map = readAddrMap();
        // The same pair is already stored, so nothing is written and the result is 1.
        if (edrAddr.equals(map.get(bleAddr))) {
            result.result = 1;
            return result;
        }
        // Iterates over a copy so removing from the map is allowed. Example: {X: E} followed by
        // putDeviceAddr(Y, E) gives {Y: E}, result 2, replaceBleAddr X.
        for (Map.Entry<String, String> entry : new HashMap<>(map).entrySet()) {
            if (edrAddr.equals(entry.getValue()) && !bleAddr.equals(entry.getKey())) {
                map.remove(entry.getKey());
                result.result = 2;
                result.replaceBleAddr = entry.getKey();
            }
        }
        // Also overwrites any earlier EDR address of this BLE key; if no other key was replaced,
        // the result stays 0.
        map.put(bleAddr, edrAddr);
        writeAddrMap(map);
        return result;
    }

    public synchronized void removeDeviceAddr(String addr) {
        if (TextUtils.isEmpty(addr)) return;
        Map<String, String> map = readAddrMap();
        // Removes the entry keyed by addr and every entry whose value is addr, so either side's
        // address clears the pair.
        map.remove(addr);
        for (Map.Entry<String, String> entry : new HashMap<>(map).entrySet()) {
            if (addr.equals(entry.getValue())) map.remove(entry.getKey());
        }
        writeAddrMap(map);
    }

    public String getCacheBleDeviceAddr() {
        return prefs().getString(KEY_CACHE_BLE, null);
    }

    public void saveBleAddress(String addr) {
        prefs().edit().putString(KEY_CACHE_BLE, addr).apply();
    }

    /** Drops the cached BLE address and its address mapping. */
    public void removeCacheBluetoothDeviceAddr() {
        // Reads the cached address first so its mapping can be removed; an unset cache gives null,
        // and removeDeviceAddr then returns at once.
        String addr = getCacheBleDeviceAddr();
        removeDeviceAddr(addr);
        prefs().edit().remove(KEY_CACHE_BLE).apply();
    }

    /** Caches the BLE side of a connected device (its mapped address when it is classic). */
    public void saveCacheBleDeviceAddr(BluetoothDevice device) {
        if (device == null) return;
        String addr = device.getAddress();
        // For a classic device with no mapping, its own classic address is cached unchanged.
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            String mapped = getDeviceAddr(addr);
            if (!TextUtils.isEmpty(mapped)) addr = mapped;
        }
        saveBleAddress(addr);
    }

    /** Adds a connected device to the history (moved to the end when it is there already). */
    public synchronized void saveBluetoothDeviceAddr(BluetoothDevice device) {
        if (device == null) return;
        List<HistoryBluetoothDevice> list = getCacheBleDeviceList();
        // Matches the device's own address or its mapped counterpart, so a device seen over BLE
        // and later over EDR keeps one history entry.
        int index = isContains(list, device.getAddress());
        if (index < 0) index = isContains(list, getDeviceAddr(device.getAddress()));
        if (index >= 0) list.remove(index);
        HistoryBluetoothDevice history = new HistoryBluetoothDevice();
        history.setAddress(device.getAddress());
        history.setName(device.getName());
        // 1 marks a classic device; every other device type is stored as 0.
        history.setType(device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC ? 1 : 0);
        TargetInfoResponse targetInfo = DeviceStatusManager.getInstance().getDeviceInfo(device);
        // Chip type comes from the target info cached in DeviceStatusManager, and is 0 when none
        // is known yet.
        history.setChipType(targetInfo == null ? 0 : targetInfo.getSdkType());
        // Appended last, so the list runs from the oldest to the most recently connected device.
        list.add(history);
        syncHistoryBluetoothDeviceRecord(list);
    }

    /** A copy of the history; callers may change it. */
    public synchronized List<HistoryBluetoothDevice> getCacheBleDeviceList() {
        // A missing key reads as "{}", an object with no list, which yields an empty list.
        HistoryBtDeviceList saved = gson.fromJson(prefs().getString(KEY_HISTORY, "{}"), HistoryBtDeviceList.class);
        List<HistoryBluetoothDevice> list = new ArrayList<>();
        if (saved != null && saved.getList() != null) list.addAll(saved.getList());
        return list;
    }

    public synchronized void syncHistoryBluetoothDeviceRecord(List<HistoryBluetoothDevice> list) {
        HistoryBtDeviceList saved = new HistoryBtDeviceList();
        // Stores a copy; a null list saves an empty history.
        saved.setList(list == null ? new ArrayList<HistoryBluetoothDevice>() : new ArrayList<>(list));
        prefs().edit().putString(KEY_HISTORY, gson.toJson(saved)).apply();
    }

    /** Index of the address in the list, or -1. */
    public int isContains(List<HistoryBluetoothDevice> list, String addr) {
        if (list == null || TextUtils.isEmpty(addr)) return -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && addr.equals(list.get(i).getAddress())) return i;
        }
        return -1;
    }

    public void clearHistoryDeviceList() {
        // Clears only the history; the address map and the cached BLE address stay.
        prefs().edit().remove(KEY_HISTORY).apply();
    }

    public int getCacheBluetoothPriority() {
        // -1 when no priority has been cached.
        return prefs().getInt(KEY_PRIORITY, -1);
    }

    public void setCacheBluetoothPriority(int priority) {
        prefs().edit().putInt(KEY_PRIORITY, priority).apply();
    }

    public boolean isChangeBleForUpgrade() {
        return prefs().getBoolean(KEY_CHANGE_BLE_FOR_UPGRADE, false);
    }

    public void setChangeBleForUpgrade(boolean change) {
        prefs().edit().putBoolean(KEY_CHANGE_BLE_FOR_UPGRADE, change).apply();
    }
}
