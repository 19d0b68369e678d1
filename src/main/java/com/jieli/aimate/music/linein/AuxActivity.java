/*
 * Screen for AUX input that mirrors the device's play state and volume and sends play/pause and
 * volume commands through BluetoothClient. onCreate binds the views, seeds the button from
 * PlayControlImpl, registers playControlCallback and schedules auxStatusPoller. onDestroy undoes
 * the last two, so device updates stop reaching the views once the screen is gone. onResume calls
 * PlayControlImpl.refresh each time the screen returns to the foreground.
 */
package com.jieli.aimate.music.linein;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.playcontroller.PlayControlCallback;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.ui.base.BaseActivity;
import com.jieli.component.utils.HandlerManager;

/**
 * 界面：AUX界面
 */

public class AuxActivity extends BaseActivity {

    @BindView(R.id.circle_iv_back)
    public ImageView circleIvBack;
    @BindView(R.id.iv_music_play_Pause)
    public ImageView ivPlayOrPause;
    @BindView(R.id.voice_seek_bar)
    public SeekBar voiceSeekBar;

    @OnClick({R.id.circle_iv_back, R.id.iv_music_play_Pause})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.circle_iv_back:
                finish();
                break;
            case R.id.iv_music_play_Pause:
                // Only the command is sent here; the button's selected state changes when
                // onPlayStateChange reports the device's new state.
                BluetoothClient.getInstance().auxPlayOrPause(null);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_aux);
        ButterKnife.bind(this);
        Log.e("sen", "line layControlImpl.getInstance().isPlay():" + PlayControlImpl.getInstance().isPlay());
        ivPlayOrPause.setSelected(PlayControlImpl.getInstance().isPlay());
        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Volume is sent once, when the finger lifts, and not on every progress step. The
                // setProgress calls in onValumeChange don't reach this method, so device updates
                // are not echoed back as commands.
                BluetoothClient.getInstance().adjustVolme(seekBar.getProgress());
            }
        });
        PlayControlImpl.getInstance().registerPlayControlListener(playControlCallback);
        // The poller is posted once, 3000 ms after creation; its run does not repost itself.
        HandlerManager.getInstance().getMainHandler().postDelayed(auxStatusPoller, 3000);
    }

    @Override
    public void onDestroy() {
        HandlerManager.getInstance().getMainHandler().removeCallbacks(auxStatusPoller);
        PlayControlImpl.getInstance().unregisterPlayControlListener(playControlCallback);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        PlayControlImpl.getInstance().refresh();
    }

    /***
     * 仍处于AUX模式（模式3）时，发送获取AUX状态信息的命令
     */
    public final Runnable auxStatusPoller = new Runnable() {
        @Override
        public void run() {
            if (PlayControlImpl.getInstance().getMode() == 3)
                BluetoothClient.getInstance().getAuxStatusInfo(null);
        }
    };

    public final PlayControlCallback playControlCallback = new PlayControlCallback() {
        @Override
        public void onModeChange(int mode) {
            super.onModeChange(mode);
        }

        @Override
        public void onPlayStateChange(boolean isPlay) {
            super.onPlayStateChange(isPlay);
            Log.e("sen", "line onPlayStateChange:" + isPlay);
            if (ivPlayOrPause != null) {
                ivPlayOrPause.setSelected(isPlay);
            }
        }

        @Override
        public void onValumeChange(int vol, int maxVol) {
            super.onValumeChange(vol, maxVol);
            if (voiceSeekBar != null) {
                // Max is set before progress because SeekBar clamps progress to the current max.
                // With the default max of 100, a report of vol 150 and maxVol 200 would show 100
                // if the two calls were swapped.
                voiceSeekBar.setMax(maxVol);
                voiceSeekBar.setProgress(vol);
            }
        }
    };

}
