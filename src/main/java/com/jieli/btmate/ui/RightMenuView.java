/*
 * Shows a control bar for the connected Bluetooth device, with one row of buttons picked by the
 * device's function value and a BgRightMenu progress band behind it. On attach it registers
 * callbacks with the PlayControlImpl and BluetoothClient singletons. If a device is connected, it
 * also applies the current function and play state at that point. Button clicks go to
 * PlayControlImpl for play, pause, track and volume, or are sent as FM commands through
 * BluetoothClient. The two callback fields keep icons, row visibility and the band in step as
 * events arrive, until detach unregisters them and unbinds the views.
 */
package com.jieli.btmate.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.bean.FmStatusInfo;
import com.jieli.aimate.bluetooth.bean.MusicStatusInfo;
import com.jieli.aimate.music.detail.MusicDetailActivity;
import com.jieli.aimate.playcontroller.PlayControlCallback;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.bluetooth.utils.CommandBuilder;

public class RightMenuView extends RelativeLayout {
    @BindView(R.id.rl_right_parent)
    public RelativeLayout rlRightParent;
    @BindView(R.id.ibtn_right_menu_bt_center)
    public ImageButton ibtnRightMenuBtCenter;
    @BindView(R.id.ibtn_right_menu_bt_last)
    public ImageButton ibtnRightMenuBtLast;
    @BindView(R.id.ibtn_right_menu_bt_next)
    public ImageButton ibtnRightMenuBtNext;
    @BindView(R.id.ibtn_right_menu_bt_more)
    public ImageButton ibtnRightMenuBtMore;
    @BindView(R.id.ll_right_menu_bt)
    public LinearLayout llRightMenuBt;
    @BindView(R.id.ibtn_right_menu_linein_center)
    public ImageButton ibtnRightMenuLineinCenter;
    @BindView(R.id.ibtn_right_menu_linein_last)
    public ImageButton ibtnRightMenuLineinLast;
    @BindView(R.id.ibtn_right_menu_linein_next)
    public ImageButton ibtnRightMenuLineinNext;
    @BindView(R.id.ibtn_right_menu_linein_more)
    public ImageButton ibtnRightMenuLineinMore;
    @BindView(R.id.ll_right_menu_linein)
    public LinearLayout llRightMenuLinein;
    @BindView(R.id.ibtn_right_menu_music_center)
    public ImageButton ibtnRightMenuMusicCenter;
    @BindView(R.id.ibtn_right_menu_music_last)
    public ImageButton ibtnRightMenuMusicLast;
    @BindView(R.id.ibtn_right_menu_music_next)
    public ImageButton ibtnRightMenuMusicNext;
    @BindView(R.id.ibtn_right_menu_music_more)
    public ImageButton ibtnRightMenuMusicMore;
    @BindView(R.id.ll_right_menu_music)
    public LinearLayout llRightMenuMusic;
    @BindView(R.id.ibtn_right_menu_fm_center)
    public ImageButton ibtnRightMenuFmCenter;
    @BindView(R.id.ibtn_right_menu_fm_last)
    public ImageButton ibtnRightMenuFmLast;
    @BindView(R.id.ibtn_right_menu_fm_next)
    public ImageButton ibtnRightMenuFmNext;
    @BindView(R.id.ibtn_right_menu_fm_more)
    public ImageButton ibtnRightMenuFmMore;
    @BindView(R.id.ll_right_menu_fm)
    public LinearLayout llRightMenuFm;
    @BindView(R.id.bg_right_menu)
    public BgRightMenu bgRightMenu;
    /**
     * Holds the current ButterKnife binding; it is replaced whenever the view binds again on a
     * later attach.
     */
    public Unbinder unbinder;

    public RightMenuView(Context context) {
        this(context, null);
    }

    public RightMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RightMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this view itself, so the bound fields belong to this layout; the Unbinder
        // is released in onDetachedFromWindow and bound again in onAttachedToWindow.
        View view = View.inflate(context, R.layout.item_right_menu, this);
        unbinder = ButterKnife.bind(view);
    }

    @Override
    public void onAttachedToWindow() {
        // A view attached again after a detach binds its fields again, as the unbind cleared them.
        if (rlRightParent == null) unbinder = ButterKnife.bind(this);
        // Both listeners are added on each attach and removed on each detach, so repeated attach
        // and detach cycles keep them paired.
        PlayControlImpl.getInstance().registerPlayControlListener(playControlCallback);
        PlayControlImpl.getInstance().onStart();
        BluetoothClient.getInstance().registerEventListener(bluetoothCallback);
        // The device info is read only while connected, as applyDeviceFun and refreshPlayState
        // both depend on the client's current device state.
        if(BluetoothClient.getInstance().isConnected()) {
            applyDeviceFun(BluetoothClient.getInstance().getDeviceInfo().getDeviceFun());
            refreshPlayState();
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // ButterKnife's unbind sets the bound fields to null, which is the condition
        // onAttachedToWindow checks before binding again.
        unbinder.unbind();
        PlayControlImpl.getInstance().unregisterPlayControlListener(playControlCallback);
        BluetoothClient.getInstance().unregisterEventListener(bluetoothCallback);
        super.onDetachedFromWindow();
    }

    /**
     * Ids without a case below, such as the row layouts, the band and the parent, do nothing when
     * clicked. Registering a click listener still makes them clickable, so they take the touch.
     */
    @OnClick({R.id.bg_right_menu, R.id.ibtn_right_menu_bt_center, R.id.ibtn_right_menu_bt_last, R.id.ibtn_right_menu_bt_next, R.id.ibtn_right_menu_bt_more, R.id.ll_right_menu_bt, R.id.ibtn_right_menu_linein_center, R.id.ibtn_right_menu_linein_last, R.id.ibtn_right_menu_linein_next, R.id.ibtn_right_menu_linein_more, R.id.ll_right_menu_linein, R.id.ibtn_right_menu_music_center, R.id.ibtn_right_menu_music_last, R.id.ibtn_right_menu_music_next, R.id.ibtn_right_menu_music_more, R.id.ll_right_menu_music, R.id.ibtn_right_menu_fm_center, R.id.ibtn_right_menu_fm_last, R.id.ibtn_right_menu_fm_next, R.id.ibtn_right_menu_fm_more, R.id.ll_right_menu_fm, R.id.rl_right_parent})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ibtn_right_menu_bt_center:
            case R.id.ibtn_right_menu_linein_center:
            case R.id.ibtn_right_menu_music_center:
                PlayControlImpl.getInstance().playOrPause();
                break;
            case R.id.ibtn_right_menu_bt_last:
            case R.id.ibtn_right_menu_music_last:
                PlayControlImpl.getInstance().playPre();
                break;
            case R.id.ibtn_right_menu_bt_next:
            case R.id.ibtn_right_menu_music_next:
                PlayControlImpl.getInstance().playNext();
                break;
            // In the linein row, the last and next buttons change the volume instead of the track:
            // last raises it and next lowers it.
            case R.id.ibtn_right_menu_linein_last:
                PlayControlImpl.getInstance().volumeUp();
                break;
            case R.id.ibtn_right_menu_linein_next:
                PlayControlImpl.getInstance().volumeDown();
                break;
            // Only the bt and music rows' more buttons open the detail screen; the linein and fm
            // more buttons have no case and do nothing.
            case R.id.ibtn_right_menu_bt_more:
            case R.id.ibtn_right_menu_music_more:
                getContext().startActivity(new Intent(getContext(), MusicDetailActivity.class));
                break;
            // FM buttons bypass PlayControlImpl and send device commands straight through
            // BluetoothClient with a null callback, so their results are not handled here.
            case R.id.ibtn_right_menu_fm_center:
                BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildFmPlayOrPauseCmd(), null);
                break;
            case R.id.ibtn_right_menu_fm_last:
                BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildFmPrevChannelCmd(), null);
                break;
            case R.id.ibtn_right_menu_fm_next:
                BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildFmNextChannelCmd(), null);
                break;
        }
    }

    /**
     * 设备功能刷新
     **/
    public final void applyDeviceFun(byte deviceFun) {
        // Values 0, 1, 3 and 4 each show exactly one row (bt, music, linein and fm). Any other
        // value hides every row. The band is shown only for values below 2, which covers the bt
        // and music rows but also value 2 and any negative byte.
        llRightMenuBt.setVisibility(deviceFun == 0 ? VISIBLE : GONE);
        llRightMenuFm.setVisibility(deviceFun == 4 ? VISIBLE : GONE);
        llRightMenuLinein.setVisibility(deviceFun == 3 ? VISIBLE : GONE);
        llRightMenuMusic.setVisibility(deviceFun == 1 ? VISIBLE : GONE);
        bgRightMenu.setVisibility(deviceFun < 2 ? VISIBLE : GONE);
    }

    /**
     * 刷新播放状态
     */
    public final void refreshPlayState() {
        // Whether playback is active is read once. The three centre buttons then get the same
        // icon, the play image while playing and the pause image otherwise.
        boolean isPlay = PlayControlImpl.getInstance().isPlay();
        ibtnRightMenuBtCenter.setImageResource(isPlay ? R.mipmap.ic_right_menu_play : R.mipmap.ic_right_menu_pause);
        ibtnRightMenuLineinCenter.setImageResource(isPlay ? R.mipmap.ic_right_menu_play : R.mipmap.ic_right_menu_pause);
        ibtnRightMenuMusicCenter.setImageResource(!isPlay ? R.mipmap.ic_right_menu_pause : R.mipmap.ic_right_menu_play);
        // The FM centre icon is not set here; with function value 4 the client is asked for FM
        // info instead.
        if(BluetoothClient.getInstance().getDeviceInfo().getDeviceFun() == 4){
            BluetoothClient.getInstance().getFmInfo(null);
        }
    }

    /**
     * Receives playback events from PlayControlImpl while attached. Mode 3 hides the progress band
     * and any other mode shows it, which can override the band visibility that applyDeviceFun last
     * set.
     */
    public final PlayControlCallback playControlCallback = new PlayControlCallback(){
        @Override
        public void onModeChange(int mode) {
            super.onModeChange(mode);
            if(mode == 3){
                bgRightMenu.setVisibility(GONE);
            }else{
                bgRightMenu.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onPlayStateChange(boolean isPlay) {
            super.onPlayStateChange(isPlay);
            // Mirrors refreshPlayState for the same three centre buttons, leaving the FM button to
            // the Bluetooth callback.
            ibtnRightMenuBtCenter.setImageResource(isPlay ? R.mipmap.ic_right_menu_play : R.mipmap.ic_right_menu_pause);
            ibtnRightMenuLineinCenter.setImageResource(isPlay ? R.mipmap.ic_right_menu_play : R.mipmap.ic_right_menu_pause);
            ibtnRightMenuMusicCenter.setImageResource(!isPlay ? R.mipmap.ic_right_menu_pause : R.mipmap.ic_right_menu_play);
        }

        @Override
        public void onTimeChange(int curTime, int totalTime) {
            super.onTimeChange(curTime, totalTime);
            // The raw current and total times go to the band, which turns them into its fill
            // fraction and redraws.
            bgRightMenu.updateProgress(curTime, totalTime);
        }
    };

    /**
     * Receives device events from BluetoothClient while attached. A change of device function
     * reruns applyDeviceFun, so the visible row follows the device.
     */
    public final BluetoothEventCallbackImpl bluetoothCallback = new BluetoothEventCallbackImpl(){
        @Override
        public void onDeviceFunChange(byte func) {
            super.onDeviceFunChange(func);
            applyDeviceFun(func);
        }

        @Override
        public void onMusicStatusChange(MusicStatusInfo info) {
            super.onMusicStatusChange(info);
            // Music status updates only the bt row's centre icon; the other centre icons follow
            // playControlCallback.
            ibtnRightMenuBtCenter.setImageResource(info.isPlay()? R.mipmap.ic_right_menu_play : R.mipmap.ic_right_menu_pause);
        }

        @Override
        public void onFmStatusChange(FmStatusInfo info) {
            super.onFmStatusChange(info);
            // FM status is the only path shown that sets the FM centre icon.
            ibtnRightMenuFmCenter.setImageResource(info.isPlay()? R.mipmap.ic_right_menu_play : R.mipmap.ic_right_menu_pause);
        }
    };
}
