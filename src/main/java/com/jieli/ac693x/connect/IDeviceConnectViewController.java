package com.jieli.ac693x.connect;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.HistoryBluetoothDevice;

import java.util.List;

/**
 * 设备连接界面控制接口
 */
public interface IDeviceConnectViewController {

    /**
     * 获取上下文
     * @return Context
     */
    Context getContext();

    /**
     * 更新标题栏UI
     * @param text 标题
     * @param leftImgRes 左侧图标资源
     * @param leftListener 左侧按键监听
     * @param rightImgRes 右侧图标资源
     * @param rightListener 右侧按键监听
     */
    void updateTopBarUI(String text, int leftImgRes, View.OnClickListener leftListener, int rightImgRes, View.OnClickListener rightListener);

    /**
     * 扫描状态更新
     * @param isBleScan BLE扫描(true为BLE扫描，false为EDR扫描)
     * @param isScanning 是否扫描中
     */
    void updateScanStatus(boolean isBleScan, boolean isScanning);

    /**
     * 更新扫描到的设备列表
     * @param list 设备列表
     * @param isBleScan true 为BLE设备列表 false 为 EDR设备列表
     */
    void updateScanResultListUI(List<BluetoothDevice> list, boolean isBleScan);

    /**
     * 更新历史设备列表
     * @param list 历史设备列表
     * @param isHead 是否在第一位
     */
    void updateHistoryDeviceListUI(List<HistoryBluetoothDevice> list, boolean isHead);

    /**
     * 显示连接中对话框
     * @param device 正在连接中的设备
     */
    void showConnectingDialog(BluetoothDevice device);

    /**
     * 关闭连接中对话框
     */
    void dismissConnectingDialog();

    /**
     * 通知设备连接状态
     * @param device 连接设备
     * @param status 连接状态
     */
    void notifyDeviceConnectStatus(BluetoothDevice device, int status);

    /**
     * 显示快速连接对话框
     * @param scanDevice 扫描到的BLE设备
     * @param advInfo 该设备广播信息
     */
    void showFastConnectEdrDialog(BluetoothDevice scanDevice, BleScanMessage advInfo);

    /**
     * 快速连接对话框是否显示中
     * @return 结果
     */
    boolean isFastConnectDialogShowing();

    /**
     * 关闭快速连接对话框
     * @param isConnectEdrStatus true 连接EDR成功关闭 false 拒绝连接EDR关闭
     */
    void dismissFastConnectEdrDialog(boolean isConnectEdrStatus);

}
