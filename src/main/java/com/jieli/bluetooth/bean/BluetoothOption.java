package com.jieli.bluetooth.bean;

import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.interfaces.OnFileBrowseCallback;
import com.jieli.filebrowse.interfaces.lrc.OnLrcCallback;

/**
 * 设置蓝牙的可选属性
 */
public class BluetoothOption {

    /**
     * 优先使用BLE的配置
     */
    public static final int PREFER_BLE = 0;

    /**
     * 优先使用SPP的配置
     */
    public static final int PREFER_SPP = 1;

    /**
     * 优先使用SPP或BLE
     */
    public int priority = PREFER_BLE;

    /**
     * 是否重连
     */
    public boolean reconnect;

    /**
     * BLE扫描时间间隔
     */
    public int bleIntervalMs;

    /**
     * 连接超时
     */
    public int timeoutMs;

    /**
     * 扫描过滤的数据
     */
    public String scanFilterData;

    /**
     * BLE通信时设置MTU
     */
    public int mtu;

    /**
     * 是否进入低功耗工作模式
     */
    public boolean enterLowPowerMode = false;

    /**
     * Defaults are priority PREFER_BLE and enterLowPowerMode false; reconnect is false,
     * bleIntervalMs, timeoutMs and mtu are 0, and scanFilterData is null.
     */
    public BluetoothOption() {
    }

    /**
     * 获取ble扫描时间间隔
     *
     * @return ble扫描时间间隔
     */
    public int getBleIntervalMs() {
        return bleIntervalMs;
    }

    /**
     * 获取设置
     *
     * @return 文件浏览器
     */
    public OnFileBrowseCallback getFileBrowse() {
        // Returns the FileBrowseManager singleton, not a value held by this option, so every
        // instance gives the same object.
        return FileBrowseManager.getInstance();
    }

    /**
     * 获取MTU
     *
     * @return MTU
     */
    public int getMtu() {
        return mtu;
    }

    /**
     * 获取歌词回调
     *
     * @return 歌词回调
     */
    public OnLrcCallback getOnLrcCallback() {
        // Same singleton as getFileBrowse, returned through its lyric callback type.
        return FileBrowseManager.getInstance();
    }

    /**
     * 获取优先使用BLE或SPP，
     *
     * @return 优先时Ble和SPP代码
     */
    public int getPriority() {
        return priority;
    }

    /**
     * 获取扫描过滤
     *
     * @return 扫描过滤规则
     */
    public String getScanFilterData() {
        return scanFilterData;
    }

    /**
     * 获取超时时间
     *
     * @return 超时时间
     */
    public int getTimeoutMs() {
        return timeoutMs;
    }

    /**
     * 查询是否进入低功耗
     *
     * @return 是否进入低功耗
     */
    public boolean isEnterLowPowerMode() {
        return enterLowPowerMode;
    }

    /**
     * 查询是否需要重新链接
     *
     * @return 是否需要重连
     */
    public boolean isReconnect() {
        return reconnect;
    }

    /**
     * @param bleIntervalMs 设置蓝牙扫描时间间隔
     * @return this
     */
    public BluetoothOption setBleIntervalMs(int bleIntervalMs) {
        this.bleIntervalMs = bleIntervalMs;
        return this;
    }

    /**
     * 设置进入低功耗
     *
     * @param enterLowPowerMode 设置进入低功耗
     */
    public void setEnterLowPowerMode(boolean enterLowPowerMode) {
        // setEnterLowPowerMode and setMtu return void, unlike the other setters, so they end a
        // setter chain.
        this.enterLowPowerMode = enterLowPowerMode;
    }

    /**
     * MTU
     *
     * @param mtu MTU值
     */
    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    /**
     * 优先使用BLE或是SPP
     *
     * @param priority 优先选择
     * @return this
     */
    public BluetoothOption setPriority(int priority) {
        // Any int is stored; nothing limits it to PREFER_BLE or PREFER_SPP.
        this.priority = priority;
        return this;
    }

    /**
     * 设置是否重连
     *
     * @param reconnect 是否重连
     * @return this
     */
    public BluetoothOption setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
        return this;
    }

    /**
     * 设置扫描过滤
     *
     * @param scanFilterData 扫描过滤数据
     * @return this
     */
    public BluetoothOption setScanFilterData(String scanFilterData) {
        this.scanFilterData = scanFilterData;
        return this;
    }

    /**
     * 设置超时时间
     *
     * @param timeoutMs 超时时间
     * @return this
     */
    public BluetoothOption setTimeoutMs(int timeoutMs) {
        // No range check here or in the other setters; zero and negative values are kept as given.
        this.timeoutMs = timeoutMs;
        return this;
    }

    @Override
    public String toString() {
        // Lists every field; a field added to the class shows here only if it is added to this
        // string too.
        return "BluetoothOption{" +
                "priority=" + priority +
                ", reconnect=" + reconnect +
                ", bleIntervalMs=" + bleIntervalMs +
                ", timeoutMs=" + timeoutMs +
                ", scanFilterData='" + scanFilterData + '\'' +
                ", mtu=" + mtu +
                ", enterLowPowerMode=" + enterLowPowerMode +
                '}';
    }
}
