/*
 * Shows the connected device's alarm list and opens the editor to add or change alarms. The list
 * is filled from the cached device info when the view is built and replaced whenever the Bluetooth
 * client reports a new alarm list; toggling a switch writes the alarm to the device and reads the
 * list back. The editor is started with request code 1111, and on return the list is read again,
 * with the result arriving through eventCallback. The event listener lives from onCreateView to
 * onDestroyView.
 */
package com.jieli.aimate.alarm;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.bean.AlarmListInfo;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.component.base.Jl_BaseFragment;
import com.jieli.component.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.BaseRecyclerAdapter;

public class DefaultAlarmListFrament extends Jl_BaseFragment {

    public String logTag = DefaultAlarmListFrament.class.getSimpleName();

    public RecyclerView alarmRecyclerView;
    public DefaultAlarmAdapter alarmAdapter;
    public Handler mainHandler;

    /**
     * Registered only after initAlarmList has created alarmAdapter, so alarm-list updates always
     * have an adapter to fill.
     */
    public final BluetoothEventCallbackImpl eventCallback = new BluetoothEventCallbackImpl() {
        @Override
        public void onAlarmListChange(AlarmListInfo alarmListInfo) {
            super.onAlarmListChange(alarmListInfo);
            alarmAdapter.setNewData(alarmListInfo.getAlarmBeans());
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    public static DefaultAlarmListFrament newInstance() {
        return new DefaultAlarmListFrament();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_default_alarm_list, container, false);
        alarmRecyclerView = (RecyclerView) rootView.findViewById(R.id.rc_alarm_list);
        initAlarmList();
        BluetoothClient.getInstance().registerEventListener(eventCallback);
        rootView.findViewById(R.id.iv_alarm_list_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // More than four existing alarms, that is five, blocks adding; with four, a fifth
                // may still be created.
                if (alarmAdapter.getData().size() > 4) {
                    ToastUtil.showToastShort(R.string.alarm_set_num_is_full);
                } else {
                    toAlarmSettingFragment(null);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        BluetoothClient.getInstance().unregisterEventListener(eventCallback);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1111 matches the request code used in toAlarmSettingFragment; only result code 0 while
        // still connected triggers a re-read of the list.
        if (requestCode == 1111) {
            if (resultCode == 0 && BluetoothClient.getInstance().isConnected()) {
                BluetoothClient.getInstance().readAlarmList(null);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads from the device only when device info exists but no alarm list is cached yet; a
        // cached list was already shown by initAlarmList.
        if (BluetoothClient.getInstance().getDeviceInfo() != null) {
            if (BluetoothClient.getInstance().getDeviceInfo().getAlarmListInfo() == null) {
                BluetoothClient.getInstance().readAlarmList(null);
            }
        }
    }

    /**
     * A null alarmBean means a new alarm: KEY_ALARM_EDIT_FLAG is true and a bean is built with the
     * first free index, the default name and the current hour and minute. Either way the bean
     * travels as JSON under KEY_ALARM_EDIT, with the settings fragment's class name under
     * fragment_tag.
     */
    public void toAlarmSettingFragment(final AlarmBean alarmBean) {
        if (getContext() == null) return;
        Intent intent = new Intent(this.getContext(), AlarmEditActivity.class);
        intent.putExtra("KEY_ALARM_EDIT_FLAG", alarmBean == null);
        AlarmBean tempAlarmBean = alarmBean;
        if (tempAlarmBean == null) {
            tempAlarmBean = new AlarmBean();
            tempAlarmBean.setIndex(findFreeAlarmIndex());
            tempAlarmBean.setName(getString(R.string.default_alarm_name));
            Calendar calendar = Calendar.getInstance();
            tempAlarmBean.setHour((byte) calendar.get(Calendar.HOUR_OF_DAY));
            tempAlarmBean.setMin((byte) calendar.get(Calendar.MINUTE));
        }
        intent.putExtra("fragment_tag", DefaultAlarmSettingFragment.class.getSimpleName());
        intent.putExtra("KEY_ALARM_EDIT", new Gson().toJson(tempAlarmBean, AlarmBean.class));

        startActivityForResult(intent, 1111);
    }

    public final void initAlarmList() {
        // The adapter starts empty and is filled from the cache only when connected and a list has
        // already been read.
        alarmAdapter = new DefaultAlarmAdapter(new ArrayList<AlarmBean>());
        if (BluetoothClient.getInstance().isConnected()) {
            if (BluetoothClient.getInstance().getDeviceInfo().getAlarmListInfo() != null) {
                alarmAdapter.setNewData(BluetoothClient.getInstance().getDeviceInfo().getAlarmListInfo().getAlarmBeans());
            }
        }
        alarmAdapter.setOnAlarmOpenStateChangeListener(new DefaultAlarmAdapter.OnAlarmOpenStateChangeListener() {
            @Override
            public void onAlarmOpen(View view, AlarmBean alarmBean, boolean isOpen) {
                // Toggling sends the whole alarm, and the list is read again afterwards. On
                // error the device list replaces the local toggled state.
                BluetoothClient.getInstance().addAndChangeAlarm(AlarmBean.toAttrbean(alarmBean, false), new CommandCallback() {
                    @Override
                    public void onCommandResponse(CommandBase commandBase) {
                        BluetoothClient.getInstance().readAlarmList(null);
                    }

                    @Override
                    public void onErrCode(BaseError baseError) {
                        BluetoothClient.getInstance().readAlarmList(null);
                    }
                });
            }
        });
        alarmAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                // Clicking a row edits that existing alarm, so the editor receives
                // KEY_ALARM_EDIT_FLAG false.
                toAlarmSettingFragment((AlarmBean) alarmAdapter.getItem(position));
            }
        });
        alarmRecyclerView.setAdapter(alarmAdapter);
        alarmRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Walks the list in order and returns the first position whose alarm index differs from the
     * position counter. With indexes 0, 1, 3 it returns 2; with 0, 1, 2 it returns 3; with an
     * empty list it returns 0. The result is the lowest unused index only when the list is sorted
     * by index ascending.
     */
    public final byte findFreeAlarmIndex() {
        List<AlarmBean> alarmBeans = alarmAdapter.getData();
        if (alarmBeans == null) return 0;
        byte index = 0;
        for (AlarmBean alarmBean : alarmAdapter.getData()) {
            if (alarmBean.getIndex() == index) {
                index++;
                continue;
            }
            return index;
        }
        return index;
    }
}
