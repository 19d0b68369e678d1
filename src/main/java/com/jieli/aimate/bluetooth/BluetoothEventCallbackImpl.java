/*
 * Base listener type for BluetoothClient: a screen subclasses it and overrides only the events it
 * cares about, then passes it to registerEventListener. Each body here is empty, so a subclass
 * ignores every event it does not override, and a new event added here needs no change in existing
 * listeners.
 */
package com.jieli.aimate.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.jieli.aimate.bluetooth.bean.AlarmListInfo;
import com.jieli.aimate.bluetooth.bean.BatteryInfo;
import com.jieli.aimate.bluetooth.bean.Channel;
import com.jieli.aimate.bluetooth.bean.EqInfo;
import com.jieli.aimate.bluetooth.bean.FileFormatInfo;
import com.jieli.aimate.bluetooth.bean.FmStatusInfo;
import com.jieli.aimate.bluetooth.bean.MusicNameInfo;
import com.jieli.aimate.bluetooth.bean.MusicStatusInfo;
import com.jieli.aimate.bluetooth.bean.PlayModeInfo;
import com.jieli.aimate.bluetooth.bean.VolumeInfo;
import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;

import java.util.List;

/**
 * A device event listener for BluetoothClient: every event does nothing until overridden. All
 * events arrive on the main thread.
 */
public class BluetoothEventCallbackImpl {

    public void onAdapterStatus(boolean bEnabled, boolean bLeSupported) {
    }

    public void onDiscoveryStatus(boolean bBle, boolean bStart) {
    }

    public void onDiscovery(BluetoothDevice device) {
    }

    public void onDiscovery(BluetoothDevice device, BleScanMessage bleScanMessage) {
    }

    public void onShowDialog(BluetoothDevice device, BleScanMessage bleScanMessage) {
    }

    public void onBondStatus(BluetoothDevice device, int status) {
    }

    /**
     * In the listeners shown, status 1 is taken as connected and 0 as disconnected; other values
     * are left unhandled by them.
     */
    public void onConnection(BluetoothDevice device, int status) {
    }

    public void onA2dpStatus(BluetoothDevice device, int status) {
    }

    public void onHfpStatus(BluetoothDevice device, int status) {
    }

    public void onSppStatus(BluetoothDevice device, int status) {
    }

    public void onDeviceCommand(BluetoothDevice device, CommandBase cmd) {
    }

    public void onDeviceData(BluetoothDevice device, byte[] data) {
    }

    public void onDeviceVoiceData(BluetoothDevice device, byte[] data) {
    }

    public void onDeviceVadEnd(BluetoothDevice device) {
    }

    public void onError(BaseError error) {
    }

    public void onMandatoryUpgrade() {
    }

    public void onAlarmListChange(AlarmListInfo alarmListInfo) {
    }

    public void onAlarmNotify(AlarmListInfo alarmListInfo) {
    }

    public void onAlarmStop() {
    }

    public void onAuxStatusChange(boolean isPlaying) {
    }

    public void onBatteryChange(BatteryInfo batteryInfo) {
    }

    /**
     * deviceFun is the device function number (0 BT, 1 music, 2 RTC, 3 line-in, 4 FM);
     * PlayControlImpl switches its control on this event.
     */
    public void onDeviceFunChange(byte deviceFun) {
    }

    public void onEqChange(EqInfo eqInfo) {
    }

    public void onFileFormatChange(FileFormatInfo fileFormatInfo) {
    }

    public void onFmChannelsChange(List<Channel> channels) {
    }

    public void onFmStatusChange(FmStatusInfo fmStatusInfo) {
    }

    public void onMusicNameChange(MusicNameInfo musicNameInfo) {
    }

    public void onMusicStatusChange(MusicStatusInfo musicStatusInfo) {
    }

    public void onPlayModeChange(PlayModeInfo playModeInfo) {
    }

    /**
     * BluetoothClient's own keeper copies this volume into DeviceInfo, and the play controls use
     * that stored value when clamping and reporting.
     */
    public void onVolumeChange(VolumeInfo volumeInfo) {
    }
}
