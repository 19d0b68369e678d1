/*
 * Lists the storage devices reported by FileBrowseManager and routes taps on them: entries with
 * index below 4 open a FileListFragment for that device, index 4 starts the music-detail flow and
 * index 5 clears the browse cache. The list is rebuilt through getOnlineDev whenever the file
 * observer reports a card status change. That observer is added in onCreateView and removed in
 * onDestroyView. A header shows the device's supported formats, taken from the cached device info
 * or fetched over Bluetooth when that cache is empty.
 */
package com.jieli.aimate.music.device;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jieli.aimate.R;
import com.jieli.aimate.ai.AiManager;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.music.detail.MusicDetailActivity;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.ui.base.BaseFragment;
import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.GetSysInfoCmd;
import com.jieli.bluetooth.bean.response.SysInfoResponse;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.component.ui.CommonDecoration;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.bean.SDCardBean;
import com.jieli.filebrowse.interfaces.FileObserver;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;

public class DeviceListFragment extends BaseFragment implements BaseRecyclerAdapter.ItemClickListener {

    @BindView(R.id.tv_support_format)
    TextView tvSupportFormat;

    Unbinder unbinder;

    @BindView(R.id.rc_device_list)
    RecyclerView rcDeviceList;

    private SDCardListAdapter adapter;

    public static DeviceListFragment newInstance() {
        return new DeviceListFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The device is queried only when it is connected and the cached format is empty. In every
        // other case the cached format string goes straight into the support_format template.
        if (BluetoothClient.getInstance().isConnected() && TextUtils.isEmpty(BluetoothClient.getInstance().getDeviceInfo().getFormat())) {
            loadSupportFormat();
        } else {
            tvSupportFormat.setText(String.format(getString(R.string.support_format), BluetoothClient.getInstance().getDeviceInfo().getFormat()));
        }
    }

    private void loadSupportFormat(){
        // Errors are ignored and leave the header as it is. On status 0 the reply is cast to
        // GetSysInfoCmd, and the first attribute's bytes become text in the platform default
        // charset. An empty attribute list leaves the header unchanged.
        BluetoothClient.getInstance().getFileFormat(new CommandCallback() {
            @Override
            public void onErrCode(BaseError error) {

            }
            @Override
            public void onCommandResponse(CommandBase cmd) {
                if(cmd.getStatus() == 0) {
                    GetSysInfoCmd sysInfoCmd = (GetSysInfoCmd) cmd;
                    SysInfoResponse response = sysInfoCmd.getResponse();
                    List<AttrBean> attrBeans = response.getAttrs();
                    if(attrBeans.size() < 1){
                        return;
                    }
                    String format = new String(attrBeans.get(0).getAttrData());
                    JL_Log.e("sen","support format:"+format);
                    // The reply is asynchronous. After onDestroyView the unbinder has nulled this
                    // view, so the check skips the update.
                    if(tvSupportFormat != null) {
                        tvSupportFormat.setText(String.format(getString(R.string.support_format), format));
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_list, container, false);
        // Binding must come first because it assigns rcDeviceList, which the following lines use.
        unbinder = ButterKnife.bind(this,view);
        rcDeviceList.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        CommonDecoration decoration = new CommonDecoration(inflater.getContext(),
                1, inflater.getContext()
                .getResources().getColor(R.color.line_color), 1);
        rcDeviceList.addItemDecoration(decoration);
        adapter = new SDCardListAdapter();
        adapter.setOnItemClickListener(this);
        adapter.setNewData(getOnlineDev());
        rcDeviceList.setAdapter(adapter);
        // The observer is registered only after the adapter exists, so its null check passes from
        // here until the view is destroyed.
        FileBrowseManager.getInstance().addFileObserver(fileObserver);
        return view;
    }

    /**
     *
     * 功能:打开音乐详情,针对不同设备的状态，会有不同的动作
     */
    private void openMusicDetail(){
        // The outcome depends on mode, deviceFun and the AI flag. With mode 3, deviceFun 3 and an
        // AI device, MusicDetailActivity opens at once. With any deviceFun other than 3, the
        // switch-aux command is sent first, and the activity opens only on a status-0 reply and
        // only for AI devices. With deviceFun 3 but not both mode 3 and AI, nothing happens. For
        // example, mode 1, deviceFun 2 and AI true sends the command and then opens the activity.
        if(BluetoothClient.getInstance().getDeviceInfo() == null){
            return;
        }
        final boolean isAi = BluetoothClient.getInstance().getDeviceInfo().isAiSdk();
        if(isAi){  //提前结束语音识别
            if(AiManager.getInstance().getSpeechAiHandler() != null) {
                AiManager.getInstance().getSpeechAiHandler().cancelAsr();
                AiManager.getInstance().getSpeechAiHandler().stopTts();
            }
        }

        if(PlayControlImpl.getInstance().getMode() == 3 && BluetoothClient.getInstance().getDeviceInfo().getDeviceFun() == 3 && isAi){
            if(getActivity() != null) {
                getActivity().startActivity(new Intent(getActivity(), MusicDetailActivity.class));
            }
        }else{
            if(BluetoothClient.getInstance().getDeviceInfo().getDeviceFun() != 3){
                BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildSwitchAuxModeCmd(), new CommandCallback() {
                    @Override
                    public void onErrCode(BaseError error) {

                    }

                    @Override
                    public void onCommandResponse(CommandBase cmd) {
                        if(cmd.getStatus() == 0){
                            // The local mode changes only after the device confirms the switch, so
                            // a rejected command leaves PlayControlImpl as it was.
                            PlayControlImpl.getInstance().updateMode((byte) 3);
                            if(isAi) {
                                if(getActivity() != null) {
                                    getActivity().startActivity(new Intent(getActivity(), MusicDetailActivity.class));
                                }
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * Only card status changes are handled here. Rebuilding through getOnlineDev applies the type
     * filter again.
     */
    FileObserver fileObserver = new FileObserver() {
        @Override
        public void onSdCardStatusChange(List<SDCardBean> sdCardBeans) {
            if(adapter != null){
                adapter.setNewData(getOnlineDev());
            }
        }

        @Override
        public void onFileReceiver(List<FileStruct> data) {

        }

        @Override
        public void OnFlayCallback(boolean cancel) {

        }

        @Override
        public void onFileReadStart() {

        }

        @Override
        public void onFileReadStop(boolean isRead) {

        }

        @Override
        public void onFileReadFailed(int response) {

        }
    };

    @Override
    public void onDestroyView() {
        FileBrowseManager.getInstance().removeFileObserver(fileObserver);
        super.onDestroyView();
        // unbind nulls the bound views and throws if called twice, so it must run once for each
        // onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
        // The branch follows the entry's own index, read through this fragment's adapter field
        // rather than the callback argument. Any index above 5 is ignored.
        if(this.adapter.getData().get(position).getIndex()<4) {
            changeFragment(R.id.file_browse_contain, FileListFragment.newInstance(this.adapter.getItem(position)), FileListFragment.class.getSimpleName());
        }else if(this.adapter.getData().get(position).getIndex()==4){
            openMusicDetail();
        }else if(this.adapter.getData().get(position).getIndex()==5){
            FileBrowseManager.getInstance().cleanCache();
        }
    }


    /**
     * 功能:获取已经连接设备
     *
     * @return 已连接设备
     */
    public List<SDCardBean> getOnlineDev() {
        // With aux enabled, the manager's list is returned as given. Otherwise a new list is built
        // that leaves out entries of type 3. For example, entries of types 0, 1 and 3 come back as
        // only the first two when aux is disabled.
        List<SDCardBean> others = new ArrayList<>();
        boolean isAux = BluetoothClient.getInstance().isAuxEnable();
        if(isAux){
            others = FileBrowseManager.getInstance().getOnlineDev();
        }else{
            for(SDCardBean sdCardBean: FileBrowseManager.getInstance().getOnlineDev()){
                if(sdCardBean.getType() != 3) {
                    others.add(sdCardBean);
                }
            }
        }
        return others;
    }

}
