package com.jieli.ac693x.connect;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.HistoryBluetoothDevice;
import com.jieli.bluetooth.interfaces.IActionCallback;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;

import java.util.List;

/**
 * 设备连接UI管理接口
 */
public interface IDeviceConnectPresenter {
    /**
     * 开始扫描
     */
    void startBleScan();

    /**
     * 停止扫描
     */
    void stopBleScan();

    /**
     * BLE 设备是否正在扫描
     * @return 结果
     */
    boolean isBleScanning();
    /**
     * 获取历史BT设备列表
     * @return 历史BT设备列表
     */
    List<HistoryBluetoothDevice> getHistoryBtDeviceList();


    /**
     * 删除历史BT设备
     * @param device 待删除的BT设备
     * @param callback 结果回调
     */
    void removeHistoryBtDevice(HistoryBluetoothDevice device, IActionCallback<HistoryBluetoothDevice> callback);

    /**
     * 连接BT设备
     * @param device 待连接的设备
     */
    void connectBtDevice(BluetoothDevice device);

    /**
     * 断开BT设备
     */
    void disconnectBtDevice();

    /**
     * 连接EDR设备
     * @param address 待连接的设备地址(BT地址)
     */
    void connectEdrDevice(String address);

    /**
     * 获取已连接的设备
     * @return 已连接的设备
     */
    BluetoothDevice getConnectedBtDevice();

    /**
     * 设备是否为当前连接的设备
     * @return 结果 true为当前连接 false 为扫描的非连接设备
     */
    boolean isConnectedDevice(String address);

    /**
     * 判断设备是否连接中
     * @param device 待判断的设备
     * @return 是否连接中
     */
    boolean isConnecting(BluetoothDevice device);

    /**
     * 停止设备获取广播信息
     * @param callback 结果回调
     */
    void stopDeviceNotifyAdvInfo(CommandCallback callback);

    /**
     * 设置界面控制器
     * @param viewController 界面控制
     */
    void setViewController(IDeviceConnectViewController viewController);

    /**
     * 资源释放
     */
    void release();
}
