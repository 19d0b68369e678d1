/*
 * Acts as one PlayControl for the screens while handing each call to the inner control for the
 * current mode: LocalPlayControl for 0, DeviceMusicPlayControl for 1, AuxPlayControlImpl for 3,
 * and none for 4. The mode changes on device function events, on disconnect (back to 0) and when
 * the phone player starts playing. updateMode pauses the phone player when leaving mode 0,
 * releases the old control, builds the new one and announces the mode. Every inner control reports
 * into controlCallback, which passes each event on to all registered listeners.
 */
package com.jieli.aimate.playcontroller;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.bean.MusicNameInfo;
import com.jieli.aimate.bluetooth.bean.MusicStatusInfo;
import com.jieli.aimate.bluetooth.bean.PlayModeInfo;
import com.jieli.aimate.bluetooth.bean.VolumeInfo;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerCallback;
import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.audio.media_player.Music;
import com.jieli.bluetooth.utils.CommandBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放控制：按模式把操作交给手机播放器(0)、设备音乐(1)或AUX(3)，FM(4)时跟随设备功能；
 * 所有界面的回调登记在一处，由getControlCallback()分发
 */
public class PlayControlImpl implements PlayControl {
    /**
     * getInstance is synchronized; release sets this back to null, so the next getInstance builds
     * a fresh instance with fresh registrations.
     */
    private static PlayControlImpl instance;

    /**
     * 0 phone music, 1 device music, 3 line-in, 4 FM; starts at 0 and changes only in the
     * constructor and in updateMode.
     */
    private byte mode = 0;
    /**
     * Null in mode 4, since createControl has no case for it, and after release; every forwarding
     * method checks for null first.
     */
    private PlayControl playControl;
    /**
     * Holds no null and no duplicate, since registerPlayControlListener rejects both.
     */
    private final List<PlayControlCallback> callbacks = new ArrayList<>();

    private final PlayControlCallback controlCallback = new PlayControlCallback() {
        @Override
        public void onFailed(String message) {
            // Each event loops over a copy, so a listener that registers or unregisters inside its
            // callback cannot cause a ConcurrentModificationException; the same holds for every
            // method below.
            for (PlayControlCallback callback : new ArrayList<>(callbacks)) callback.onFailed(message);
        }

        @Override
        public void onTitleChange(String title) {
            for (PlayControlCallback callback : new ArrayList<>(callbacks)) callback.onTitleChange(title);
        }

        @Override
        public void onArtistChange(String artist) {
            for (PlayControlCallback callback : new ArrayList<>(callbacks)) callback.onArtistChange(artist);
        }

        @Override
        public void onPlayStateChange(boolean isPlaying) {
            for (PlayControlCallback callback : new ArrayList<>(callbacks)) callback.onPlayStateChange(isPlaying);
        }

        @Override
        public void onModeChange(int mode) {
            for (PlayControlCallback callback : new ArrayList<>(callbacks)) callback.onModeChange(mode);
        }

        @Override
        public void onCoverChange(Bitmap bitmap) {
            for (PlayControlCallback callback : new ArrayList<>(callbacks)) callback.onCoverChange(bitmap);
        }

        @Override
        public void onTimeChange(int currentPosition, int duration) {
            for (PlayControlCallback callback : new ArrayList<>(callbacks)) callback.onTimeChange(currentPosition, duration);
        }

        @Override
        public void onPlayModeChange(JL_PlayMode playMode) {
            for (PlayControlCallback callback : new ArrayList<>(callbacks)) callback.onPlayModeChange(playMode);
        }

        @Override
        public void onValumeChange(int volume, int max) {
            for (PlayControlCallback callback : new ArrayList<>(callbacks)) callback.onValumeChange(volume, max);
        }

        @Override
        public void onDownloadStateChange(boolean isDownloading) {
            for (PlayControlCallback callback : new ArrayList<>(callbacks)) callback.onDownloadStateChange(isDownloading);
        }
    };

    /**
     * 跟随设备：切到音乐/AUX/FM/蓝牙模式时切换控制，断开后回到手机播放器；FM时转交设备音量
     */
    private final BluetoothEventCallbackImpl deviceListener = new BluetoothEventCallbackImpl() {
        @Override
        public void onDeviceFunChange(byte deviceFun) {
            // Function 2 (RTC) is ignored, so the current control stays in place; function 0 (BT)
            // hands control back to the phone player.
            if (deviceFun == 0 || deviceFun == 1 || deviceFun == 3 || deviceFun == 4) {
                updateMode(deviceFun);
            }
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            if (status == 0) {
                // Any disconnect returns to the phone player, whatever the device was playing.
                updateMode((byte) 0);
            }
        }

        @Override
        public void onVolumeChange(VolumeInfo volumeInfo) {
            // FM模式没有播放控制, 设备上报的音量直接交给界面
            if (mode == 4) controlCallback.onValumeChange(volumeInfo.getVolume(), BluetoothClient.getInstance().getDeviceInfo().getMaxVolume());
        }
    };

    /**
     * 手机播放器开始放音时切回模式0
     */
    private JL_MediaPlayer watchedPlayer;
    /**
     * Registered once per player instance and kept across mode changes, unlike LocalPlayControl's
     * own callback, so phone playback can pull the mode back to 0 from device music, line-in or
     * FM.
     */
    private final JL_MediaPlayerCallback phonePlayerWatcher = new JL_MediaPlayerCallback() {
        @Override
        public void onMusicPlay() {
            // 播放器正在遍历回调，换控制(增删回调)放到之后
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // If the mode is already 0, updateMode returns at once, so repeated play
                    // events cost nothing.
                    updateMode((byte) 0);
                }
            });
        }
    };

    private void watchPhonePlayer() {
        // Before the player service is bound this finds no player and does nothing;
        // LocalPlayControl.player() calls it again later, so the watcher still gets registered.
        JL_MediaPlayer player = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
        if (player != null && player != watchedPlayer) {
            player.registerMusicPlayerCallback(phonePlayerWatcher);
            watchedPlayer = player;
        }
    }

    private PlayControlImpl() {
        watchPhonePlayer();
        // 已连接设备时从设备当前功能开始(设备音乐、音频输入、FM), 否则为手机播放
        if (BluetoothClient.getInstance().isConnected() && BluetoothClient.getInstance().getDeviceInfo() != null) {
            byte fun = BluetoothClient.getInstance().getDeviceInfo().getDeviceFun();
            // Function 0 or 2, or no connection, leaves mode 0, the phone player.
            if (fun == 1 || fun == 3 || fun == 4) mode = fun;
        }
        // In FM this is null from the start.
        playControl = createControl(mode);
        // For device music, the control's own device listener was already registered in its
        // constructor, so it sits ahead of this one.
        BluetoothClient.getInstance().registerEventListener(deviceListener);
    }

    public static synchronized PlayControlImpl getInstance() {
        if (instance == null) {
            instance = new PlayControlImpl();
        }
        return instance;
    }

    private PlayControl createControl(byte mode) {
        PlayControl control;
        switch (mode) {
            case 0:
                control = new LocalPlayControl();
                break;
            case 1:
                control = new DeviceMusicPlayControl();
                break;
            case 3:
                control = new AuxPlayControlImpl();
                break;
            // Any other mode, FM included, gets no control, and callers see null.
            default:
                return null;
        }
        control.setPlayControlCallback(controlCallback);
        return control;
    }

    public byte getMode() {
        return mode;
    }

    public void updateMode(byte mode) {
        // Returns early for the same mode, so there is no release and no onModeChange event.
        if (this.mode == mode) {
            return;
        }
        if (this.mode == 0 && playControl != null) {
            // 设备开始放音时手机播放器让出
            playControl.pause();
        }
        if (playControl != null) {
            // The release must come before the new control is built, so the old player callback or
            // device listener stops feeding controlCallback before the new control starts.
            playControl.release();
        }
        this.mode = mode;
        playControl = createControl(mode);
        // Sent after playControl already points at the new control, so a listener can call
        // refresh() here and reach the new source.
        controlCallback.onModeChange(mode);
    }

    public void registerPlayControlListener(PlayControlCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterPlayControlListener(PlayControlCallback callback) {
        callbacks.remove(callback);
    }

    public PlayControlCallback getControlCallback() {
        return controlCallback;
    }

    @Override
    public void setPlayControlCallback(PlayControlCallback callback) {
        // Adds to the listener list rather than replacing a single callback.
        registerPlayControlListener(callback);
    }

    @Override
    public void play() {
        if (playControl != null) playControl.play();
    }

    @Override
    public boolean isPlay() {
        // False in FM, where there is no control.
        return playControl != null && playControl.isPlay();
    }

    @Override
    public void pause() {
        if (playControl != null) playControl.pause();
    }

    @Override
    public void playOrPause() {
        if (playControl != null) playControl.playOrPause();
    }

    @Override
    public void volumeUp() {
        if (playControl != null) playControl.volumeUp();
    }

    @Override
    public void volumeDown() {
        if (playControl != null) playControl.volumeDown();
    }

    @Override
    public void volumeUpByHand() {
        if (playControl != null) playControl.volumeUpByHand();
    }

    @Override
    public void volumeDownByHand() {
        if (playControl != null) playControl.volumeDownByHand();
    }

    @Override
    public void setVolume(int volume) {
        if (playControl != null) playControl.setVolume(volume);
        // FM模式没有播放控制, 音量直接设给设备
        else if (mode == 4) BluetoothClient.getInstance().adjustVolme(volume);
    }

    @Override
    public void playNext() {
        if (playControl != null) playControl.playNext();
    }

    @Override
    public void playPre() {
        if (playControl != null) playControl.playPre();
    }

    @Override
    public void seekTo(int seek) {
        if (playControl != null) playControl.seekTo(seek);
    }

    @Override
    public void refresh() {
        if (playControl != null) playControl.refresh();
    }

    @Override
    public void setPlaymode(JL_PlayMode playMode) {
        if (playControl != null) playControl.setPlaymode(playMode);
    }

    @Override
    public void setNextPlaymode() {
        if (playControl != null) playControl.setNextPlaymode();
    }

    @Override
    public void onPause() {
        if (playControl != null) playControl.onPause();
    }

    @Override
    public void onStart() {
        if (playControl != null) playControl.onStart();
    }

    @Override
    public void release() {
        // Undoes each registration made in the constructor and clears the singleton, so the next
        // getInstance starts over and picks its mode again from the device.
        if (playControl != null) playControl.release();
        playControl = null;
        BluetoothClient.getInstance().unregisterEventListener(deviceListener);
        if (watchedPlayer != null) watchedPlayer.unregisterMusicPlayerCallback(phonePlayerWatcher);
        callbacks.clear();
        instance = null;
    }

    /**
     * 手机音乐：JL_MediaPlayer，音量为手机的媒体音量，播放时每秒报告进度
     */
    private class LocalPlayControl implements PlayControl {
        /**
         * Set by createControl right after construction; the player callbacks below use it without
         * a null check.
         */
        private PlayControlCallback callback;
        private JL_MediaPlayer attached;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final AudioManager audioManager = (AudioManager) ContextUtil.getContext().getSystemService(Context.AUDIO_SERVICE);

        /**
         * Reposts itself every 1000 ms, even when no player is found; only the removeCallbacks
         * calls in onMusicPlay, onMusicPause, refresh and release stop it.
         */
        private final Runnable timeTask = new Runnable() {
            @Override
            public void run() {
                JL_MediaPlayer player = player();
                if (player != null && callback != null) {
                    callback.onTimeChange(player.getCurrentPosition(), player.getDuration());
                }
                handler.postDelayed(this, 1000);
            }
        };

        private final JL_MediaPlayerCallback playerCallback = new JL_MediaPlayerCallback() {
            @Override
            public void onMusicChanged(Music music) {
                callback.onTitleChange(music.getTitle());
                callback.onArtistChange(music.getArtist());
                callback.onCoverChange(null);
            }

            @Override
            public void onMusicPlay() {
                callback.onPlayStateChange(true);
                // Removing before posting means repeated play events never leave two copies of the
                // task running.
                handler.removeCallbacks(timeTask);
                handler.post(timeTask);
            }

            @Override
            public void onMusicPause() {
                handler.removeCallbacks(timeTask);
                callback.onPlayStateChange(false);
            }

            @Override
            public void onMusicPlayMode(JL_PlayMode mode) {
                callback.onPlayModeChange(mode);
            }

            @Override
            public void onError(int code, String message) {
                callback.onFailed(message);
            }
        };

        /**
         * 播放器在服务绑定后才有，第一次取到时登记回调
         */
        private JL_MediaPlayer player() {
            // Also calls watchPhonePlayer, so the mode watcher gets registered once the player
            // appears, even if it was missing when the facade was built.
            watchPhonePlayer();
            JL_MediaPlayer player = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
            if (player != null && player != attached) {
                player.registerMusicPlayerCallback(playerCallback);
                attached = player;
            }
            return player;
        }

        @Override
        public void setPlayControlCallback(PlayControlCallback callback) {
            this.callback = callback;
            player();
        }

        @Override
        public void play() {
            if (player() != null) player().play();
        }

        @Override
        public boolean isPlay() {
            return player() != null && player().isPlaying();
        }

        @Override
        public void pause() {
            if (player() != null) player().pause();
        }

        @Override
        public void playOrPause() {
            if (player() != null) player().playOrPause();
        }

        @Override
        public void volumeUp() {
            adjustVolume(AudioManager.ADJUST_RAISE);
        }

        @Override
        public void volumeDown() {
            adjustVolume(AudioManager.ADJUST_LOWER);
        }

        @Override
        public void volumeUpByHand() {
            // Normal and by-hand changes both move the media stream by one system step; flags 0
            // means the system volume panel is not shown.
            adjustVolume(AudioManager.ADJUST_RAISE);
        }

        @Override
        public void volumeDownByHand() {
            adjustVolume(AudioManager.ADJUST_LOWER);
        }

        private void adjustVolume(int direction) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
            notifyVolume();
        }

        @Override
        public void setVolume(int volume) {
            // The volume is on the stream's own 0 to max scale from getStreamMaxVolume, not a
            // percent.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            notifyVolume();
        }

        private void notifyVolume() {
            // Reads the stream volume back after the change, so listeners get the value the system
            // actually applied.
            callback.onValumeChange(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        }

        @Override
        public void playNext() {
            if (player() != null) player().playNext();
        }

        @Override
        public void playPre() {
            if (player() != null) player().playPrev();
        }

        @Override
        public void seekTo(int seek) {
            if (player() != null) player().setCurrentPosition(seek);
        }

        @Override
        public void refresh() {
            JL_MediaPlayer player = player();
            // The events that need no player go out first, so the screen is reset even before the
            // player service is bound.
            callback.onDownloadStateChange(false);
            notifyVolume();
            callback.onCoverChange(null);
            if (player == null) {
                return;
            }
            callback.onTitleChange(player.getCurrentMusicName());
            callback.onArtistChange(player.getCurrentMusicArtist());
            callback.onPlayModeChange(player.getCurrentPlayMode());
            callback.onTimeChange(player.getCurrentPosition(), player.getDuration());
            callback.onPlayStateChange(player.isPlaying());
            if (player.isPlaying()) {
                handler.removeCallbacks(timeTask);
                handler.post(timeTask);
            }
        }

        @Override
        public void setPlaymode(JL_PlayMode playMode) {
            if (player() != null) player().setPlayMode(playMode);
        }

        @Override
        public void setNextPlaymode() {
            if (player() != null) player().setNextPlayMode();
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void release() {
            // Removes only this control's callback; the facade's mode watcher on the same player
            // stays registered.
            handler.removeCallbacks(timeTask);
            if (attached != null) {
                attached.unregisterMusicPlayerCallback(playerCallback);
                attached = null;
            }
        }
    }

    /**
     * 设备音乐：命令发给设备，状态、歌名、播放模式和音量由设备上报
     */
    private static class DeviceMusicPlayControl implements PlayControl {
        private PlayControlCallback callback;
        /**
         * playing and currentTime copy the last status event; until the first one arrives they are
         * false and 0, so seekTo measures from 0.
         */
        private boolean playing;
        private int currentTime;

        private final BluetoothEventCallbackImpl eventCallback = new BluetoothEventCallbackImpl() {
            @Override
            public void onMusicNameChange(MusicNameInfo musicNameInfo) {
                callback.onTitleChange(musicNameInfo.getName());
            }

            @Override
            public void onMusicStatusChange(MusicStatusInfo musicStatusInfo) {
                playing = musicStatusInfo.isPlay();
                currentTime = musicStatusInfo.currentTime;
                callback.onPlayStateChange(playing);
                callback.onTimeChange(musicStatusInfo.currentTime, musicStatusInfo.totalTime);
            }

            @Override
            public void onPlayModeChange(PlayModeInfo playModeInfo) {
                // 设备的播放模式值按JL_PlayMode的顺序
                int index = playModeInfo.getPlayMode();
                JL_PlayMode[] modes = JL_PlayMode.values();
                // An index outside the enum's range, negative included, becomes NONE.
                callback.onPlayModeChange(index >= 0 && index < modes.length ? modes[index] : JL_PlayMode.NONE);
            }

            @Override
            public void onVolumeChange(VolumeInfo volumeInfo) {
                // The max comes from BluetoothClient's cached device info.
                callback.onValumeChange(volumeInfo.getVolume(), BluetoothClient.getInstance().getDeviceInfo().getMaxVolume());
            }
        };

        DeviceMusicPlayControl() {
            // The registration lasts until release, which updateMode calls before it drops this
            // control.
            BluetoothClient.getInstance().registerEventListener(eventCallback);
        }

        @Override
        public void setPlayControlCallback(PlayControlCallback callback) {
            this.callback = callback;
        }

        @Override
        public void play() {
            BluetoothClient.getInstance().restorePlay(null);
        }

        @Override
        public boolean isPlay() {
            return playing;
        }

        @Override
        public void pause() {
            BluetoothClient.getInstance().restorPause(null);
        }

        @Override
        public void playOrPause() {
            BluetoothClient.getInstance().restore(null);
        }

        @Override
        public void volumeUp() {
            // Buttons move the volume by 6 steps and by-hand changes by 1; changeVolume clamps to
            // 0 to max, so 28 of 30 plus 6 becomes 30.
            changeVolume(6);
        }

        @Override
        public void volumeDown() {
            changeVolume(-6);
        }

        @Override
        public void volumeUpByHand() {
            changeVolume(1);
        }

        @Override
        public void volumeDownByHand() {
            changeVolume(-1);
        }

        private void changeVolume(int offset) {
            // Both values come from the cached device info, so quick repeated presses can start
            // from a volume the device has not yet reported back.
            int max = BluetoothClient.getInstance().getDeviceInfo().getMaxVolume();
            int volume = BluetoothClient.getInstance().getDeviceInfo().getVolume() + offset;
            setVolume(volume < 0 ? 0 : volume > max ? max : volume);
        }

        @Override
        public void setVolume(int volume) {
            BluetoothClient.getInstance().adjustVolme(volume);
        }

        @Override
        public void playNext() {
            BluetoothClient.getInstance().restorePlayNext(null);
        }

        @Override
        public void playPre() {
            BluetoothClient.getInstance().restorePlayPrev(null);
        }

        /**
         * 设备只会快进/快退若干秒：按与当前进度的差值发送
         */
        @Override
        public void seekTo(int seek) {
            // Integer division truncates toward zero: seeking to 95500 ms from 90000 ms gives 5
            // seconds forward, and a gap under one second in either direction sends nothing.
            int offset = (seek - currentTime) / 1000;
            if (offset > 0) {
                BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildFastForwardCmd((short) offset), null);
            } else if (offset < 0) {
                // Negated so the retreat command gets a positive number of seconds.
                BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildRetreatQuicklyCmd((short) -offset), null);
            }
        }

        @Override
        public void refresh() {
            // Without a connection no event is sent, and the screen keeps what it showed.
            if (!BluetoothClient.getInstance().isConnected()) {
                return;
            }
            callback.onDownloadStateChange(false);
            callback.onCoverChange(null);
            callback.onArtistChange("");
            callback.onValumeChange(BluetoothClient.getInstance().getDeviceInfo().getVolume(), BluetoothClient.getInstance().getDeviceInfo().getMaxVolume());
            callback.onPlayStateChange(playing);
            // Asks for all music attributes; the answer reaches this control through
            // eventCallback, not through this call.
            BluetoothClient.getInstance().getDeviceMucicInfo(null);
        }

        /**
         * Does nothing; the device's play mode changes only through setNextPlaymode.
         */
        @Override
        public void setPlaymode(JL_PlayMode playMode) {
        }

        @Override
        public void setNextPlaymode() {
            BluetoothClient.getInstance().restorMode(null);
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void release() {
            // After this the control gets no more device events, though a command it already sent
            // may still be answered.
            BluetoothClient.getInstance().unregisterEventListener(eventCallback);
        }
    }
}
