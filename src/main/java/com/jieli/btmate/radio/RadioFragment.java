/*
 * Drives a Bluetooth device's radio from one fragment screen. Buttons, the channel grid and the
 * scroll dial each build a command and pass it to sendCommand, which forwards it to
 * BluetoothClient and first sends a switch command when the device is not in function 4. Replies
 * come back through two listeners: playControlCallback updates the play animation and the volume
 * bar, and bluetoothEventCallback updates the channel grid, the play button, the dial range and
 * the shown frequency. Both listeners are registered once the views exist and removed in
 * onDestroyView before the views are unbound. A scan keeps a modal dialog open until one of the
 * callbacks or a failed switch closes it.
 */
package com.jieli.btmate.radio;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.bean.Channel;
import com.jieli.aimate.bluetooth.bean.FmStatusInfo;
import com.jieli.aimate.music.detail.MusicDetailActivity;
import com.jieli.aimate.playcontroller.PlayControlCallback;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.ui.base.BaseFragment;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.component.Logcat;
import com.jieli.component.ui.CommonDecoration;
import com.jieli.component.utils.ValueUtil;
import com.jieli.jl_dialog.Jl_Dialog;
import com.jieli.jl_dialog.interfaces.OnViewClickListener;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import android.support.v4.app.DialogFragment;

public class RadioFragment extends BaseFragment {

    @BindView(R.id.tv_cur_freq)
    public TextView tvCurFreq;
    @BindView(R.id.rc_radio_channle)
    public RecyclerView rcRadioChannle;
    @BindView(R.id.freq_view)
    public JL_ScrollRadioView freqView;
    @BindView(R.id.ibtn_radio_play_or_pause)
    public ImageButton ibtnRadioPlayOrPause;
    @BindView(R.id.iv_radio_rigth)
    public ImageView ivRadioRigth;
    @BindView(R.id.voice_seek_bar)
    public SeekBar voiceSeekBar;

    /**
     * Built lazily by the first showScanDialog call and then reused, so it stays null until a scan
     * button is pressed.
     */
    public Jl_Dialog scanDialog;
    /**
     * Assigned in onCreateView before bluetoothEventCallback is registered, so onFmChannelsChange
     * never sees it null.
     */
    public ChannelAdapter channelAdapter;
    public Unbinder unbinder;
    /**
     * Registered in onActivityCreated, which runs after onCreateView, so voiceSeekBar and
     * ivRadioRigth are already bound when it fires.
     */
    public final PlayControlCallback playControlCallback = new PlayControlCallback(){
        @Override
        public void onPlayStateChange(boolean isPlay) {
            super.onPlayStateChange(isPlay);
            setAnimating(isPlay);
        }

        @Override
        public void onValumeChange(int curVol, int maxVol) {
            super.onValumeChange(curVol, maxVol);
            // The maximum is set before the progress because SeekBar clamps progress to its
            // current max; with an old max of 15 and curVol 20, setting progress first would leave
            // it at 15.
            voiceSeekBar.setMax(maxVol);
            voiceSeekBar.setProgress(curVol);
        }
    } ;
    public final BluetoothEventCallbackImpl bluetoothEventCallback = new BluetoothEventCallbackImpl(){
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            dismissScanDialog();//发生连接改变,则搜索完毕
        }

        @Override
        public void onDeviceFunChange(byte fun) {
            super.onDeviceFunChange(fun);
            // Any function value below 4 closes the dialog; 4 and above leave it open.
            if(fun < 4) {
                dismissScanDialog();//非FM时,则搜索完毕
            }
        }

        @Override
        public void onFmChannelsChange(List<Channel> channels) {
            super.onFmChannelsChange(channels);
            // Replaces the whole grid with the device's list instead of merging it with the old
            // entries.
            channelAdapter.setNewData(channels);
        }

        @Override
        public void onFmStatusChange(FmStatusInfo fmInfo) {
            super.onFmStatusChange(fmInfo);
            if(fmInfo.isPlay()) dismissScanDialog();//播放的时候,则搜索完毕
            Log.e("sen","onFmStatusChange---play status -->"+ fmInfo.isPlay());
            // Both the selected state and the image are set from the same flag, so the button's
            // look always matches the reported play state.
            ibtnRadioPlayOrPause.setSelected(fmInfo.isPlay());
            ibtnRadioPlayOrPause.setImageResource(fmInfo.isPlay()? R.mipmap.ic_radio_pause:R.mipmap.ic_radio_play);
            // Mode 0 sets a lower bound of 87.5, and any other mode sets 76.0. For example, a
            // reported 80.0 is shown in a non-zero mode but ignored by showFreq in mode 0.
            if (fmInfo.getMode() == 0) {
                freqView.setMinValue(87.5F);
            }else {
                freqView.setMinValue(76.0F);
            }
            // showFreq runs after the minimum is updated, so this frequency is checked against
            // the lower bound for the current mode.
            showFreq(fmInfo.getFreq());

        }
    } ;

    public RadioFragment() {
        // Required empty public constructor
    }

    /**
     * 创建一个实例
     */
    public static RadioFragment newInstance() {
        // Arguments are an empty Bundle, so nothing is read back from them.
        Bundle args = new Bundle();
        RadioFragment fragment = new RadioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public final void dismissScanDialog(){
        // The null check is needed because the dialog does not exist until the first scan.
        if(null != scanDialog && scanDialog.isShow())
            scanDialog.dismiss();
    }

    public final void showScanDialog(){
        if(scanDialog == null){
            // Cancel is turned off, so the left button is the way the user stops a scan from the
            // dialog.
            scanDialog = Jl_Dialog.builder()
                    .width(0.8f)
                    .cancel(false)
                    .showProgressBar(true)
                    .title(getString(R.string.tips))
                    .content("搜索中")
                    .leftClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View view, DialogFragment controller) {
                            // The stop request goes through sendCommand like every other command,
                            // and the dialog is dismissed at once without waiting for the reply.
                            sendCommand(CommandBuilder.buildFmScanCmd((byte) 3), null);
                            controller.dismiss();
                        }
                    })
                    .left(getString(R.string.cancel))
                    .build();
        }
        // This check keeps repeated scan presses from showing a second copy while one is already
        // on screen.
        if (!scanDialog.isShow()) {
            scanDialog.show(getFragmentManager(), "scandialog");
        }

    }

    /**
     * Starts or stops the frame animation on the right image; the cast assumes that image's
     * drawable is an AnimationDrawable.
     */
    public final void setAnimating(boolean animating) {
        // With no drawable set, the call does nothing.
        if (ivRadioRigth.getDrawable() != null) {
            AnimationDrawable drawable = (AnimationDrawable) ivRadioRigth.getDrawable();
            if (animating) {
                drawable.start();
            } else {
                drawable.stop();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PlayControlImpl.getInstance().registerPlayControlListener(playControlCallback);
    }

    @OnClick(R.id.btn_radio_scan_back)
    public void onBtnRadioScanBackClicked() {
        // The dialog is shown before the command is sent, so a failure in sendCommand's switch
        // step can still close it.
        showScanDialog();
        sendCommand(CommandBuilder.buildFmScanCmd((byte) 2), null);
    }

    @OnClick(R.id.btn_radio_scan_forward)
    public void onBtnRadioScanForwardClicked() {
        showScanDialog();
        sendCommand(CommandBuilder.buildFmScanCmd((byte) 1), null);
    }

    @OnClick(R.id.iv_radio_rigth)
    public void onBtnRadioToMusicDetail() {
        // getActivity is null while the fragment is detached, so the tap is ignored then.
        if (getActivity() == null)
            return;
        getActivity().startActivity(new Intent(getActivity(), MusicDetailActivity.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio, container, false);
        unbinder = ButterKnife.bind(this, view);
        List<Channel> channels = new ArrayList<>();
        // Four columns in a vertical grid.
        rcRadioChannle.setLayoutManager(new GridLayoutManager(getContext(),4, LinearLayout.VERTICAL,false));
        channelAdapter = new ChannelAdapter(getContext(),channels);
        rcRadioChannle.setAdapter(channelAdapter);
        // Two decorations, each with a 12 dp spacing, are added with different first arguments (1
        // and 0).
        CommonDecoration decoration = new CommonDecoration(getContext(), 1,0, ValueUtil.dp2px(getContext(),12));
        rcRadioChannle.addItemDecoration(decoration);
        CommonDecoration decoration2 = new CommonDecoration(getContext(), 0,0, ValueUtil.dp2px(getContext(),12));
        rcRadioChannle.addItemDecoration(decoration2);
        channelAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                // Tapping a channel sends its index to the device and moves the dial to its stored
                // frequency right away, without waiting for the device's status.
                selectChannel(channelAdapter.getData().get(position).getIndex());
                showFreq(channelAdapter.getData().get(position).getFreq());
            }
        });
        freqView.setOnValueChangeListener(new JL_ScrollRadioView.OnValueChangeListener() {
            @Override
            public void onChange(JL_ScrollRadioView JL_ScrollRadioView, int scrollState, float selectedOffset) {
                // While dragging, only the label and dial move; no command is sent.
                showFreq(selectedOffset);
            }

            @Override
            public void onActionUp(float freq) {
                // The frequency is sent to the device once, when the finger is lifted.
                selectFreq(freq);
            }

            @Override
            public void onFling(float velocity) {

            }
        });
        // Without device info the bar keeps its layout defaults until onValumeChange arrives.
        if(BluetoothClient.getInstance().getDeviceInfo() != null) {
            voiceSeekBar.setMax(BluetoothClient.getInstance().getDeviceInfo().getMaxVolume());
            voiceSeekBar.setProgress(BluetoothClient.getInstance().getDeviceInfo().getVolume());
        }
        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //Do nothing
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //Do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Volume is sent only when dragging stops, so one drag produces a single command.
                PlayControlImpl.getInstance().setVolume(seekBar.getProgress());
            }
        });
        //注册蓝牙通讯接口回调
        BluetoothClient.getInstance().registerEventListener(bluetoothEventCallback);
        return view;
    }

    /**
     * Values below the dial's current minimum are dropped, so neither the dial nor the label
     * changes. An accepted value is shown to one decimal, so 100.0 displays as "100.0".
     */
    public final void showFreq(float freq) {
        if(freq < freqView.getMinValue())
            return;
        freqView.setSelectedValue(freq);
        tvCurFreq.setText(String.format("%.1f",freq));
    }

    @Override
    public void onDestroyView() {
        // Both listeners are removed before unbind so that late callbacks cannot reach view fields
        // after they have been nulled.
        PlayControlImpl.getInstance().unregisterPlayControlListener(playControlCallback);
        BluetoothClient.getInstance().unregisterEventListener(bluetoothEventCallback);
        super.onDestroyView();
        // unbind nulls the bound views and clears their click listeners.
        unbinder.unbind();
    }

    @OnClick(R.id.ibtn_add_freq)
    public void onIbtnAddFreqClicked() {
        // The step, channel and play buttons pass a null callback, so their results reach the
        // screen only through the event and play listeners.
        sendCommand(CommandBuilder.buildFmNextFreqCmd(), null);
    }

    @OnClick(R.id.ibtn_down_freq)
    public void onIbtnDownFreqClicked() {
        sendCommand(CommandBuilder.buildFmPrevFreqCmd(), null);
    }

    @OnClick(R.id.ibtn_last_channle)
    public void onIbtnLastChannleClicked() {
        sendCommand(CommandBuilder.buildFmPrevChannelCmd(), null);
    }

    @OnClick(R.id.ibtn_next_channle)
    public void onIbtnNextChannleClicked() {
        sendCommand(CommandBuilder.buildFmNextChannelCmd(),null);
    }

    @OnClick(R.id.ibtn_radio_play_or_pause)
    public void onIbtnRadioPlayOrPauseClicked() {
        sendCommand(CommandBuilder.buildFmPlayOrPauseCmd(),null);
    }

    @OnClick(R.id.ibtn_radio_scan)
    public void onIbtnRadioScanClicked() {
        showScanDialog();
        // The full scan sends argument 0, forward sends 1, back sends 2, and the dialog's cancel
        // sends 3.
        sendCommand(CommandBuilder.buildFmScanCmd((byte) 0), null);
    }

    /**
     * 切换当前频率
     * @param freq
     */
    public final void selectFreq(float freq){
        // Sends the float frequency as given by the dial, without range checks here.
        sendCommand(CommandBuilder.buildFmSelectFreqCmd(freq), null);
    }

    /**
     * 切换当前通道
     * @param index 通道号
     */
    public final void selectChannel(byte index){
        // The index comes from the tapped Channel entry, not from its grid position.
        sendCommand(CommandBuilder.buildFmSelChannelCmd(index), null);
    }

    /**
     * 发送命令
     * @param cmd 命令
     * @param callback 回调
     */
    public final void sendCommand(CommandBase cmd, CommandCallback callback){
        // Without device info, the command is dropped silently and the callback is never called.
        if(BluetoothClient.getInstance().getDeviceInfo() == null)
            return;
        // Device function 4 is treated as FM mode, matching the "below 4 means not FM" check in
        // onDeviceFunChange. In FM mode the command is sent directly. Otherwise a switch-to-FM
        // command goes first, and the original command follows only if that reply has status 0. An
        // error reply or a non-zero status drops the command, closes the scan dialog and passes
        // that reply to the caller's callback.
        if(BluetoothClient.getInstance().getDeviceInfo().getDeviceFun() == 4) {
            BluetoothClient.getInstance().sendCommandAsync(cmd, callback);
        } else {
            Logcat.e("sen", "----------- switch fm--------------"+ cmd.toString());
            // cmd and callback are captured by the reply handler, so the original command is sent
            // only after the switch reply has arrived.
            BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildSwitchFMModeCmd(), new CommandCallback() {
                @Override
                public void onCommandResponse(CommandBase commandBase) {
                    if (commandBase.getStatus() == 0) {
                        BluetoothClient.getInstance().sendCommandAsync(cmd, callback);
                    } else {
                        dismissScanDialog();
                        if (callback != null) callback.onCommandResponse(commandBase);
                    }
                }
                @Override
                public void onErrCode(BaseError baseError) {
                    dismissScanDialog();
                    if (callback != null) callback.onErrCode(baseError);
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The info request is made only when the page becomes visible and the device already
        // reports function 4. It passes a null callback, so any reply is not handled here, and no
        // view is touched, which matters because this can run before onCreateView.
        if(isVisibleToUser
                && BluetoothClient.getInstance().getDeviceInfo() != null
                && BluetoothClient.getInstance().getDeviceInfo().getDeviceFun() == 4) {
            BluetoothClient.getInstance().getFmInfo(null);
        }
    }
}
