/*
 * Wraps one JL_BluetoothManager for the whole app. The private constructor configures it:
 * reconnect on, a 3000 ms default command timeout, a 512 MTU and a scan filter. Queries go through
 * getSysInfo, which feeds the reply's attributes back into CallbackManager as events for every
 * listener. Actions go through sendFunction, for function commands, and setSysInfo, for attribute
 * writes. DeviceInfo is replaced as a whole by setDeviceInfo and on disconnect, and events edit
 * the current object in place. The function mask inside it answers the is...Enable checks.
 */
package com.jieli.aimate.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.jieli.aimate.bluetooth.bean.BatteryInfo;
import com.jieli.aimate.bluetooth.bean.FileFormatInfo;
import com.jieli.aimate.bluetooth.bean.VolumeInfo;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.FunctionCmd;
import com.jieli.bluetooth.bean.command.GetSysInfoCmd;
import com.jieli.bluetooth.bean.command.SetSysInfoCmd;
import com.jieli.bluetooth.bean.parameter.FunctionParam;
import com.jieli.bluetooth.bean.parameter.GetSysInfoParam;
import com.jieli.bluetooth.bean.parameter.UpdateSysInfoParam;
import com.jieli.bluetooth.bean.response.SysInfoResponse;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.impl.BluetoothOperationImpl;
import com.jieli.bluetooth.impl.JL_BluetoothManager;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothOperation;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.component.utils.HandlerManager;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.bean.SDCardBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The app's one way to the device: configures the Bluetooth manager, hands its events to the
 * registered listeners (through CallbackManager), keeps DeviceInfo in step with the device and
 * sends the commands the screens ask for.
 * <p>
 * Functions: 0xFF public (attrs 0 battery, 1 volume, 2 storages, 4 EQ, 5 file format, 6 device
 * function), 1 music, 2 RTC (attrs 0 time, 1 alarms), 3 line-in, 4 FM. The function mask of the
 * target info has bit n set when device function n (0 BT, 1 music, 2 RTC, 3 line-in, 4 FM) is
 * there, bit 5 for the EQ.
 */
public class BluetoothClient {
    /** Music actions (function 1; 5 and 6 are CommandBuilder's fast forward and retreat). */
    public static final byte MUSIC_PLAY_OR_PAUSE = 1;
    public static final byte MUSIC_PREV = 2;
    public static final byte MUSIC_NEXT = 3;
    public static final byte MUSIC_NEXT_PLAY_MODE = 4;
    public static final byte MUSIC_PLAY = 7;
    public static final byte MUSIC_PAUSE = 8;
    /** Line-in action (function 3). */
    public static final byte AUX_PLAY_OR_PAUSE = 1;
    /** RTC action (function 2): stop the ringing alarms. */
    public static final byte RTC_STOP_ALARM = 1;
    /** Public actions (0xFF): dial the number that follows, tell that a spoken reply starts. */
    public static final byte PUBLIC_CALL_PHONE = 1;
    public static final byte PUBLIC_TTS_PLAY = 2;

    /** HandlerManager message: a device is connected and its info is known. */
    public static final int MSG_DEVICE_CONNECTED = 16;

    /**
     * Set once by getInstance; volatile, so the double-checked lock publishes a fully built
     * client.
     */
    private static volatile BluetoothClient instance;

    private final JL_BluetoothManager bluetoothManager;
    private final CallbackManager callbackManager;
    /**
     * Swapped for a new object by setDeviceInfo and on disconnect, and edited in place by
     * deviceInfoKeeper's events, so a reference taken before a swap stops following the device.
     */
    private DeviceInfo deviceInfo = new DeviceInfo();

    /**
     * Registered first, so DeviceInfo is up to date before any screen hears an event.
     */
    private final BluetoothEventCallbackImpl deviceInfoKeeper = new BluetoothEventCallbackImpl() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            // Status 1 only posts MSG_DEVICE_CONNECTED to the main handler and fills nothing here;
            // status 0 drops what was known of the last device; other statuses are ignored.
            if (status == 1) {
                HandlerManager.getInstance().getMainHandler().sendEmptyMessage(MSG_DEVICE_CONNECTED);
            } else if (status == 0) {
                deviceInfo = new DeviceInfo();
            }
        }

        @Override
        public void onBatteryChange(BatteryInfo batteryInfo) {
            deviceInfo.setBattery(batteryInfo.getBattery());
        }

        @Override
        public void onVolumeChange(VolumeInfo volumeInfo) {
            deviceInfo.setVolume(volumeInfo.getVolume());
        }

        @Override
        public void onDeviceFunChange(byte deviceFun) {
            deviceInfo.setDeviceFun(deviceFun);
        }

        @Override
        public void onFileFormatChange(FileFormatInfo fileFormatInfo) {
            deviceInfo.setFormat(fileFormatInfo.getFormat());
        }
    };

    private BluetoothClient() {
        bluetoothManager = JL_BluetoothManager.getInstance(ContextUtil.getContext());
        // The reconnect flag, 500 ms BLE interval, 3000 ms timeout and scan filter go through the
        // builder; the two-argument sendCommandAsync later reads this timeout back.
        BluetoothOption option = new BluetoothOption()
                .setReconnect(true)
                .setBleIntervalMs(500)
                .setTimeoutMs(3000)
                .setScanFilterData("JLAISDK");
        option.setMtu(512);
        bluetoothManager.configure(option);
        callbackManager = new CallbackManager();
        // Registered inside the constructor, before getInstance can return, so no outside listener
        // can be registered ahead of it.
        callbackManager.registerEventListener(deviceInfoKeeper);
    }

    public static BluetoothClient getInstance() {
        if (instance == null) {
            synchronized (BluetoothClient.class) {
                if (instance == null) {
                    instance = new BluetoothClient();
                }
            }
        }
        return instance;
    }

    /* ---------------- state ---------------- */

    public boolean isConnected() {
        // Asks the manager each time; nothing here caches the connection.
        return getConnectedDevice() != null;
    }

    public BluetoothDevice getConnectedDevice() {
        return bluetoothManager.getConnectedDevice();
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Takes the device's target info as the new DeviceInfo.
     */
    public void setDeviceInfo(TargetInfoResponse response) {
        // A fresh object, so battery and file format, which the target info does not set here, are
        // not carried over from the previous device info.
        DeviceInfo info = new DeviceInfo();
        info.setMaxVolume(response.getMaxVolume());
        info.setVolume(response.getVolume());
        info.setVersion(response.getVersionName());
        info.setType(response.getType());
        info.setLicense(response.getLicense());
        info.setProtocolVersion(response.getProtocolVersion());
        info.setDeviceFun(response.getCurFunction());
        info.setSdkType(response.getSdkType());
        info.setFuctionMask(response.getFunctionMask());
        deviceInfo = info;
    }

    public boolean isBtEnable() {
        return hasFunction(0);
    }

    public boolean isMusicEnable() {
        return hasFunction(1);
    }

    public boolean isRtcEnable() {
        return hasFunction(2);
    }

    public boolean isAuxEnable() {
        return hasFunction(3);
    }

    public boolean isFmEnable() {
        return hasFunction(4);
    }

    public boolean isEqEnable() {
        return hasFunction(5);
    }

    private boolean hasFunction(int bit) {
        // Tests one bit of the mask: a mask of 0x23 (bits 0, 1 and 5) makes BT, music and EQ
        // enabled, but RTC, line-in and FM not.
        return ((deviceInfo.getFuctionMask() >> bit) & 0x1) == 1;
    }

    /* ---------------- listeners and commands ---------------- */

    public void registerEventListener(BluetoothEventCallbackImpl callback) {
        callbackManager.registerEventListener(callback);
    }

    public void unregisterEventListener(BluetoothEventCallbackImpl callback) {
        callbackManager.unregisterEventListener(callback);
    }

    public void sendCommandAsync(CommandBase cmd, CommandCallback callback) {
        // Uses the timeout of the configured BluetoothOption, which the constructor set to 3000
        // ms.
        sendCommandAsync(cmd, bluetoothManager.getBluetoothOption().getTimeoutMs(), callback);
    }

    public void sendCommandAsync(CommandBase cmd, int timeoutMs, CommandCallback callback) {
        bluetoothManager.sendCommandAsync(cmd, timeoutMs, callback);
    }

    /**
     * Writes finished frame bytes (e.g. CommandBuilder.buildFunctionCmd) to the device; the
     * callback hears only a failed write.
     */
    public void sendCommandAsync(byte[] data, CommandCallback callback) {
        BluetoothDevice device = getConnectedDevice();
        // A missing device, null data or a false result from sendDataToDevice all end in the same
        // error; on success the callback is never called, and with a null callback failures pass
        // silently.
        if ((device == null || data == null || !bluetoothManager.sendDataToDevice(device, data)) && callback != null) {
            callback.onErrCode(new BaseError(3, 12290, "send data failed."));
        }
    }

    /**
     * Answers a command the device sent.
     */
    public void tryToResponse(CommandBase cmd) {
        bluetoothManager.sendCommandResponse(cmd);
    }

    /* ---------------- connection ---------------- */

    public void startScan() {
        // Scans for 30 seconds (30 * 1000 ms).
        bluetoothManager.scan(30 * 1000);
    }

    public void stopScan() {
        bluetoothManager.stopScan();
    }

    public void connectToDevice(BluetoothDevice device) {
        bluetoothManager.connect(device);
    }

    public void disconnectDevice() {
        bluetoothManager.disconnect();
    }

    public boolean checkDeviceIsConnecting(BluetoothDevice device) {
        IBluetoothOperation operation = bluetoothManager.getBluetoothOperation();
        // True only while a connection is under way and its target equals this device; the cast
        // requires the manager's operation to be a BluetoothOperationImpl.
        return operation.isConnecting() && BluetoothUtil.deviceEquals(device,
                ((BluetoothOperationImpl) operation).getConnectingDevice());
    }

    public IBluetoothOperation getBluetoothOperationImpl() {
        return bluetoothManager.getBluetoothOperation();
    }

    public void clearHistoryDeviceRecord() {
        bluetoothManager.clearHistoryDeviceRecord();
    }

    /* ---------------- queries: replies go to the listeners ---------------- */

    /**
     * Asks for the attributes of a function; the reply's attributes reach the listeners as events
     * before the callback hears the reply.
     */
    private void getSysInfo(final byte function, int mask, final CommandCallback callback) {
        sendCommandAsync(new GetSysInfoCmd(new GetSysInfoParam(function, mask)), new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase cmd) {
                SysInfoResponse response = ((GetSysInfoCmd) cmd).getResponse();
                // Attributes are dispatched only for status 0 with a response present, but the
                // caller's callback still hears every reply, non-zero status included, and every
                // error.
                if (cmd.getStatus() == 0 && response != null) {
                    callbackManager.handlerAttrChange(function, response.getAttrs());
                }
                if (callback != null) callback.onCommandResponse(cmd);
            }

            @Override
            public void onErrCode(BaseError error) {
                if (callback != null) callback.onErrCode(error);
            }
        });
    }

    public void getDeviceMucicStatusInfo(CommandCallback callback) {
        // Mask 1 selects only the first attribute of the music function.
        getSysInfo(CommandBuilder.FUNCTION_MUSIC, 1, callback);
    }

    public void getDeviceMucicInfo(CommandCallback callback) {
        // Mask -1 has every bit set, so it asks for all attributes of the function.
        getSysInfo(CommandBuilder.FUNCTION_MUSIC, -1, callback);
    }

    public void getAuxStatusInfo(CommandCallback callback) {
        getSysInfo(CommandBuilder.FUNCTION_AUX, 1, callback);
    }

    public void getFmInfo(CommandCallback callback) {
        getSysInfo(CommandBuilder.FUNCTION_FM, -1, callback);
    }

    public void getEqInfo(CommandCallback callback) {
        // 1 << 4 selects public attribute 4, the EQ.
        getSysInfo(CommandBuilder.FUNCTION_PUBLIC, 1 << 4, callback);
    }

    public void getFileFormat(CommandCallback callback) {
        // 1 << 5 selects public attribute 5, the file format.
        getSysInfo(CommandBuilder.FUNCTION_PUBLIC, 1 << 5, callback);
    }

    public void readAlarmList(CommandCallback callback) {
        // 1 << 1 selects RTC attribute 1, the alarm list.
        getSysInfo(CommandBuilder.FUNCTION_RTC, 1 << 1, callback);
    }

    public void getSysInfoCmd() {
        // Asks for all public attributes with no callback, so the results reach the app only as
        // listener events.
        getSysInfo(CommandBuilder.FUNCTION_PUBLIC, -1, null);
    }

    /* ---------------- actions ---------------- */

    private void sendFunction(byte function, byte action, byte[] extra, CommandCallback callback) {
        sendCommandAsync(new FunctionCmd(new FunctionParam(function, action, extra)), callback);
    }

    /**
     * UpdateSysInfoParam takes a list, so the single attribute is wrapped in one.
     */
    private void setSysInfo(byte function, AttrBean attrBean, CommandCallback callback) {
        List<AttrBean> attrs = new ArrayList<>();
        attrs.add(attrBean);
        sendCommandAsync(new SetSysInfoCmd(new UpdateSysInfoParam(function, attrs)), callback);
    }

    public void auxPlayOrPause(CommandCallback callback) {
        sendFunction(CommandBuilder.FUNCTION_AUX, AUX_PLAY_OR_PAUSE, null, callback);
    }

    public void restore(CommandCallback callback) {
        sendFunction(CommandBuilder.FUNCTION_MUSIC, MUSIC_PLAY_OR_PAUSE, null, callback);
    }

    public void restorePlay(CommandCallback callback) {
        sendFunction(CommandBuilder.FUNCTION_MUSIC, MUSIC_PLAY, null, callback);
    }

    public void restorPause(CommandCallback callback) {
        sendFunction(CommandBuilder.FUNCTION_MUSIC, MUSIC_PAUSE, null, callback);
    }

    public void deviceMusicPause(CommandCallback callback) {
        sendFunction(CommandBuilder.FUNCTION_MUSIC, MUSIC_PAUSE, null, callback);
    }

    public void restorePlayPrev(CommandCallback callback) {
        sendFunction(CommandBuilder.FUNCTION_MUSIC, MUSIC_PREV, null, callback);
    }

    public void restorePlayNext(CommandCallback callback) {
        sendFunction(CommandBuilder.FUNCTION_MUSIC, MUSIC_NEXT, null, callback);
    }

    public void restorMode(CommandCallback callback) {
        sendFunction(CommandBuilder.FUNCTION_MUSIC, MUSIC_NEXT_PLAY_MODE, null, callback);
    }

    /**
     * Sets the device volume; the device answers with a volume event.
     */
    public void adjustVolme(int volume) {
        // Public attribute 1 is the volume, sent as one byte, so only 0 to 255 survive the cast;
        // no callback, so a failure goes unreported and the new value shows up only through the
        // volume event.
        setSysInfo(CommandBuilder.FUNCTION_PUBLIC, new AttrBean((byte) 1, new byte[]{(byte) volume}), null);
    }

    public void adjustVolmeUp() {
        // Clamps against the cached volume, which can lag the device until its volume event comes;
        // for example, volume 15 of max 15 stays 15.
        adjustVolme(Math.min(deviceInfo.getVolume() + 1, deviceInfo.getMaxVolume()));
    }

    public void adjustVolmeDown() {
        adjustVolme(Math.max(deviceInfo.getVolume() - 1, 0));
    }

    public void adjustVolmeByPer(int percent) {
        // The percent is first clamped to 0 to 100, and integer math rounds down: max 30 at 55
        // percent gives 30 * 55 / 100 = 16.
        adjustVolme(deviceInfo.getMaxVolume() * Math.max(0, Math.min(percent, 100)) / 100);
    }

    public void callPhoneRequest(String number) {
        // The number goes as the action's extra bytes in the platform default charset; a null
        // number throws before anything is sent.
        sendFunction(CommandBuilder.FUNCTION_PUBLIC, PUBLIC_CALL_PHONE, number.getBytes(), null);
    }

    public void startTtsPlay() {
        sendFunction(CommandBuilder.FUNCTION_PUBLIC, PUBLIC_TTS_PLAY, null, null);
    }

    /**
     * Asks for the first page of the first online storage's root folder.
     */
    public void startFileBrowse() {
        List<SDCardBean> online = FileBrowseManager.getInstance().getOnlineDev();
        // Only the first online storage is browsed; with none online, nothing is requested.
        if (!online.isEmpty()) FileBrowseManager.getInstance().loadMore(online.get(0));
    }

    /**
     * Adds an alarm, or changes the one with the same index (see AlarmBean.toAttrbean).
     */
    public void addAndChangeAlarm(AttrBean attrBean, CommandCallback callback) {
        setSysInfo(CommandBuilder.FUNCTION_RTC, attrBean, callback);
    }

    public void delAlarm(AttrBean attrBean, CommandCallback callback) {
        // Sent exactly like addAndChangeAlarm; the attribute type that AlarmBean.toAttrbean put in
        // the AttrBean tells the device to delete.
        setSysInfo(CommandBuilder.FUNCTION_RTC, attrBean, callback);
    }

    public void stopAlarm(CommandCallback callback) {
        sendFunction(CommandBuilder.FUNCTION_RTC, RTC_STOP_ALARM, null, callback);
    }

    /**
     * Sets the device clock to the phone's: year (2 bytes), month, day, hour, minute, second.
     */
    public void syncTime() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // The year goes high byte first, and Calendar months count from 0, so the + 1 gives 1 to
        // 12.
        byte[] time = {(byte) (year >> 8), (byte) year, (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
        // RTC attribute 0 is the time; no callback, so a failed sync goes unreported.
        setSysInfo(CommandBuilder.FUNCTION_RTC, new AttrBean((byte) 0, time), null);
    }
}
