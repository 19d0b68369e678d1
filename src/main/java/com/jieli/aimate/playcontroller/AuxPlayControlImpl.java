/*
 * Drives AUX-input playback on a connected device through the shared BluetoothClient and reports
 * its state to a PlayControlCallback. Construction registers a device event listener and requests
 * the AUX status. Later status events update the cached playing flag, which play, pause and
 * playOrPause check before sending the single toggle command. Volume steps read the device's
 * current and maximum volume, clamp the new value and send it unless the static lock is set.
 * refresh pushes volume, cover and play state to the callback and clears the lock, and release
 * unregisters the listener.
 */
package com.jieli.aimate.playcontroller;

import android.widget.Toast;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.component.utils.ToastUtil;

/**
 * AUX音乐控制
 */
public class AuxPlayControlImpl implements PlayControl {

    public String tag = AuxPlayControlImpl.class.getSimpleName();
    public PlayControlCallback callback;
    /**
     * Assumed true until the device reports an AUX status change; no method here sets it after
     * sending a command, so it changes only through eventCallback.
     */
    public boolean playing = true;


    public AuxPlayControlImpl() {
        // eventCallback is already set at this point, because Java runs field initialisers before
        // the constructor body wherever the field is declared.
        BluetoothClient.getInstance().registerEventListener(eventCallback);
        BluetoothClient.getInstance().getAuxStatusInfo(new CommandCallback() {
            @Override
            public void onErrCode(BaseError err) {

            }

            @Override
            public void onCommandResponse(CommandBase commandBase) {
                // A response status of 3 triggers one further status request whose result is
                // ignored.
                if (commandBase.getStatus() == 3) {
                    BluetoothClient.getInstance().getAuxStatusInfo(null);
                }
            }
        });
    }

    public final BluetoothEventCallbackImpl eventCallback = new BluetoothEventCallbackImpl() {
        @Override
        public void onAuxStatusChange(boolean isPlaying) {
            super.onAuxStatusChange(isPlaying);
            AuxPlayControlImpl.this.playing = isPlaying;
            if (callback != null) callback.onPlayStateChange(playing);
        }
    };

    @Override
    public void setPlayControlCallback(PlayControlCallback callback) {
        this.callback = callback;
    }

    @Override
    public void play() {
        // auxPlayOrPause is a toggle, so this guard keeps play from pausing a stream that is
        // already playing; pause uses the opposite guard.
        if (!playing)
            BluetoothClient.getInstance().auxPlayOrPause(new CommandCallback() {
                @Override
                public void onErrCode(BaseError err) {

                }

                @Override
                public void onCommandResponse(CommandBase commandBase) {

                }
            });
    }

    @Override
    public boolean isPlay() {
        return playing;
    }

    @Override
    public void pause() {
        if (playing)
            BluetoothClient.getInstance().auxPlayOrPause(new CommandCallback() {
                @Override
                public void onErrCode(BaseError err) {

                }

                @Override
                public void onCommandResponse(CommandBase commandBase) {

                }
            });
    }

    @Override
    public void playOrPause() {
        if (playing) {
            pause();
        } else {
            play();
        }
    }

    @Override
    public void volumeUp() {
        increaseVolume(6);
    }

    @Override
    public void volumeDown() {
        decreaseVolume(6);
    }

    @Override
    public void volumeUpByHand() {
        increaseVolume(1);
    }

    @Override
    public void volumeDownByHand() {
        decreaseVolume(1);
    }

    /**
     * Static, so every instance shares it; while it is true all three volume methods do nothing,
     * and refresh clears it.
     */
    public static boolean volumeLocked = false;

    public final void increaseVolume(int offset) {
        if (volumeLocked) return;
        int currentVolume = BluetoothClient.getInstance().getDeviceInfo().getVolume();
        int maxVolume = BluetoothClient.getInstance().getDeviceInfo().getMaxVolume();
        // At the maximum no command is sent; a toast shows the current level instead.
        if (currentVolume == maxVolume) {
            ToastUtil.showToastTop(ContextUtil.getContext().getString(R.string.current_volume) + currentVolume, Toast.LENGTH_SHORT);
            return;
        }
        // Example: volume 12, max 15 and offset 6 give 18, which is clamped to 15.
        currentVolume += offset;
        setVolume(currentVolume > maxVolume ? maxVolume : currentVolume);
    }

    public final void decreaseVolume(int offset) {
        if (volumeLocked) return;
        int currentVolume = BluetoothClient.getInstance().getDeviceInfo().getVolume();
        if (currentVolume == 0) {
            ToastUtil.showToastTop(ContextUtil.getContext().getString(R.string.current_volume) + currentVolume, Toast.LENGTH_SHORT);
            return;
        }
        // Example: volume 4 and offset 6 give -2, which is clamped to 0.
        currentVolume -= offset;
        setVolume(currentVolume < 0 ? 0 : currentVolume);
    }

    @Override
    public void setVolume(int volume) {
        if (volumeLocked) return;
        BluetoothClient.getInstance().adjustVolme(volume);
    }

    @Override
    public void playNext() {

    }

    @Override
    public void playPre() {

    }

    @Override
    public void seekTo(int seek) {

    }

    @Override
    public void refresh() {
        if (!BluetoothClient.getInstance().isConnected()) {
            return;
        }
        // callback is used without a null check, so setPlayControlCallback must be called before
        // refresh.
        callback.onDownloadStateChange(false);
        callback.onValumeChange(BluetoothClient.getInstance().getDeviceInfo().getVolume(), BluetoothClient.getInstance().getDeviceInfo().getMaxVolume());
        int mode = PlayControlImpl.getInstance().getMode();
        // AUX status is queried only when the device's current function equals the mode held by
        // PlayControlImpl; otherwise the callback is told playback is stopped.
        if (BluetoothClient.getInstance().getDeviceInfo().getDeviceFun() == mode) {
            BluetoothClient.getInstance().getAuxStatusInfo(new CommandCallback() {
                @Override
                public void onErrCode(BaseError err) {
                    BluetoothClient.getInstance().getAuxStatusInfo(null);
                }

                @Override
                public void onCommandResponse(CommandBase commandBase) {
                    // A non-zero status is handled like an error, which sends one more status
                    // request with no callback.
                    if (commandBase.getStatus() != 0) {
                        onErrCode(null);
                    }
                }
            });
        } else {
            callback.onPlayStateChange(false);
        }
        callback.onCoverChange(null);
        if (BluetoothClient.getInstance().getDeviceInfo().getDeviceFun() == mode) {
            // Reports the cached flag; the status request above is not awaited here, so this may
            // still be the old value.
            callback.onPlayStateChange(playing);
        }
        volumeLocked = false;

    }

    @Override
    public void setPlaymode(JL_PlayMode playMode) {

    }

    @Override
    public void setNextPlaymode() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void release() {
        // Without this the client keeps this instance's listener and keeps pushing status changes
        // to its callback.
        BluetoothClient.getInstance().unregisterEventListener(eventCallback);
    }
}
