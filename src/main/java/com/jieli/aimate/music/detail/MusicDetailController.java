/*
 * Links MusicDetailActivity to the shared player, lyric and Bluetooth singletons. The constructor
 * registers three listeners, and release removes them when the activity is destroyed. Player
 * events from PlayControlImpl flow into the activity's setters. In mode 1, a title change starts a
 * lyric read on FileBrowseManager; the result returns through lrcReadObserver and is shown by
 * showLrc. User actions from the activity are forwarded one-to-one to PlayControlImpl, and a
 * device function change to 4 closes the activity.
 */
package com.jieli.aimate.music.detail;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.playcontroller.PlayControlCallback;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.component.Logcat;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.interfaces.lrc.LrcReadObserver;

import java.io.File;
import java.util.Date;

public class MusicDetailController {
    public MusicDetailActivity activity;
    public final String tag = MusicDetailController.class.getSimpleName();
    /**
     * Starts at -1, which no real mode equals, so the first onModeChange always applies; later
     * repeats of the same mode are ignored.
     */
    public int lastMode = -1;
    public final PlayControlCallback playControlCallback = new PlayControlCallback() {
        @Override
        public void onFailed(String message) {

        }

        @Override
        public void onTitleChange(String title) {
            Logcat.e("sen", "onTitleChange --->" + title + "\tmode=" + PlayControlImpl.getInstance().getMode());
            activity.setTitle(title);
            // Clears the old track's lyrics before any new ones are loaded.
            activity.lrcView.loadLrc("");
            if (PlayControlImpl.getInstance().getMode() == 1) {
                FileStruct fileStruct = new FileStruct();
                // The lyric request is named after the title; an empty title gets the current time
                // in milliseconds as its name instead.
                fileStruct.setName(TextUtils.isEmpty(title) ? "" + new Date().getTime() : title);
                FileBrowseManager.getInstance().startLrcRead(fileStruct);
            }
        }

        @Override
        public void onArtistChange(String artist) {
            activity.setArtist(artist);
        }

        @Override
        public void onPlayStateChange(boolean isPlaying) {
            Logcat.i(tag, "onPlayStateChange=" + isPlaying);
            activity.setPlaying(isPlaying);
        }

        @Override
        public void onModeChange(int mode) {
            // On a real change the screen is rearranged, then onStart and refresh are called on
            // the player; a repeated mode skips all three.
            if (lastMode != mode) {
                lastMode = mode;
                activity.updateViewMode((byte) mode);
                PlayControlImpl.getInstance().onStart();
                PlayControlImpl.getInstance().refresh();
            }
        }

        @Override
        public void onCoverChange(Bitmap bitmap) {
            activity.setCover(bitmap);
        }

        @Override
        public void onTimeChange(int currentPosition, int duration) {
            activity.setPosition(currentPosition, duration);
            // The same position drives the lyric highlight, so the lyrics follow the progress bar.
            activity.lrcView.updateTime(currentPosition);
        }

        @Override
        public void onPlayModeChange(JL_PlayMode playMode) {
            // An unsupported mode yields 0, which setPlayModeIcon ignores, and it also advances
            // the player to its next play mode.
            activity.setPlayModeIcon(resolvePlayModeIcon(playMode));
        }

        @Override
        public void onValumeChange(int volume, int max) {
            activity.setVolumeProgress(volume, max);
        }

        @Override
        public void onDownloadStateChange(boolean isDownloading) {

        }
    };

    public final LrcReadObserver lrcReadObserver = new LrcReadObserver() {
        @Override
        public void onLrcReadStart() {

        }

        @Override
        public void onLrcReadFailed(int errorCode) {

        }

        // Only a finished read shows lyrics. Start and failure are ignored, so after a failure the
        // view stays as onTitleChange cleared it.
        @Override
        public void onLrcReadStop(String filePath) {
            File file = new File(filePath);
            activity.showLrc(file, "utf-8");
        }
    };

    public final BluetoothEventCallbackImpl bluetoothEventCallback = new BluetoothEventCallbackImpl() {
        @Override
        public void onDeviceFunChange(byte deviceFun) {
            super.onDeviceFunChange(deviceFun);
            // Function value 4 closes the detail screen; other values only run the base handling.
            if (deviceFun == 4) {
                Logcat.e(tag, "mMusicDetailActivity---finish");
                activity.finish();
            }
        }
    };

    public MusicDetailController(MusicDetailActivity activity) {
        this.activity = activity;
        FileBrowseManager.getInstance().addLrcReadObserver(lrcReadObserver);
        PlayControlImpl.getInstance().registerPlayControlListener(playControlCallback);
        BluetoothClient.getInstance().registerEventListener(bluetoothEventCallback);
    }

    public void release() {
        // Drops the three registrations made in the constructor and the activity reference; the
        // activity calls this from onDestroy.
        BluetoothClient.getInstance().unregisterEventListener(bluetoothEventCallback);
        this.activity = null;
        FileBrowseManager.getInstance().removeLrcReadObserver(lrcReadObserver);
        PlayControlImpl.getInstance().unregisterPlayControlListener(playControlCallback);
    }

    public void setVolume(int volume) {
        PlayControlImpl.getInstance().setVolume(volume);
    }

    public void playNext() {
        PlayControlImpl.getInstance().playNext();
    }

    public void playOrPause() {
        PlayControlImpl.getInstance().playOrPause();
    }

    public void playPrevious() {
        PlayControlImpl.getInstance().playPre();
    }

    public void seekTo(int position) {
        PlayControlImpl.getInstance().seekTo(position);
    }

    public void switchPlayMode() {
        PlayControlImpl.getInstance().setNextPlaymode();
    }

    public void resume() {
        // onStart, and onPause below, are sent only when the connected device reports isAiSdk;
        // refresh runs on every resume, even with no device info.
        if (BluetoothClient.getInstance().getDeviceInfo() != null && BluetoothClient.getInstance().getDeviceInfo().isAiSdk())
            PlayControlImpl.getInstance().onStart();
        PlayControlImpl.getInstance().refresh();
    }

    public void pause() {
        if (BluetoothClient.getInstance().getDeviceInfo() != null && BluetoothClient.getInstance().getDeviceInfo().isAiSdk())
            PlayControlImpl.getInstance().onPause();
    }

    /**
     * Maps each known JL_PlayMode to its icon. For a mode with no icon it returns 0 and also calls
     * switchPlayMode, so the player steps on to its next mode.
     */
    public final int resolvePlayModeIcon(JL_PlayMode playMode) {
        int resId;
        switch (playMode) {
            case ALL_LOOP:
                resId = R.mipmap.ic_default_play_mode_looper;
                break;
            case ONE_LOOP:
                resId = R.mipmap.ic_default_play_mode_single;
                break;
            case ALL_RANDOM:
                resId = R.mipmap.ic_default_play_mode_random;
                break;
            case SEQUENCE:
                resId = R.mipmap.ic_default_play_mode_sequence;
                break;
            case FOLDER_LOOP:
                resId = R.mipmap.ic_default_play_mode_floder_cycle;
                break;
            case DEVICE_LOOP:
                resId = R.mipmap.ic_default_play_mode_device_cycle;
                break;
            default:
                resId = 0;
                break;
        }
        // Unsupported mode: move on to the next play mode
        if (resId == 0) {
            switchPlayMode();
            return resId;
        } else {
            return resId;
        }
    }
}
