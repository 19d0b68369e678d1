/*
 * Shows a page of device skills: a grid filled according to whether the connected device reports
 * RTC support, and a list built from a string-array resource. Both views share one click listener,
 * which branches on the view that was clicked. For list items, the item's integer value picks a
 * test action. These actions include playing a local PCM file, sending commands through the shared
 * BluetoothClient, driving the file-browse manager, decompressing a zip file, and querying or
 * setting advertising info with the reply shown in a dialog. onCreateView wires the views and
 * registers a device event callback that onDestroyView removes, and onActivityCreated fills both
 * adapters once those views exist.
 */
package com.jieli.aimate.tool;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jieli.aimate.R;
import com.jieli.aimate.alarm.AlarmListActivity;
import com.jieli.aimate.bean.ItemBean;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.ui.adapter.SkillAdapter;
import com.jieli.aimate.ui.base.BaseFragment;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.GetADVInfoCmd;
import com.jieli.bluetooth.bean.command.SetADVInfoCmd;
import com.jieli.bluetooth.bean.parameter.GetADVInfoParam;
import com.jieli.bluetooth.bean.parameter.SetADVInfoParam;
import com.jieli.bluetooth.constant.BluetoothConstant;
import com.jieli.bluetooth.impl.JL_BluetoothManager;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.bluetooth.utils.ParseDataUtil;
import com.jieli.component.Logcat;
import com.jieli.component.audio.PlayAudio;
import com.jieli.component.audio.PlayAudioListener;
import com.jieli.component.ui.widget.NoScrollGridView;
import com.jieli.component.utils.FileUtil;
import com.jieli.component.utils.StreamUtil;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.FileBrowseUtil;
import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.bean.PathData;
import com.jieli.filebrowse.bean.SDCardBean;
import com.jieli.jl_dialog.Jl_Dialog;
import com.jieli.jl_dialog.interfaces.OnViewClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.DialogFragment;

/**
 * 智能技能页面
 */
public class SkillsFragment extends BaseFragment {

    /**
     * Grid of alarm-style entries, assigned in onCreateView and filled by initAlarmSkills; the
     * click listener compares against it by identity to choose its branch.
     */
    public NoScrollGridView skillGridView;
    /**
     * List of skill tips; clicks here run the value-driven test actions followed by the title
     * checks.
     */
    public ListView skillTipView;
    /**
     * Adapter for skillTipView; initSkillList replaces it with a fresh instance on every call, so
     * any earlier contents are dropped.
     */
    public SkillAdapter skillAdapter;
    /**
     * Adapter for skillGridView; created once by initAlarmSkills and reused on later calls.
     */
    public SkillAdapter alarmAdapter;
    /**
     * Client reference filled lazily by getBluetoothClient; several click branches call
     * BluetoothClient.getInstance() directly instead of using this field.
     */
    public BluetoothClient bluetoothClient;
    /**
     * Shared by both views; it returns at once when the fragment has no context or activity,
     * because the branches need getString, the package name or the activity to work.
     */
    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (getContext() == null || getActivity() == null) return;
            // The item's value selects at most one action in the first chain, then its title is
            // matched in a second, separate chain, so a single click can trigger something in
            // both.
            if (parent == skillTipView) {
                if (skillAdapter == null) return;
                ItemBean item = skillAdapter.getItem(position);
                if (item != null) {
                    // Values 21 and 20 build the same app-specific "audio" folder path from the
                    // package name and differ only in the PCM file name appended to it.
                    if (item.getValue() == 21 && getContext() != null) {
                        String path = FileUtil.splicingFilePath(getContext().getPackageName(),
                                "audio", null, null);
                        playPcmFile(path + "/stream_data.pcm");
                    } else if (item.getValue() == 20) {    // 播放PCM数据
                        String path = FileUtil.splicingFilePath(getContext().getPackageName(),
                                "audio", null, null);
                        path += "/jl_ai_data.pcm";
                        Logcat.e("sen", "=====playPcm===" + path);
                        playPcmFile(path);

                    } else if (item.getValue() == 22) {
                        // Values 22 and 23 hand the request to the client without a connection
                        // check here.
                        BluetoothClient.getInstance().getSysInfoCmd();
                    } else if (item.getValue() == 23) {

                        BluetoothClient.getInstance().syncTime();

                    } else if (item.getValue() == 24) {    // 拨打手机
                        // The string's default-charset bytes are only logged as hex; the string
                        // itself is what callPhoneRequest receives.
                        String data = "10086";
                        byte[] bytes = data.getBytes();
                        Logcat.e("sen", "bytes===" + CHexConver.byte2HexStr(bytes, bytes.length));
                        BluetoothClient.getInstance().callPhoneRequest(data);
                    } else if (item.getValue() == 25) {    // 发送文件浏览指令
                        // These bytes feed only the log line; the file-browse request takes no
                        // arguments.
                        byte[] bytes = "10086".getBytes();
                        Logcat.e("sen", "bytes===" + CHexConver.byte2HexStr(bytes, bytes.length));
                        BluetoothClient.getInstance().startFileBrowse();
                    } else if (item.getValue() == 30) {
                        // Values 30 to 36 each check isConnected first, so nothing is sent while
                        // the device is disconnected.
                        if (BluetoothClient.getInstance().isConnected()) {
                            BluetoothClient.getInstance().deviceMusicPause(null);
                        }
                    } else if (item.getValue() == 31) {    // 测试发送自定义命令

                        if (getBluetoothClient().isConnected()) {
                            // A two-byte payload is wrapped by CommandBuilder into a custom
                            // command; the response is only logged, and errors are ignored.
                            byte[] customCmd = new byte[]{0x01, 0x05};
                            getBluetoothClient().sendCommandAsync(CommandBuilder.buildCustomCmd(customCmd), new CommandCallback() {
                                @Override
                                public void onCommandResponse(CommandBase cmd) {
                                    Logcat.e(tag, "测试发送自定义命令" + cmd.toString());
                                }

                                @Override
                                public void onErrCode(BaseError error) {

                                }
                            });
                        }
                    } else if (item.getValue() == 32) {    // 测试发送存储路径索引命令

                        if (BluetoothClient.getInstance().isConnected()) {
                            PathData pathData = new PathData();
                            // Request settings: read count 0x0A (10), start index 1, type 0, and a
                            // path list holding the single element 0.
                            pathData.setReadNum((byte) 0x0A);
                            // The device handler comes from the first entry in the online device
                            // list, cast to SDCardBean. Nothing is sent while no online device is
                            // listed.
                            if (FileBrowseManager.getInstance().getOnlineDev().isEmpty()) return;
                            // The device handler is read from the first online device, so the cast
                            // only holds while that entry is an SDCardBean.
                            pathData.setDevHandler(((SDCardBean) FileBrowseManager.getInstance().getOnlineDev().get(0)).getDevHandler());
                            pathData.setStartIndex((short) 0x01);
                            pathData.setType((byte) 0x00);
                            List<Integer> pathList = new ArrayList<>();
                            int filePath = 0;
                            pathList.add(filePath);
                            pathData.setPath(pathList);
                            // The PathData is serialized by FileBrowseUtil and written raw to the
                            // write characteristic of the connected device, bypassing
                            // sendCommandAsync, so no response callback is attached.
                            byte[] bytes = FileBrowseUtil.coverPathDataToCmd(pathData);
                            JL_BluetoothManager.getInstance(null).getBluetoothOperation()
                                    .writeDataToBLEDevice(
                                            JL_BluetoothManager.getInstance(null).getConnectedDevice(),
                                            BluetoothConstant.UUID_SERVICE,
                                            BluetoothConstant.UUID_WRITE,
                                            bytes);
                        }
                    } else if (item.getValue() == 33) {    // 测试发送读取字幕请求命令

                        if (BluetoothClient.getInstance().isConnected()) {
                            // Only the file name is set on the FileStruct before the browse
                            // manager is asked to read its lyrics.
                            FileStruct fileStruct = new FileStruct();
                            fileStruct.setName("test_lrc.txt");
                            FileBrowseManager.getInstance().startLrcRead(fileStruct);
                        }
                    } else if (item.getValue() == 34) {                        //发送退回快进命令
                        if (getBluetoothClient().isConnected()) {
                            // Values 34 and 35 pass the same short 10 to the retreat and
                            // fast-forward builders; responses and errors are ignored in both.
                            byte[] bytes = CommandBuilder.buildRetreatQuicklyCmd((short) 10);
                            getBluetoothClient().sendCommandAsync(bytes, new CommandCallback() {
                                @Override
                                public void onCommandResponse(CommandBase cmd) {
                                }

                                @Override
                                public void onErrCode(BaseError error) {

                                }
                            });
                        }

                    } else if (item.getValue() == 35) {                            //发送快进命令
                        if (getBluetoothClient().isConnected()) {
                            byte[] bytes = CommandBuilder.buildFastForwardCmd((short) 10);
                            getBluetoothClient().sendCommandAsync(bytes, new CommandCallback() {
                                @Override
                                public void onCommandResponse(CommandBase cmd) {
                                }

                                @Override
                                public void onErrCode(BaseError error) {
                                }
                            });
                        }
                    } else if (item.getValue() == 36) {
                        if (getBluetoothClient().isConnected()) {
                            // A function command built from the bytes 0x04 and 0x01 with a null
                            // payload; its reply is ignored.
                            byte[] bytes = CommandBuilder.buildFunctionCmd((byte) 0x04, (byte) 0x01, null);
                            getBluetoothClient().sendCommandAsync(bytes, new CommandCallback() {
                                @Override
                                public void onCommandResponse(CommandBase cmd) {
                                }

                                @Override
                                public void onErrCode(BaseError error) {

                                }
                            });
                        }

                    } else if (item.getValue() == 40) {
                        try {
                            // Value 40 reads json.zip from the external storage root, logs its
                            // bytes as hex, decompresses them with FileUtil.uncompress and logs
                            // the tail of the text. For a 500-character result the substring
                            // starts at 380, so the last 120 characters are logged; shorter text
                            // is logged whole because Math.max clamps the start to 0. Only
                            // IOException is caught.
                            String zipFile = Environment.getExternalStorageDirectory().getPath() + File.separator + "json.zip";
                            byte[] bytes = FileUtil.getBytes(zipFile);
                            Logcat.i("sen", " src2: " + CHexConver.byte2HexStr(bytes, bytes.length));
                            byte[] target = FileUtil.uncompress(bytes);
                            String content = new String(target);
                            Logcat.i("sen", "decompressForZip utf-8 : " + content.substring(Math.max(0, content.length() - 120)));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (item.getValue() == 66) {
                        // Value 66 sends GetADVInfo with parameter -1, with no connection check,
                        // logs the parsed reply and shows it in a dialog.
                        getBluetoothClient().sendCommandAsync(new GetADVInfoCmd(new GetADVInfoParam(-1)), new CommandCallback() {
                            @Override
                            public void onCommandResponse(final CommandBase cmd) {
                                JL_Log.i(TAG, "onCommandResponse : " + ((GetADVInfoCmd) cmd).toString());
                                // The dialog is posted through runOnUiThread rather than built in
                                // the callback directly, and it is skipped when the fragment is no
                                // longer attached to an activity.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // One confirm button dismisses the dialog; it is shown
                                            // under the tag "show_tips" on the activity's support
                                            // fragment manager.
                                            Jl_Dialog.builder()
                                                    .title(getString(R.string.tips))
                                                    .content(cmd.toString())
                                                    .left(getString(R.string.confirm))
                                                    .leftClickListener(new OnViewClickListener() {
                                                        @Override
                                                        public void onClick(View v, DialogFragment dialog) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .width(0.85f)
                                                    .build()
                                                    .show(getActivity().getSupportFragmentManager(), "show_tips");
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onErrCode(BaseError error) {
                                // Errors are only logged; no dialog is shown for them.
                                JL_Log.e(TAG, "onErrCode : " + error);
                            }
                        });
                    } else if (item.getValue() == 67) {
                        // Value 67 packs the name bytes into an LTV packet of type 1 and sends it
                        // as SetADVInfo; the reply is shown in the same kind of dialog as for
                        // value 66.
                        byte[] name = "AC693x_zzc".getBytes();
                        getBluetoothClient().sendCommandAsync(new SetADVInfoCmd(new SetADVInfoParam(ParseDataUtil.packLTVPacket(1, name))), new CommandCallback() {
                            @Override
                            public void onCommandResponse(final CommandBase cmd) {
                                JL_Log.i(TAG, "onCommandResponse : " + ((SetADVInfoCmd) cmd).toString());
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Jl_Dialog.builder()
                                                    .title(getString(R.string.tips))
                                                    .content(cmd.toString())
                                                    .left(getString(R.string.confirm))
                                                    .leftClickListener(new OnViewClickListener() {
                                                        @Override
                                                        public void onClick(View v, DialogFragment dialog) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .width(0.85f)
                                                    .build()
                                                    .show(getActivity().getSupportFragmentManager(), "show_tips");
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onErrCode(BaseError error) {
                                JL_Log.e(TAG, "onErrCode : " + error);
                            }
                        });
                    }
                    // Second chain: of the matched titles, only radio has an action, which plays
                    // tts.pcm from the external storage root; the player control, weather, music
                    // and joke matches do nothing.
                    Logcat.i(TAG, "clicked : " + item.getTitle());
                    if (item.getTitle().equals(getString(R.string.player_control))) {
                    } else if (item.getTitle().equals(getString(R.string.weather))) {
                    } else if (item.getTitle().equals(getString(R.string.music))) {
                    } else if (item.getTitle().equals(getString(R.string.joke))) {
                    } else if (item.getTitle().equals(getString(R.string.radio))) {
                        String path = Environment.getExternalStorageDirectory().getPath();
                        playPcmFile(path + File.separator + "tts.pcm");
                    }
                }
            } else if (parent == skillGridView) {
                // Grid branch: only the alarm manager title opens AlarmListActivity; the map and
                // translate titles are matched but start nothing.
                if (alarmAdapter == null) return;
                if (alarmAdapter.getItem(position).getTitle().equals(getString(R.string.alarm_manager))) {

                    getActivity().startActivity(new Intent(getActivity(), AlarmListActivity.class));

                } else if (alarmAdapter.getItem(position).getTitle().equals(getString(R.string.map_fun))) {

                } else if (alarmAdapter.getItem(position).getTitle().equals(getString(R.string.translate_fun))) {

                }
            }
        }
    };

    /**
     * Passes device commands on to the base implementation and logs raw device data as hex; it is
     * registered in onCreateView and removed in onDestroyView, so it lives only as long as the
     * view.
     */
    public final BluetoothEventCallbackImpl eventCallback = new BluetoothEventCallbackImpl() {
        @Override
        public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
            super.onDeviceCommand(device, command);
        }

        @Override
        public void onDeviceData(BluetoothDevice device, byte[] data) {
            super.onDeviceData(device, data);

            Logcat.e("data", CHexConver.byte2HexStr(data, data.length));
        }
    };

    /**
     * Android re-creates fragments through a public no-argument constructor, so this fragment
     * takes all its state from lifecycle callbacks instead of constructor parameters.
     */
    public SkillsFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment SkillsFragment.
     */
    public static SkillsFragment newInstance() {
        // No arguments bundle is set; everything is built later in the lifecycle callbacks.
        return new SkillsFragment();
    }

    /**
     * The first call caches the singleton, and later calls return the cached reference, so
     * listener registration and removal go to the same client.
     */
    public final BluetoothClient getBluetoothClient() {
        if (bluetoothClient == null) {
            bluetoothClient = BluetoothClient.getInstance();
        }
        return bluetoothClient;
    }

    /**
     * 初始化闹钟技能
     */
    public final void initAlarmSkills() {
        // The grid gets a single alarm manager entry of type 0 only when isRtcEnable is true;
        // otherwise the list stays empty and the grid is cleared.
        if (getContext() == null) return;
        List<ItemBean> itemBeanList = new ArrayList<>();
        ItemBean item;
        if (getBluetoothClient().isRtcEnable()) {
            item = new ItemBean();
            item.setTitle(getString(R.string.alarm_manager));
            item.setResId(R.mipmap.ic_default_clock_fun);
            item.setType(0);
            itemBeanList.add(item);
        }

        // The first call creates the adapter and attaches it to the grid. Later calls reuse it,
        // attach it again and replace its contents, so a re-created grid gets the same adapter.
        if (alarmAdapter == null) {
            // This assumes skillGridView was already assigned by onCreateView, which is why the
            // method runs from onActivityCreated.
            alarmAdapter = new SkillAdapter(getContext());
            skillGridView.setAdapter(alarmAdapter);
            alarmAdapter.addAll(itemBeanList);
        } else {
            skillGridView.setAdapter(alarmAdapter);
            alarmAdapter.clear();
            alarmAdapter.addAll(itemBeanList);
        }
        // The adapter is refreshed after both the first fill and a refill.
        alarmAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化技能列表
     */
    public final void initSkillList() {
        if (getContext() == null) return;
        // Each string in R.array.skill_list becomes one item of type 1. A title that matches a
        // known string resource gets an icon and tip text. An unmatched title gets resId 0 and no
        // content.
        String[] skillItems = getResources().getStringArray(R.array.skill_list);
        int resId;
        List<ItemBean> itemBeanList = new ArrayList<>();
        // Extra items go in before the array entries, so they appear at the top of the list.
        addExtraItems(itemBeanList);
        ItemBean item;
        for (String name : skillItems) {
            item = new ItemBean();
            item.setTitle(name);
            item.setType(1);
            if (getString(R.string.alarm).equals(name)) {
                resId = R.mipmap.ic_alarm_round;
                item.setContent(getString(R.string.skill_tip_alarm));
            } else if (getString(R.string.weather).equals(name)) {
                resId = R.mipmap.ic_weather_round;
                item.setContent(getString(R.string.skill_tip_weather));
            } else if (getString(R.string.memorandum).equals(name)) {
                // Memorandum shares the alarm icon, while its tip text differs.
                resId = R.mipmap.ic_alarm_round;
                item.setContent(getString(R.string.skill_tip_memorandum));
            } else if (getString(R.string.travel).equals(name)) {
                resId = R.mipmap.ic_travel_round;
                item.setContent(getString(R.string.skill_tip_travel));
            } else if (getString(R.string.time).equals(name)) {
                resId = R.mipmap.ic_time_round;
                item.setContent(getString(R.string.skill_tip_time));
            } else if (getString(R.string.listen_voice).equals(name)) {
                resId = R.mipmap.ic_listen_music;
                item.setContent(getString(R.string.skill_tip_voice));
            } else if (getString(R.string.translation).equals(name)) {
                resId = R.mipmap.ic_translate_round;
                item.setContent(getString(R.string.skill_tip_translation));
            } else if (getString(R.string.player_control).equals(name)) {
                resId = R.mipmap.ic_player_control;
                item.setContent(getString(R.string.skill_tip_player_control));
            } else if (getString(R.string.calculation).equals(name)) {
                resId = R.mipmap.ic_calculation_round;
                item.setContent(getString(R.string.skill_tip_calculation));
            } else if (getString(R.string.search).equals(name)) {
                resId = R.mipmap.ic_baike_round;
                item.setContent(getString(R.string.skill_tip_baike));
            } else if (getString(R.string.music).equals(name)) {
                resId = R.mipmap.ic_music_round;
                item.setContent(getString(R.string.skill_tip_music));
            } else if (getString(R.string.joke).equals(name)) {
                resId = R.mipmap.ic_joke_round;
                item.setContent(getString(R.string.skill_tip_joke));
            } else if (getString(R.string.radio).equals(name)) {
                resId = R.mipmap.ic_radio_round;
                item.setContent(getString(R.string.skill_tip_radio));
            } else {
                resId = 0;
            }
            item.setResId(resId);
            itemBeanList.add(item);
        }

        // Unlike alarmAdapter, a new adapter is created here on every call instead of being
        // cleared and reused.
        skillAdapter = new SkillAdapter(getContext());
        skillTipView.setAdapter(skillAdapter);
        skillAdapter.addAll(itemBeanList);
        skillAdapter.notifyDataSetChanged();
    }

    /**
     * 可扩展更多item
     *
     * @param items 列表
     */
    public final void addExtraItems(List<ItemBean> items) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both init methods need the views assigned in onCreateView, which runs earlier in the
        // lifecycle; the grid is filled first, then the list.
        super.onActivityCreated(savedInstanceState);
        initAlarmSkills();
        initSkillList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_skills, container, false);
        // The views are looked up and given the shared listener before the layout is returned, and
        // eventCallback is registered here so it pairs with the unregister call in onDestroyView.
        skillGridView = view.findViewById(R.id.skill_grid_view);
        skillTipView = view.findViewById(R.id.skill_tip_view);
        skillGridView.setOnItemClickListener(itemClickListener);
        skillTipView.setOnItemClickListener(itemClickListener);
        getBluetoothClient().registerEventListener(eventCallback);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The callback is unregistered before super, so device events stop reaching this fragment
        // as its views are torn down.
        getBluetoothClient().unregisterEventListener(eventCallback);
        super.onDestroyView();
    }

    /**
     * 播放PCM音频文件
     *
     * @param path 音频路径
     */
    public final void playPcmFile(String path) {
        // Empty or null paths return early. The file is read into one buffer sized by available(),
        // and the stream is closed in finally whether or not reading succeeds.
        if (TextUtils.isEmpty(path)) return;
        FileInputStream fis = StreamUtil.getFileInputStream(path);
        byte[] pcmData = null;
        try {
            pcmData = new byte[fis.available()];
            fis.read(pcmData);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Playback is skipped only when the buffer was never allocated.
        if (pcmData == null) return;
        // A new PlayAudio is created for each call with listener methods that do nothing, so
        // start, error and completion are not reported back to the fragment.
        PlayAudio playAudio = new PlayAudio(pcmData, new PlayAudioListener() {
            @Override
            public void playAudioStart() {

            }

            @Override
            public void playAudioError(int code, String msg) {

            }

            @Override
            public void playAudioComplete() {

            }
        });
        playAudio.start();
    }
}
