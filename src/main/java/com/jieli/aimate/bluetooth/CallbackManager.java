/*
 * Receives Bluetooth events from the JL_BluetoothManager singleton, which the constructor
 * subscribes it to, and rebroadcasts them on the main thread to every registered
 * BluetoothEventCallbackImpl. Each event becomes an Action that handleCallback wraps in a fresh
 * HandlerTask and posts to the main handler, where the task runs the action against the callback
 * set. Device commands with id 9 are also decoded by handlerAttrChange from attribute byte arrays
 * into typed beans such as music status, volume, FM and alarm info, and each bean is posted
 * through the same path. On a successful connection the device's target info is looked up or
 * requested and stored in BluetoothClient before listeners are told, because attribute decoding
 * reads that stored info and drops updates while it is null. release() undoes the subscription and
 * empties the callback set.
 */
package com.jieli.aimate.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.jieli.aimate.alarm.AlarmBean;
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
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.GetTargetInfoCmd;
import com.jieli.bluetooth.bean.command.UpdateSysInfoCmd;
import com.jieli.bluetooth.bean.parameter.GetTargetInfoParam;
import com.jieli.bluetooth.bean.parameter.UpdateSysInfoParam;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.impl.JL_BluetoothManager;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothEventListener;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.component.Logcat;
import com.jieli.component.utils.HandlerManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class CallbackManager implements IBluetoothEventListener {

    /**
     * Holds the most recently posted task; handleCallback replaces it on every post, and release()
     * removes the task it refers to from the main handler.
     */
    public HandlerTask handlerTask;

    /**
     * Copy-on-write set: a HandlerTask iterating it on the main thread walks a snapshot, so
     * callbacks may register or unregister from any thread, even during dispatch, without a
     * ConcurrentModificationException; registering the same callback twice keeps one entry.
     */
    public final Set<BluetoothEventCallbackImpl> callbacks;

    public CallbackManager() {
        callbacks = new CopyOnWriteArraySet<>();
        handlerTask = new HandlerTask();
        // Subscribes this instance to the manager's events, so from here until release() the
        // IBluetoothEventListener methods below are driven by the manager.
        JL_BluetoothManager.getInstance(ContextUtil.getContext());
        JL_BluetoothManager.getInstance(ContextUtil.getContext()).addEventListener(this);
    }

    /**
     * Each handel* method wraps one typed event in an Action and hands it to handleCallback, so
     * listeners receive it later on the main thread, not on the caller's thread.
     */
    public void handelAlarmListChange(AlarmListInfo alarmListInfo) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onAlarmListChange(alarmListInfo);
            }
        });
    }

    public void handelAlarmNotify(AlarmListInfo alarmListInfo) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onAlarmNotify(alarmListInfo);
            }
        });
    }

    public void handelAlarmStop() {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onAlarmStop();
            }
        });
    }

    public void handelAuxStatusChange(boolean isConnected) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onAuxStatusChange(isConnected);
            }
        });
    }

    public void handelBatteryChange(BatteryInfo batteryInfo) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onBatteryChange(batteryInfo);
            }
        });
    }

    public void handelFileFormatChange(FileFormatInfo fileFormatInfo) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onFileFormatChange(fileFormatInfo);
            }
        });
    }

    public void handelFmChannelListChange(List<Channel> channelList) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onFmChannelsChange(channelList);
            }
        });
    }

    public void handelFmStatusChange(FmStatusInfo fmStatusInfo) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onFmStatusChange(fmStatusInfo);
            }
        });
    }

    public void handelModeChange(byte mode) {
        // Logs the raw mode byte before posting it to listeners as onDeviceFunChange.
        JL_Log.e("sen", "handelModeChange:"+mode);
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onDeviceFunChange(mode);
            }
        });
    }

    public void handelMusicNameChange(MusicNameInfo musicNameInfo) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onMusicNameChange(musicNameInfo);
            }
        });
    }

    public void handelMusicStatusChange(MusicStatusInfo musicStatusInfo) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onMusicStatusChange(musicStatusInfo);
            }
        });
    }

    public void handelPlayModeChange(PlayModeInfo playModeInfo) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onPlayModeChange(playModeInfo);
            }
        });
    }


    public void handelVolumeChange(VolumeInfo volumeInfo) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onVolumeChange(volumeInfo);
            }
        });
    }


    /**
     * A new HandlerTask is built per call because a posted Runnable runs later: reusing one task
     * would let the next setAction overwrite the action of a post still waiting in the queue. The
     * main handler runs posts in the order they were made, so listeners get events in the order
     * they were handled here.
     */
    public void handleCallback(Action<BluetoothEventCallbackImpl> action) {
        handlerTask = new HandlerTask();
        handlerTask.setAction(action);
        HandlerManager.getInstance().getMainHandler().post(handlerTask);
    }

    /**
     * Posted from onConnection after the connection event when the target info sets its mandatory
     * upgrade flag to 1.
     */
    public void handleMandatoryUpgrade() {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onMandatoryUpgrade();
            }
        });
    }

    /**
     * Decodes the attribute list of an UpdateSysInfoCmd, dispatching first on function and then on
     * each attribute's type; unknown functions and types are ignored. Nothing is decoded while
     * BluetoothClient has no device info, since the volume branch needs its max volume and the
     * alarm branch stores into it. An attribute with too little data is skipped by break, which
     * leaves only the switch, so the loop goes on to the next attribute.
     */
    public void handlerAttrChange(byte function, List<AttrBean> attrs) {
        if (BluetoothClient.getInstance().getDeviceInfo() == null || attrs == null) return;
        // Function 1 carries music playback attributes: status, name and play mode.
        if (function == 1) {
            for (AttrBean attr : attrs) {
                switch (attr.getType()) {
                    case 0://歌曲的状态
                        // Layout: byte 0 bit 0 is the playing flag, bytes 1-4 the current time,
                        // bytes 5-8 the total time, and the last byte (byte 9) the current storage
                        // index. Shorter data is skipped.
                        if (attr.getAttrData() == null || attr.getAttrData().length < 10) break;
                        // Only bit 0 is tested, so a first byte of 0x03 still reads as playing.
                        boolean isPlaying = (attr.getAttrData()[0] & 0x1) == 1;
                        byte[] current = new byte[4];
                        System.arraycopy(attr.getAttrData(), 1, current, 0, current.length);
                        // The decoded four bytes are multiplied by 1000, so a decoded 60 becomes
                        // 60000; totalTime below is scaled the same way.
                        int currentTime = CHexConver.bytesToInt(current) * 1000;
                        byte[] total = new byte[4];
                        System.arraycopy(attr.getAttrData(), 5, total, 0, total.length);
                        int totalTime = CHexConver.bytesToInt(total) * 1000;
                        // The current storage index is taken from the last byte.
                        byte playMode = attr.getAttrData()[attr.getAttrData().length - 1];
                        MusicStatusInfo musicStatusInfo = new MusicStatusInfo(isPlaying, currentTime, totalTime, playMode);
                        Logcat.e("sen", "musicStatusInfo-->" + musicStatusInfo.toString());
                        handelMusicStatusChange(musicStatusInfo);
                        break;
                    case 1://歌曲名字
//                00 01 02 03 歌曲的index
//                04  编码方式 gbk（1） 其他为utf-16le
//                05 往后 为data
                        if (attr.getAttrData() == null || attr.getAttrData().length < 5) break;
                        // Reaching here means at least the four index bytes and the encoding byte
                        // are present; with exactly 5 bytes the name is empty.
                        try {
                            boolean isGB = (attr.getAttrData()[4] & 0xff) == 0x01 ? true : false;
                            // The length argument, length - 4 - 1, takes every byte after the
                            // 5-byte header: 11 bytes of data give a 6-byte name. The name is
                            // decoded before the index, and if the charset is unsupported the
                            // exception is printed and no name event is posted.
                            String name = new String(attr.getAttrData(), 5, attr.getAttrData().length - 4 - 1, isGB ? "gbk" : "utf-16le");
                            byte[] index = new byte[4];
                            System.arraycopy(attr.getAttrData(), 0, index, 0, 4);
                            int musicIndex = CHexConver.bytesToInt(index);
                            MusicNameInfo musicNameInfo = new MusicNameInfo(musicIndex, name);
                            handelMusicNameChange(musicNameInfo);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2://歌曲的播放模式
                        if (attr.getAttrData() == null || attr.getAttrData().length < 1) break;
                        // Only the first byte is used; any further bytes are ignored.
                        PlayModeInfo playModeInfo = new PlayModeInfo(attr.getAttrData()[0]);
                        handelPlayModeChange(playModeInfo);
                        break;
                }
            }
        } else if (function == -1) {
            // Function -1 is the byte 0xFF read as Java's signed byte; it carries volume, battery,
            // EQ, file format and device function attributes.
            for (AttrBean attr : attrs) {
                switch (attr.getType()) {
                    case 1: //01 音量
                        if (attr.getAttrData() == null || attr.getAttrData().length < 1) break;
                        // The maximum comes from the stored device info, not from the attribute;
                        // only the current level is in byte 0.
                        VolumeInfo volumeInfo = new VolumeInfo(BluetoothClient.getInstance().getDeviceInfo().getMaxVolume(), attr.getAttrData()[0]);
                        handelVolumeChange(volumeInfo);
                        break;
                    case 0:  //00 电量
                        if (attr.getAttrData() == null || attr.getAttrData().length < 1) break;
                        BatteryInfo batteryInfo = new BatteryInfo(attr.getAttrData()[0]);
                        handelBatteryChange(batteryInfo);
                        break;
                    case 4:  //04 eq
                        // Needs 11 bytes: byte 0 is the EQ mode and bytes 1-10 the ten values
                        // copied into the bean; bytes past index 10 are ignored.
                        if (attr.getAttrData() == null || attr.getAttrData().length < 11) break;
                        EqInfo eqInfo = new EqInfo();
                        eqInfo.setMode(attr.getAttrData()[0]);
                        byte[] bytes = new byte[10];
                        System.arraycopy(attr.getAttrData(), 1, bytes, 0, bytes.length);
                        eqInfo.setValue(bytes);
                        handelEqChange(eqInfo);
                        break;
                    case 5: //05  file format
                        if (attr.getAttrData() == null) break;
                        // The whole array is decoded with the platform default charset, and an
                        // empty array still posts an empty format string.
                        FileFormatInfo fileFormatInfo = new FileFormatInfo(new String(attr.getAttrData()));
                        handelFileFormatChange(fileFormatInfo);
                        break;
                    case 6: //06 device function
                        if (attr.getAttrData() == null || attr.getAttrData().length < 1) break;
                        handelModeChange(attr.getAttrData()[0]);
                        break;
                }
            }
        } else if (function == 4) {
            // Function 4 carries FM state (type 0) and the FM channel list (type 1).
            for (AttrBean attr : attrs) {
                switch (attr.getType()) {
                    case 0:
                        if (attr.getAttrData() == null || attr.getAttrData().length < 5) break;
                        FmStatusInfo fmStatusInfo = new FmStatusInfo();
                        // Only the exact value 1 means playing here, unlike the bit test used for
                        // music status.
                        fmStatusInfo.setPlay(attr.getAttrData()[0] == 1 ? true : false);
                        fmStatusInfo.setChannle(attr.getAttrData()[1]);
                        // Bytes 2-3 are joined by bytesToInt and divided by 10, so a decoded 1015
                        // gives 101.5f.
                        fmStatusInfo.setFreq(CHexConver.bytesToInt(attr.getAttrData()[2], attr.getAttrData()[3]) / 10.0f);
                        fmStatusInfo.setMode(attr.getAttrData()[4]);
                        Logcat.e("sen", "handelFmStatusChange-->" + fmStatusInfo.toString());
                        handelFmStatusChange(fmStatusInfo);
                        break;
                    case 1:
                        if (attr.getAttrData() == null) break;
                        List<Channel> channels = new ArrayList<>();
                        Logcat.e("sen", "channels-->" + CHexConver.byte2HexStr(attr.getAttrData(), attr.getAttrData().length));
                        // Byte 0 is skipped; channels follow as 3-byte groups of index and two
                        // frequency bytes, the frequency divided by 10 as above. The condition i +
                        // 2 < length admits only complete groups: 7 bytes give channels at i = 1
                        // and i = 4, while 6 bytes give only the one at i = 1 and leave bytes 4-5
                        // unread.
                        for (int i = 1; i + 2 < attr.getAttrData().length; i = i + 3) {
                            Channel channel = new Channel();
                            channel.setIndex(attr.getAttrData()[i]);
                            float g = CHexConver.bytesToInt(attr.getAttrData()[i + 1], attr.getAttrData()[i + 2]) / 10.0f;
                            channel.setFreq(g);
                            channels.add(channel);
                        }
                        // Data shorter than 4 bytes still posts an empty list.
                        handelFmChannelListChange(channels);
                        Logcat.e("sen", "handelFmChannelListChange-->" + channels);
                        break;

                }
            }
        } else if (function == 3) {
            // Function 3 carries a single flag posted as onAuxStatusChange.
            for (AttrBean attr : attrs) {
                switch (attr.getType()) {
                    case 0:
                        if (attr.getAttrData() == null || attr.getAttrData().length < 1) break;
                        // The byte is signed, so values 0x80-0xFF are negative and read as false,
                        // the same as 0.
                        handelAuxStatusChange(attr.getAttrData()[0] > 0 ? true : false);
                        break;
                }
            }
        } else if (function == 2) {
            // Function 2 carries alarms: type 1 the full list, type 2 which alarms are sounding,
            // type 3 a stop notice.
            for (AttrBean attr : attrs) {
                switch (attr.getType()) {
                    case 1:
                        if (attr.getAttrData() == null || attr.getAttrData().length < 1) break;
                        Logcat.e("sen", "handle alarmlist-->" + CHexConver.byte2HexStr(attr.getAttrData(), attr.getAttrData().length));
                        //00 个数
                        //之后每个闹钟: index, 开关, 重复模式, hour, min, namelength, name
                        byte[] data = attr.getAttrData();
                        // The count is a signed byte, so 0 or any value of 0x80 and above leaves
                        // the list empty.
                        byte count = data[0];
                        int index = 1;
                        int findIndex = 0;
                        List<AlarmBean> alarmBeans = new ArrayList<>();
                        // Each entry has a 6-byte header before its name. For 9 bytes 01 00 01 7F
                        // 07 1E 02 xx xx, one alarm is read with index 0, open, repeat 0x7F, hour
                        // 7, min 30 and a 2-byte name, ending at index 9. Parsing stops at the
                        // first header or name that would run past the end, and alarms read before
                        // that are kept.
                        while (index < data.length && findIndex < count) {
                            // True when fewer than 6 header bytes remain after index.
                            if (index + 6 > data.length) break;
                            AlarmBean alarmBean = new AlarmBean();
                            byte code = data[index++];

                            boolean isOpen = data[index++] == 0x01 ? true : false;

                            byte repeatMode = data[index++];

                            byte hour = data[index++];
                            byte min = data[index++];
                            byte nameLength = data[index++];
                            // A name length byte of 0x80 or more is negative and stops parsing, as
                            // does a name that would run past the end of the data.
                            if (nameLength < 0 || index + nameLength > data.length) break;
                            byte[] nameData = new byte[nameLength];
                            System.arraycopy(data, index, nameData, 0, nameData.length);
                            index = index + nameLength;
                            // The name bytes are decoded with the platform default charset.
                            String alarmName = new String(nameData);

                            alarmBean.setIndex(code);
                            alarmBean.setRepeatMode(repeatMode);
                            alarmBean.setName(alarmName);
                            alarmBean.setHour(hour);
                            alarmBean.setMin(min);
                            alarmBean.setOpen(isOpen);
                            findIndex++;
                            Logcat.e("sen", "alarmbean-->" + alarmBean.toString());
                            alarmBeans.add(alarmBean);
                        }
                        AlarmListInfo alarmListInfo = new AlarmListInfo();
                        alarmListInfo.setAlarmBeans(alarmBeans);
                        // The new list replaces the stored one; the type 2 branch reads it back to
                        // find which alarms are sounding.
                        BluetoothClient.getInstance().getDeviceInfo().setAlarmListInfo(alarmListInfo);
                        handelAlarmListChange(alarmListInfo);
                        break;
                    case 2:
//                        current alarm
//                        00 alarmMusicPlayStatus
                        if (attr.getAttrData() == null || attr.getAttrData().length < 1) break;
                        Logcat.e("sen", "handle current-->" + CHexConver.byte2HexStr(attr.getAttrData(), attr.getAttrData().length));
                        // Byte 0 is a bitmask over alarm indexes, widened to int with sign
                        // extension.
                        int alarmMusicPlayStatus = attr.getAttrData()[0];
                        if (BluetoothClient.getInstance().getDeviceInfo() == null || BluetoothClient.getInstance().getDeviceInfo().getAlarmListInfo() == null)
                            break;
                        List<AlarmBean> all = BluetoothClient.getInstance().getDeviceInfo().getAlarmListInfo().getAlarmBeans();
                        int f = alarmMusicPlayStatus;
                        AlarmListInfo current = new AlarmListInfo();// 根据配置的闹钟 加上状态 组装成当前播放的alarm list info
                        List<AlarmBean> curBeans = new ArrayList<>();
                        for (AlarmBean alarmBean : all) {
                            // Bit n set means the alarm whose index is n is sounding, so 0x05
                            // selects indexes 0 and 2. Listeners get the beans returned by copy(),
                            // not the stored ones.
                            if (((f >> alarmBean.getIndex()) & 0x1) == 1) {//状态是1 的alarm属于当前播放的闹钟
                                curBeans.add(alarmBean.copy());
                            }
                        }
                        current.setAlarmBeans(curBeans);
                        // Posted even when no alarm matches, in which case the list is empty.
                        handelAlarmNotify(current);
                        break;
                    case 3:
                        // Reads no data, so a stop attribute with null or empty data still reaches
                        // listeners.
                        handelAlarmStop();
                        break;
                }
            }
        }
    }


    /**
     * The IBluetoothEventListener methods from here on forward their arguments unchanged to the
     * main thread; onConnection and onDeviceCommand add their own handling first or after.
     */
    @Override
    public void onA2dpStatus(BluetoothDevice device, int status) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onA2dpStatus(device, status);
            }
        });
    }

    @Override
    public void onAdapterStatus(boolean bEnabled, boolean bLeSupported) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onAdapterStatus(bEnabled, bLeSupported);
            }
        });
    }

    @Override
    public void onBondStatus(BluetoothDevice device, int status) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onBondStatus(device, status);
            }
        });
    }

    @Override
    public void onConnection(BluetoothDevice device, int status) {
        // Status 1 takes the connection path below; any other status is forwarded to listeners as
        // is.
        if (status == 1) {
            // A non-null result means the device's target info is already known; otherwise it is
            // requested before listeners hear of the connection.
            TargetInfoResponse response = DeviceStatusManager.getInstance().getDeviceInfo(device);
            JL_Log.e("CallbackManager", "-onConnection- connect success, device : " + BluetoothUtil.printBtDeviceInfo(device)
                    + "\nDeviceInfo : " + response);
            if (null == response) {
                // Asks the device for its target info with parameter -1 and a timeout of 2000.
                // Listeners learn of the connection from this command's callbacks, not from the
                // original event; a reply with nonzero status or without a response object posts
                // nothing.
                BluetoothClient.getInstance().sendCommandAsync(new GetTargetInfoCmd(new GetTargetInfoParam(-1)), 2000, new CommandCallback() {
                    @Override
                    public void onCommandResponse(CommandBase cmd) {
                        JL_Log.d("CallbackManager", "onCommandResponse : " + cmd);
                        if (cmd.getStatus() == 0) {
                            GetTargetInfoCmd respCmd = (GetTargetInfoCmd) cmd;
                            TargetInfoResponse infoResponse = respCmd.getResponse();
                            if (null != infoResponse) {
                                // Caches the reply, so a later connection of the same device finds
                                // it and takes the else branch.
                                DeviceStatusManager.getInstance().updateDeviceTargetInfo(device, infoResponse);

                                // Device info is stored before posting, so listeners and any
                                // attribute updates decoded by handlerAttrChange find it in place.
                                BluetoothClient.getInstance().setDeviceInfo(infoResponse);
                                handleCallback(new Action<BluetoothEventCallbackImpl>() {
                                    @Override
                                    public void action(BluetoothEventCallbackImpl callback) {
                                        callback.onConnection(device, status);
                                    }
                                });

                                // The upgrade event is posted after the connection event, so
                                // listeners get onConnection first.
                                boolean flag = infoResponse.getMandatoryUpgradeFlag() == 1;
                                if (flag) {
                                    handleMandatoryUpgrade();
                                }
                            }
                        }
                    }

                    @Override
                    public void onErrCode(BaseError error) {
                        JL_Log.w("CallbackManager", "onErrCode : " + error);
                        // A failed request is reported to listeners as a connection with status 2
                        // instead of 1.
                        handleCallback(new Action<BluetoothEventCallbackImpl>() {
                            @Override
                            public void action(BluetoothEventCallbackImpl callback) {
                                callback.onConnection(device, 2);
                            }
                        });
                    }
                });
            } else {
                // Same order as the reply path: store the info, post the connection, then post the
                // upgrade event if flagged.
                BluetoothClient.getInstance().setDeviceInfo(response);
                handleCallback(new Action<BluetoothEventCallbackImpl>() {
                    @Override
                    public void action(BluetoothEventCallbackImpl callback) {
                        callback.onConnection(device, status);
                    }
                });

                boolean flag = response.getMandatoryUpgradeFlag() == 1;
                if (flag) {
                    handleMandatoryUpgrade();
                }
            }
        } else {
            handleCallback(new Action<BluetoothEventCallbackImpl>() {
                @Override
                public void action(BluetoothEventCallbackImpl callback) {
                    callback.onConnection(device, status);
                }
            });
        }
    }

    @Override
    public void onDeviceCommand(BluetoothDevice device, CommandBase cmd) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onDeviceCommand(device, cmd);
            }
        });
        // The raw command is posted first; id 9 is then cast to UpdateSysInfoCmd and its
        // attributes decoded, so each typed event reaches listeners after the raw command it came
        // from.
        if (cmd.getId() == 9) {
            UpdateSysInfoCmd handleCmd = (UpdateSysInfoCmd) cmd;
            UpdateSysInfoParam param = handleCmd.getParam();
            List<AttrBean> attrBeans = param.getAttrBeanList();
            handlerAttrChange(param.getFunction(), attrBeans);

        }
    }

    /**
     * No copy of data is made here; listeners read the same array later on the main thread.
     */
    @Override
    public void onDeviceData(BluetoothDevice device, byte[] data) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onDeviceData(device, data);
            }
        });
    }

    @Override
    public void onDeviceVadEnd(BluetoothDevice device) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onDeviceVadEnd(device);
            }
        });
    }

    @Override
    public void onDeviceVoiceData(BluetoothDevice device, byte[] data) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onDeviceVoiceData(device, data);
            }
        });
    }

    @Override
    public void onDiscovery(BluetoothDevice device) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onDiscovery(device);
            }
        });
    }

    @Override
    public void onDiscoveryStatus(boolean bStart, boolean bMobile) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onDiscoveryStatus(bStart, bMobile);
            }
        });
    }

    @Override
    public void onError(BaseError error) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void onHfpStatus(BluetoothDevice device, int status) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onHfpStatus(device, status);
            }
        });
    }

    @Override
    public void onShowDialog(BluetoothDevice device, BleScanMessage message) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onShowDialog(device, message);
            }
        });
    }

    @Override
    public void onSppStatus(BluetoothDevice device, int status) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onSppStatus(device, status);
            }
        });
    }

    /**
     * 注册一个设备事件回调
     *
     * @param callback 设备事件回调
     */
    public void registerEventListener(BluetoothEventCallbackImpl callback) {
        // Adding a callback already in the set leaves it unchanged.
        callbacks.add(callback);
    }

    /**
     * Removes the task held in handlerTask from the main handler, unsubscribes from the manager
     * and clears the set; any task still queued afterwards iterates an empty set and calls no one.
     */
    public void release() {
        HandlerManager.getInstance().getMainHandler().removeCallbacks(handlerTask);
        JL_BluetoothManager.getInstance(ContextUtil.getContext()).removeEventListener(this);
        callbacks.clear();
    }

    /**
     * 解注册一个设备事件回调
     *
     * @param callback 设备事件回调
     */
    public void unregisterEventListener(BluetoothEventCallbackImpl callback) {
        // Tasks already queued skip a callback removed here, since each task reads the set when it
        // runs.
        callbacks.remove(callback);
    }

    /**
     * Runs its action once for each callback registered at the moment it runs on the main thread,
     * not at the moment it was posted; one unregistered by an earlier callback of the same run is
     * skipped.
     */
    private class HandlerTask implements Runnable {
        /**
         * Raw Action set by handleCallback before the task is posted; while it is null, run does
         * nothing.
         */
        public Action action;

        @Override
        public void run() {
            if (action != null) {
                for (BluetoothEventCallbackImpl callback : callbacks) {
                    if (callbacks.contains(callback)) action.action(callback);
                }
            }
        }

        public void setAction(Action action) {
            this.action = action;
        }
    }

    interface Action<BluetoothEventCallbackImpl> {
        /**
         * Called by HandlerTask.run once for each callback still registered.
         */
        void action(BluetoothEventCallbackImpl callback);
    }

    /**
     * Posted by the EQ branch of handlerAttrChange.
     */
    public final void handelEqChange(EqInfo eqInfo) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onEqChange(eqInfo);
            }
        });
    }

    /**
     * Overload carrying the scan message; forwarded to the two-argument onDiscovery of each
     * callback, not to the one-argument form.
     */
    @Override
    public void onDiscovery(BluetoothDevice device, BleScanMessage bleScanMessage) {
        handleCallback(new Action<BluetoothEventCallbackImpl>() {
            @Override
            public void action(BluetoothEventCallbackImpl callback) {
                callback.onDiscovery(device, bleScanMessage);
            }
        });
    }
}
