/*
 * Browses one storage device's folders, loads their entries page by page through FileBrowseManager
 * and plays a tapped file. While its view exists the fragment is the manager's observer. Entering
 * or leaving a folder clears the list, new entries arrive through onFileReceiver, and read start,
 * stop and failure drive the adapter's load-more footer. Bluetooth music events, play-mode changes
 * and onResume keep the highlighted entry matched to the device. When the device disappears or the
 * user backs out of the top level, the fragment swaps itself for a DeviceListFragment.
 */
package com.jieli.aimate.music.device;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jieli.aimate.R;
import com.jieli.aimate.ai.AiManager;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.bean.MusicNameInfo;
import com.jieli.aimate.bluetooth.bean.MusicStatusInfo;
import com.jieli.aimate.playcontroller.PlayControlCallback;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.ui.base.BaseFragment;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.component.Logcat;
import com.jieli.component.ui.CommonDecoration;
import com.jieli.component.utils.HandlerManager;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.bean.Folder;
import com.jieli.filebrowse.bean.SDCardBean;
import com.jieli.filebrowse.interfaces.FileObserver;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;

public class FileListFragment extends BaseFragment implements BaseRecyclerAdapter.ItemClickListener,
        BaseRecyclerAdapter.LoadMoreListener, FileObserver {
    private final static String tag = "FileListFragment";

    @BindView(R.id.rc_file_list)
    RecyclerView rcFileList;

    Unbinder unbinder;

    @BindView(R.id.iv_device_current)
    ImageView ivDeviceCurrent;

    @BindView(R.id.tv_device_current)
    TextView tvDeviceCurrent;

    /**
     * Must be set through newInstance before the view is created, because every FileBrowseManager
     * call and the status-change check read it.
     */
    private SDCardBean sdCardBean;
    private FileListAdapter adapter;
    /**
     * Set in onCreateView from Build.BRAND. When true, tapping a file while local playback runs
     * plays it 100 ms after the pause instead of at once.
     */
    private boolean needsDelayPlay = false;

    /**
     * A single reusable task, so removing it and posting it again keeps at most one delayed play
     * pending.
     */
    private final DelayPlayTask delayPlayTask = new DelayPlayTask();

    public static FileListFragment newInstance(SDCardBean SDCardBean) {
        FileListFragment fragment = new FileListFragment();
        fragment.setSdCardBean(SDCardBean);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        initFileList();
        PlayControlImpl.getInstance().registerPlayControlListener(playControlCallback);
        BluetoothClient.getInstance().registerEventListener(bluetoothCallback);
        if(Build.BRAND.equalsIgnoreCase("oppo")) needsDelayPlay = true;
        return view;
    }

    private void initFileList() {
        if(getContext() == null) return;

        // Starts from the manager's current folder for this device, showing its path and the
        // entries it already holds.
        Folder folder = FileBrowseManager.getInstance().getCurrentReadFile(sdCardBean);
        adapter = new FileListAdapter();
        adapter.setOnItemClickListener(this);
        rcFileList.setLayoutManager(new LinearLayoutManager(getContext()));
        rcFileList.setAdapter(adapter);
        CommonDecoration decoration = new CommonDecoration(getContext(),
                1, getContext()
                .getResources().getColor(R.color.line_color), 1);
        rcFileList.addItemDecoration(decoration);
        tvDeviceCurrent.setText(folder.getPathString());
        FileBrowseManager.getInstance().addFileObserver(this);
        adapter.setNewData(folder.getChildFileStructs());
        adapter.disableLoadMoreIfNotFullPage(rcFileList);
        adapter.setOnLoadMoreListener(this, rcFileList);
        adapter.setEmptyView(R.layout.item_empty_view_no_data);

        if (folder.isLoadFinished(false) && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.loadMoreEnd();
                }
            });
        }

        // An empty list for an unfinished folder starts the first read at once, while a finished
        // folder gets loadMoreEnd. For example, a newly opened folder with no entries calls
        // onLoadMoreRequested here.
        if (adapter.getData().size() < 1 && !folder.isLoadFinished(false)) {
            onLoadMoreRequested();
        } else if(folder.isLoadFinished(false)){
            adapter.loadMoreEnd();
        }
    }

    private void showLoadDialog() {
        JL_Log.e(tag, "-------------------showLoadDialog------------------");
    }

    private void dismissLoadDialog() {
        JL_Log.e(tag, "-------------------dismissLoadDialog------------------");
    }

    @Override
    public void onDestroyView() {
        // The pending delayed play is removed first, then each listener registered during view
        // creation.
        HandlerManager.getInstance().getMainHandler().removeCallbacks(delayPlayTask);
        PlayControlImpl.getInstance().unregisterPlayControlListener(playControlCallback);
        BluetoothClient.getInstance().unregisterEventListener(bluetoothCallback);
        FileBrowseManager.getInstance().removeFileObserver(this);
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
        FileStruct fileStruct = this.adapter.getItem(position);
        if (fileStruct != null && fileStruct.isFile()) {   //文件状态
            // On connected AI devices, speech recognition is cancelled and TTS stopped before the
            // file is played.
            if(BluetoothClient.getInstance().isConnected() && BluetoothClient.getInstance().getDeviceInfo().isAiSdk()) {
                if (AiManager.getInstance().getSpeechAiHandler() != null) {
                    AiManager.getInstance().getSpeechAiHandler().cancelAsr();
                    AiManager.getInstance().getSpeechAiHandler().stopTts();
                }
            }

            boolean isPlaying = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().isPlaying();
            if (isPlaying) {
                Logcat.e("sen","-----pause------"+ Build.BRAND);
                JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().pause();
            }
            // When needsDelayPlay is set and the player was playing, the play steps move to
            // delayPlayTask. Any earlier pending task is removed first, so only the last tapped
            // file plays.
            if (needsDelayPlay && isPlaying) {
                HandlerManager.getInstance().getMainHandler().removeCallbacks(delayPlayTask);
                delayPlayTask.setFileStruct(fileStruct);
                HandlerManager.getInstance().getMainHandler().postDelayed(delayPlayTask, 100);
            } else {
                FileBrowseManager.getInstance().playFile(fileStruct, sdCardBean);
                // Mode 1 and the file's device index and cluster are recorded in the device info.
                // onResume compares against these values later.
                PlayControlImpl.getInstance().updateMode((byte) 1);
                BluetoothClient.getInstance().getDeviceInfo().setCurrentDevIndex(fileStruct.getDevIndex());
                BluetoothClient.getInstance().getDeviceInfo().setCluster(fileStruct.getCluster());
                this.adapter.setSelected(fileStruct.getDevIndex(), fileStruct.getCluster());
            }
        } else {
            // Entering a folder clears the list at once. Its entries arrive afterwards through
            // onFileReceiver, and the path text is read back from the manager's new current
            // folder.
            FileBrowseManager.getInstance().appenBrowse(fileStruct, sdCardBean);
            this.adapter.setNewData(new ArrayList<>());
            tvDeviceCurrent.setText(FileBrowseManager.getInstance().getCurrentReadFile(sdCardBean).getPathString());
        }
    }

    @Override
    public void onFileReceiver(List<FileStruct> data) {
        // Entries are added on the main thread through the handler. They are skipped if, when the
        // post runs, the adapter is missing or the activity is destroyed.
        HandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && getActivity() != null && !getActivity().isDestroyed()) {
                    adapter.addData(data);
                }
            }
        });
    }

    @Override
    public void OnFlayCallback(boolean cancel) {
        if (JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().isPlaying())
            JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().pause();
        if (BluetoothClient.getInstance().isConnected() && BluetoothClient.getInstance().getDeviceInfo().isStSdk())
            BluetoothClient.getInstance().getDeviceMucicInfo(null);
    }

    @Override
    public void onFileReadStart() {
        showLoadDialog();
    }

    @Override
    public void onFileReadStop(boolean isRead) {
        JL_Log.e("sen", "--------onFileReadStop-----" + isRead);
        // isRead true ends paging with loadMoreEnd. false only finishes this page, so scrolling
        // can request more.
        if (isRead) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
        dismissLoadDialog();
    }

    @Override
    public void onFileReadFailed(int response) {
        adapter.loadMoreFail();
        dismissLoadDialog();
    }

    @Override
    public void onLoadMoreRequested() {
        JL_Log.e("sen", "--------onLoadMoreRequested-----");
        // loadMore's result sets the footer: 3 gives loadMoreEnd, 1 gives loadMoreComplete, 0
        // leaves it unchanged and any other value gives loadMoreFail. The request is sent before
        // the adapter check.
        int heavy = FileBrowseManager.getInstance().loadMore(sdCardBean);
        if (adapter == null) return;
        if (heavy == 3) {
            adapter.loadMoreEnd();
        } else if (heavy == 1) {
            adapter.loadMoreComplete();
        } else if (heavy != 0) {
            adapter.loadMoreFail();
        }
    }

    @Override
    public void onSdCardStatusChange(List<SDCardBean> sdCardBeans) {
        // Devices are matched by devHandler. If this fragment's device is not among those
        // reported, the view returns to the device list.
        boolean isExist = false;
        for (SDCardBean sdCardBean1 : sdCardBeans) {
            if (sdCardBean1.getDevHandler() == sdCardBean.getDevHandler()) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            changeFragment(R.id.file_browse_contain, DeviceListFragment.newInstance(), DeviceListFragment.class.getSimpleName());
        }
    }


    private final BluetoothEventCallbackImpl bluetoothCallback = new BluetoothEventCallbackImpl(){
        @Override
        public void onMusicNameChange(MusicNameInfo musicNameInfo) {
            super.onMusicNameChange(musicNameInfo);
            // A name change supplies only a cluster, so the stored device index is kept. A status
            // change below does the reverse.
            if (adapter != null) {
                adapter.setSelected(adapter.getDevIndex(), musicNameInfo.getCluster());
            }
        }

        @Override
        public void onMusicStatusChange(MusicStatusInfo musicStatusInfo) {
            super.onMusicStatusChange(musicStatusInfo);
            if (adapter != null) {
                adapter.setSelected(musicStatusInfo.getCurrentDev(), adapter.getSelectedCluster());
            }
        }
    };


    private final PlayControlCallback playControlCallback = new PlayControlCallback(){
        @Override
        public void onModeChange(int mode) {
            super.onModeChange(mode);
            if (adapter != null) {
                // A full redraw is needed because highlighting depends on the mode.
                adapter.notifyDataSetChanged();
            }
        }
    };


    public void setSdCardBean(SDCardBean sdCardBean) {
        this.sdCardBean = sdCardBean;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the highlight with the device info, calling setSelected and its full redraw
        // only when either value differs. For example, a stored pair of 1 and 20 against device
        // info of 1 and 25 calls setSelected(1, 25).
        byte devIndex = BluetoothClient.getInstance().getDeviceInfo().getCurrentDevIndex();
        int cluster = BluetoothClient.getInstance().getDeviceInfo().getCluster();
        Logcat.d("Sen", "======onresume=========devIndex="+devIndex+"\tcluster="+cluster);
        if (adapter.getDevIndex() != devIndex || adapter.getSelectedCluster() != cluster) {
            Logcat.d("Sen", "======onresume setSelected=========");
            adapter.setSelected(devIndex, cluster);
        }
    }

    @OnClick(R.id.tv_device_current)
    public void onViewClicked() {
        // Path text without "/" counts as the top level, so a tap returns to the device list.
        // Otherwise the list is cleared, backBrowse is called and the new path is shown. For
        // example, "A" goes back to the device list, while "A/B" calls backBrowse.
        if(tvDeviceCurrent != null && !tvDeviceCurrent.getText().toString().contains("/")){
            changeFragment(R.id.file_browse_contain, DeviceListFragment.newInstance(),  DeviceListFragment.class.getSimpleName());
            return;
        }
        adapter.setNewData(new ArrayList<>());
        FileBrowseManager.getInstance().backBrowse(sdCardBean);
        tvDeviceCurrent.setText(FileBrowseManager.getInstance().getCurrentReadFile(sdCardBean).getPathString());
    }


    /**
     * Runs the same play steps as the immediate branch of onItemClick for the file given to
     * setFileStruct, and does nothing while no file is set.
     */
    private class DelayPlayTask implements Runnable {
        private FileStruct fileStruct;


        @Override
        public void run() {
            if (fileStruct == null) return;
            FileBrowseManager.getInstance().playFile(fileStruct, sdCardBean);
            PlayControlImpl.getInstance().updateMode((byte) 1);
            BluetoothClient.getInstance().getDeviceInfo().setCurrentDevIndex(fileStruct.getDevIndex());
            BluetoothClient.getInstance().getDeviceInfo().setCluster(fileStruct.getCluster());
            adapter.setSelected(fileStruct.getDevIndex(), fileStruct.getCluster());
        }

        void setFileStruct(FileStruct fileStruct) {
            this.fileStruct = fileStruct;
        }
    }
}
