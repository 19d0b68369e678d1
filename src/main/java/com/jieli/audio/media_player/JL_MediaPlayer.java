/*
 * Wraps one Android MediaPlayer as a shared player that holds a track list and a current track,
 * picks the next or previous track by play mode, and plays three kinds of source: file paths,
 * http(s) URLs (optionally through a caching proxy and with an Authorization header), and remote
 * .m3u8 lists that a background thread fetches and then plays item by item. Playback is
 * asynchronous: play(Music) resets the player and calls prepareAsync, onPrepared marks the prepare
 * status done and starts playback, and a 10 s timeout runnable skips to the next track if
 * preparation never finishes. Audio focus changes, a media session and a media-button receiver
 * route back into play, pause, playNext and playPrev. State changes reach JL_MediaPlayerCallback
 * and IMediaPlayerCallback listeners, mostly posted to the main thread, while history and
 * favourites are stored through JL_MusicDbManager.
 */
package com.jieli.audio.media_player;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.jieli.audio.base.PlaylistFile;
import com.jieli.audio.media_player.proxy.MediaPlayerProxy2;
import com.jieli.component.Logcat;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

/**
 * Implements the four MediaPlayer listener interfaces so the same object receives every callback
 * of the player it creates; onPrepared and onCompletion ignore callbacks from any MediaPlayer
 * other than the current one.
 */
public class JL_MediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {
    private static final String TAG = "JL_MediaPlayer";
    /**
     * These three values are written into mPrepareDone; only STATUS_DONE makes isPrepareDone true,
     * so NONE and ERROR both make the getters return 0 and make pause and isPlaying report false.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_DONE = 1;
    public static final int STATUS_ERROR = 2;

    /**
     * Set either by instantiate(Context), which constructs directly, or by serviceConnection from
     * the bound service's binder.
     */
    private static JL_MediaPlayer instance;

    /**
     * Static and bound to the main looper, so every notify and dispatch helper and the prepare
     * timeout run on the main thread; release() removes all its pending callbacks and messages.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Assigned in the constructor, so getAudioManager returns null until the first instance
     * exists.
     */
    private static AudioManager audioManager;

    /**
     * Holds listeners that asked for an instance before the service connected; onServiceConnected
     * notifies and then clears them.
     */
    private static List<OnMusicPlayerInstListener> pendingListeners = new ArrayList<>();

    /**
     * The in-flight OkHttp call of a playlist fetch; stopPlaylistFetch and a newly started parser
     * thread cancel it.
     */
    private Call currentCall;
    /**
     * Always the newest parser thread: a running fetch compares itself to this field and quietly
     * stops once it has been replaced or set to null.
     */
    private ParseM3U8 mM3U8Parser;

    private JL_PlayMode playMode = JL_PlayMode.ALL_LOOP; // 播放模式

    /**
     * Index-based navigation reads this list; setData and musicObserver replace the reference as a
     * whole rather than editing it.
     */
    private List<Music> musicList = new ArrayList<>(); // 播放列表
    private List<Music> backupMusicList = new ArrayList<>();

    private List<Music> tempMusicList = new ArrayList<>();

    /**
     * Accessed only through synchronized helpers; PlayThread takes its last element and then
     * empties it.
     */
    private List<Music> playedStack = new ArrayList<>();//播放过的歌曲

    private MediaPlayer mediaPlayer; //音乐播放器

    private Music currentMusic; // 当前音乐

    private List<JL_MediaPlayerCallback> playerCallbacks; // 播放器的回调集合

    private JL_MusicDbManager musicDbManager;//音乐数据管理对象

    private ContentResolver contentResolver;//对ContentProvider进行访问
    private JL_LocalMusicLoader localMusicLoader; //记载本地音乐列表对象

    /**
     * While true, a granted focus request broadcasts a pause to other players, and the next
     * media-session onPause is treated as a possible echo of that broadcast rather than as a user
     * pause.
     */
    private boolean needPauseOtherPlayer;

    /**
     * Position inside playlistFiles; onCompletion advances it and stopPlayMusic resets it to 0.
     */
    private int playlistIndex = 0;
    private Vector playlistFiles;
    /**
     * Counts consecutive playlist fetch failures; the parser gives up on the track at the second
     * one, and each successful source setup resets it.
     */
    private int errorCount = 0;
    /**
     * Starts at -1, the same value as AUDIOFOCUS_LOSS, and then holds the last focus change or
     * focus request result.
     */
    private int focusState = -1;

    private MediaSessionCompat mediaSession;
    /**
     * While true, onCompletion moves to the next playlist item instead of finishing the track.
     */
    private boolean isPlayM3U8 = false;
    /**
     * Atomic because parser threads and the main thread both write it.
     */
    private AtomicInteger mPrepareDone = new AtomicInteger(STATUS_NONE);

    /**
     * Read in the constructor, play() and onPrepared; during construction it still has its initial
     * false, so the constructor always requests focus and setting it later only affects play() and
     * onPrepared.
     */
    public boolean isBanAutoGainFocus = false;  // 是否禁止程序自动拿焦点


    /**
     * The same callback is also handed to ActionBroadcastReceiver, so buttons from the session and
     * from the broadcast path both end up here.
     */
    MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPause() {
            super.onPause();
            Logcat.e(getTag(), "MediaSessionCompat onPause, isNeedPauseOtherPlayer : " + needPauseOtherPlayer + " \tisResume=" + resumeAfterFocus + "\tpauseOther=" + pausedByOther);
            // Example: requestAudioFocus calls pauseAllMusicPlayer, which sets pausedByOther and
            // broadcasts a pause key; if that comes back here within 1 s, needPauseOtherPlayer is
            // still set, so the reset runnable is cancelled and the echo only clears pausedByOther
            // instead of pausing this player. If focus was lost while playing, resumeAfterFocus
            // resumes playback instead.
            if (needPauseOtherPlayer) {
                getMainHandler().removeCallbacks(resetPauseRunnable);
                needPauseOtherPlayer = false;
                if (resumeAfterFocus) {
                    play();
                } else {
                    if (!pausedByOther) {
                        pause();
                    } else {
                        pausedByOther = false;
                    }
                }
            } else {
                // With no pending pause broadcast, every onPause is a real pause request.
                pause();
            }
        }

        @Override
        public void onPlay() {
            super.onPlay();
            Logcat.e(getTag(), "MediaSessionCompat PLAY");
            play();
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // Only logs; no media-id lookup happens here.
            super.onPlayFromMediaId(mediaId, extras);
            Logcat.e(getTag(), "MediaSessionCompat onPlayFromMediaId");
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            Logcat.e(getTag(), "MediaSessionCompat onSkipToNext");
            playNext();
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            Logcat.e(getTag(), "MediaSessionCompat onSkipToPrevious");
            playPrev();
        }
    };

    /**
     * Set when focus is lost while playing; a focus gain, or the session onPause path, resumes
     * playback and clears it.
     */
    private boolean resumeAfterFocus = false;
    private Context context; // 上下文

    private Set<IMediaPlayerCallback> mediaPlayerListeners; // 定制的播放器监听接口集合
    /**
     * When true, remote non-playlist sources are played through a new MediaPlayerProxy2;
     * setOpenProxy also sets the cache directory.
     */
    private boolean openProxy = false;
    private String proxyCacheDir;
    /**
     * Every connect, read and write step is capped at 5 s with no retry, so a stalled playlist
     * fetch fails quickly and counts as a failure in the parser thread.
     */
    private OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .build();

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Recorded before handling, so getMediaPlayerFocusState also reports ducking, which
            // otherwise changes nothing.
            focusState = focusChange;
            switch (focusChange) {
                // On a permanent loss the player remembers whether it was playing, pauses, arms
                // needPauseOtherPlayer and reactivates the media session so hardware buttons keep
                // reaching it.
                case AudioManager.AUDIOFOCUS_LOSS: // -1
                    if (isPlaying()) {
                        resumeAfterFocus = true;
                    }
                    pause();
                    needPauseOtherPlayer = true;
                    Logcat.e(getTag(), "loss focus");
                    setMediaButtonEvent(context);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:  // 1
                    Logcat.e(getTag(), "gain focus sco=" + getAudioManager().isBluetoothScoOn() + "\tA2dp=" + getAudioManager().isBluetoothA2dpOn() + "\t phone=" + getAudioManager().isSpeakerphoneOn());
                    // A call or SCO link may have left the audio mode changed; music playback
                    // needs MODE_NORMAL again before resuming.
                    if (getAudioManager().getMode() != AudioManager.MODE_NORMAL) {
                        getAudioManager().setMode(AudioManager.MODE_NORMAL);
                    }
                    // Resumes only when an earlier loss paused playback, so a gain never starts a
                    // track the user paused.
                    if (resumeAfterFocus) {
                        resumeAfterFocus = false;
                        play();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // -2
                    Logcat.e(getTag(), "loss focus tansient");
                    // A transient loss pauses only if playing; the flag lets the later gain resume
                    // it.
                    if (isPlaying()) {
                        resumeAfterFocus = true;
                        pause();
                    }
                    break;
                // Ducking is logged only; the volume stays unchanged.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: // -3 会暂时降低音量
                    Logcat.e(getTag(), "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK focus");
                    break;
            }
        }
    };

    /**
     * True for about 1 s after this player broadcasts a pause to others.
     */
    private boolean pausedByOther;
    /**
     * Posted 1 s after the broadcast, so a genuine pause arriving later is no longer mistaken for
     * an echo.
     */
    private Runnable resetPauseRunnable = new Runnable() {
        @Override
        public void run() {
            pausedByOther = false;
            needPauseOtherPlayer = false;
        }
    };


    private MusicObserver musicObserver = new MusicObserver() {
        @Override
        public void onChange(List<Music> musicList) {
            // The list is swapped for the loader's new list only when the current list is
            // non-empty and its first track has getLocal() equal to 0; lists starting with any
            // other kind of track are left alone.
            if (JL_MediaPlayer.this.musicList != null && JL_MediaPlayer.this.musicList.size() > 0) {
                if (JL_MediaPlayer.this.musicList.get(0).getLocal() == 0) {
                    Logcat.i(getTag(), "-----musicObserver----------");
                    JL_MediaPlayer.this.musicList = musicList;
                }
            }
        }
    };

    private INextOrPreOpIntercept nextOrPreIntercept;// 下一首或上一首操作回调拦截接口


    /**
     * Posted 10 s after a remote prepare starts, or immediately when setting a source throws;
     * removing itself first drops any other pending copy. If preparation still has not finished it
     * reports error 61129, marks the status as error and moves on with playNext.
     */
    private Runnable prepareTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            getMainHandler().removeCallbacks(prepareTimeoutRunnable);
            if (!isPrepareDone()) {
                notifyErrorMessage(61129, "播放器访问资源失败");
                setPrepareStatus(STATUS_ERROR);
                isPlayM3U8 = false;
                playNext();
            }
        }
    };

    public interface OnMusicPlayerInstListener {
        void onInstantiated(JL_MediaPlayer musicPlayer);
    }

    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service's binder supplies the instance; onServiceDisconnected does nothing, so
            // the instance stays set afterwards.
            instance = ((JL_MediaPlayerService.LocalBinder) service).getService();
            // The raw list is cast back to its listener type; every queued listener receives the
            // same instance before the list is cleared.
            for (final JL_MediaPlayer.OnMusicPlayerInstListener onMusicPlayerInstListener : (List<OnMusicPlayerInstListener>) getPendingListeners()) {
                onMusicPlayerInstListener.onInstantiated(getInstance());
            }
            getPendingListeners().clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * 绑定主动操作的事件，（上一首，下一首，暂停，播放）
     * @param context 上下文
     */
    public void setMediaButtonEvent(Context context) {
        // The session is built only once, with ActionBroadcastReceiver as its media-button
        // receiver; later calls, such as the one on focus loss, only make it active again.
        if (null == mediaSession) {
            ComponentName componentName = new ComponentName(context.getApplicationContext().getPackageName(), ActionBroadcastReceiver.class.getName());
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setClass(context.getApplicationContext(), ActionBroadcastReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 19088760, mediaButtonIntent, 1);
            mediaSession = new MediaSessionCompat(context.getApplicationContext(), "JL_Mdiaplayer", componentName, pendingIntent);
            // FLAG_HANDLES_MEDIA_BUTTONS | FLAG_HANDLES_TRANSPORT_CONTROLS
            mediaSession.setFlags(3);
            // updatePlaybackState reads mediaSession, so it can run only after this assignment;
            // every other caller depends on this method having run at least once, which the
            // constructor ensures.
            updatePlaybackState();
            mediaSession.setCallback(mediaSessionCallback);
        }
        mediaSession.setActive(true);
    }

    /**
     * 比较两首音乐是否一样
     */
    public static boolean equalsMusic(Music music0, Music music1) {
        // Two tracks match when their ids or URLs are equal and their titles are also equal.
        // Example: id 5 and id 7 with the same URL and the title "x" on both give true; the same
        // id with titles "x" and "y" gives false; a null track or a null title on the first gives
        // false.
        boolean ret = false;
        if (music0 == null || music1 == null) {
            return ret;
        }
        String s0 = music0.getTitle();
        String s1 = music0.getUrl();
        if (music0.getId() == music1.getId() || (s1 != null && s1.equals(music1.getUrl()))) {
            if (s0 != null && s0.equals(music1.getTitle())) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * The order matters: the player and the static audioManager must exist before the media
     * session reads playback state and before requestAudioFocus runs.
     */
    public JL_MediaPlayer(Context context) {
        Logcat.e(TAG, "loss focus");
        contentResolver = context.getContentResolver();
        localMusicLoader = new JL_LocalMusicLoader(contentResolver);
        localMusicLoader.registerMusicObserver(musicObserver);
        localMusicLoader.registerMusicObserver(new MusicObserver() {
            @Override
            public void onChange(List<Music> musicList) {

            }
        });
        this.context = context;
        playerCallbacks = new ArrayList<>();
        musicDbManager = new JL_MusicDbManager(context);
        initMediaPlayer();

        currentMusic = null;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        setMediaButtonEvent(context.getApplicationContext());


        // The receiver's callback is static, so the most recently constructed player is the one
        // receiving broadcast media-button events.
        ActionBroadcastReceiver.setCallback(mediaSessionCallback);
        if (!isBanAutoGainFocus) {
            needPauseOtherPlayer = true;
            requestAudioFocus();
        }
    }


    /**
     * 初始化播放器
     */
    public void initMediaPlayer() {


        // Does nothing when a player already exists; after releaseMediaPlayer the play paths call
        // it to build a fresh player with the stream type set before any data source.
        if (mediaPlayer == null) {
            Logcat.i(TAG, "-----initMediaPlayer----------");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
        }
    }

    /**
     * 获取当前播放资源列表
     *
     * @return 返回当前播放资源列表
     */
    public List<Music> getData() {
        return musicList;
    }

    /**
     * 设置当前正在播放的资源
     *
     * @param music 当前播放资源
     */
    public void setCurrentPlayMusic(Music music) {
        // An equal track (by equalsMusic) leaves the old object in place, so the stored reference
        // changes only for a different track.
        if (!equalsMusic(currentMusic, music)) {
            currentMusic = music;
        }
    }

    /**
     * 获取当前正在播放的资源索引
     *
     * @return 索引
     */
    public int getCurrentMusicIndex() {
        // Uses List.indexOf, so the result depends on Music.equals and is also -1 when the current
        // track is not in the list.
        if (currentMusic == null) {
            return -1;
        } else {
            return musicList.indexOf(currentMusic);
        }
    }

    /**
     * 设置播放资源列表
     *
     * @param musics 播放资源列表
     */
    public void setData(List<Music> musics) {
        // Stores the given list itself; the current track and the prepare state are left
        // unchanged.
        musicList = musics;
    }

    /**
     * 释放媒体相关资源
     */
    public void release() {
        // Removing all main-handler callbacks also drops queued listener notifications and any
        // pending prepare timeout before the listeners are cleared.
        if (mediaSession != null) {
            mediaSession.release();
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }

        if (musicDbManager != null && musicDbManager.getWritableDatabase().isOpen()) {
            musicDbManager.close();
        }
        if (contentResolver != null) {
            localMusicLoader.unregisterMusicObserver(musicObserver);
        }
        if (playerCallbacks != null) {
            playerCallbacks.clear();
        }
        if (localMusicLoader != null) {
            localMusicLoader.release();
        }

        releaseMediaPlayer();
        if (mediaPlayerListeners != null) {
            mediaPlayerListeners.clear();
        }
    }

    /**
     * 释放播放器资源
     */
    public void releaseMediaPlayer() {
        // The status is reset to NONE before the release, so the getters return 0 and pause
        // reports false until a new source is prepared.
        if (mediaPlayer != null) {
            setPrepareStatus(STATUS_NONE);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 获取当前资源的播放进度
     *
     * @return 当前播放进度
     */
    public synchronized int getCurrentPosition() {
        // Shares its monitor with getDuration; the position is returned only when prepared and not
        // past the duration. Example: duration 180000 and a reported position of 180050 give 0.
        int position;
        if (mediaPlayer == null) {
            return 0;
        }
        if (isPrepareDone() && getDuration() >= mediaPlayer.getCurrentPosition()) {
            position = mediaPlayer.getCurrentPosition();
        } else {
            position = 0;
        }
        return position;
    }

    /**
     * 跳到播放进度
     *
     * @param position 要播放到的进度
     */
    public void setCurrentPosition(int position) {
        // Ignored until preparation finishes; a completed seek later triggers onSeekComplete,
        // which dispatches state 3.
        if (mediaPlayer != null) {
            if (isPrepareDone()) {
                mediaPlayer.seekTo(position);
            }
        }
    }

    /**
     * 获取当前资源的时长
     *
     * @return 当前资源的时长
     */
    public synchronized int getDuration() {
        // Returns 0 until preparation finishes, so callers cannot tell an unprepared player from a
        // zero-length track.
        int duration;
        if (mediaPlayer == null) {
            return 0;
        }
        if (isPrepareDone()) {
            duration = mediaPlayer.getDuration();
        } else {
            duration = 0;
        }
        return duration;
    }

    /**
     * 获取资源的播放模式
     *
     * @return 枚举值 JL_PlayMode
     */
    public JL_PlayMode getCurrentPlayMode() {
        return playMode;
    }

    /**
     * 切换音乐播放模式
     *
     * @param playMode 播放模式 JL_PlayMode枚举值
     */
    public void setPlayMode(JL_PlayMode playMode) {
        // Listeners hear about the new mode asynchronously on the main thread.
        this.playMode = playMode;
        notifyPlayModeChanged(this.playMode);
    }

    /**
     * 获取当前播放的资源地址
     *
     * @return 当前资源地址
     */
    public String getCurrentMusicUrl() {
        return currentMusic == null ? "" : currentMusic.getUrl();
    }

    /**
     * 获得当前播放的歌名
     */
    public String getCurrentMusicName() {
        return currentMusic == null ? "" : currentMusic.getTitle();
    }

    /**
     * 获得当前播放的歌手名
     *
     * @return 当前播放的歌手名
     */
    public String getCurrentMusicArtist() {
        return currentMusic == null ? "" : currentMusic.getArtist();
    }

    /**
     * 根据ContentProvider获取手机本地的音乐列表
     *
     * @return 本地音乐列表
     */
    public List<Music> getPhoneMusicList() {
        // Each loaded track gets its selection mark from the current track's id and its favourite
        // flag from one database lookup per track.
        List<Music> musicList = localMusicLoader.loadAll();
        markSelectedMusic(musicList);
        for (Music music : musicList) {
            music.setCollect(musicDbManager.isCollected(music));
        }
        return musicList;
    }

    /**
     * 获取历史播放记录
     *
     * @param amount 获取的数量
     */
    public List<Music> findHistoryMusic(int amount) {
        return musicDbManager.findHistoryMusic(amount);
    }

    /**
     * 获取收藏的音乐列表
     *
     * @param amount 获取的数量
     */
    public List<Music> findCollectedMusic(int amount) {
        return musicDbManager.findCollectedMusic(amount);
    }

    /**
     * 音乐收藏，则添加到数据库
     *
     * @param music 需添加的音乐资源
     */
    public void insertCollectMusic(Music music) {
        // Unlike the notify helpers, these callbacks run synchronously on the calling thread.
        musicDbManager.insertCollectMusic(music);
        for (JL_MediaPlayerCallback callback : playerCallbacks) {
            callback.onCollectedChange();
        }
    }

    /**
     * 删除收藏信息
     *
     * @param music 需删除的歌曲
     */
    public void deleteCollectedMusic(Music music) {
        musicDbManager.deleteCollectedMusic(music);
        for (JL_MediaPlayerCallback callback : playerCallbacks) {
            callback.onCollectedChange();
        }
    }

    /**
     * 删除指定时间之前的播放历史
     *
     * @param date 时间 时间之前的数据就被删除
     */
    public void deleteHistoryMusicByTime(Date date) {
        // Listeners are told the history changed synchronously once the database call returns.
        musicDbManager.deleteHistoryMusicByTime(date);
        for (JL_MediaPlayerCallback callback : playerCallbacks) {
            callback.onHistoryChange();
        }
    }

    /**
     * 获取播放器单例对象
     *
     * @return 播放器
     */
    public static JL_MediaPlayer getInstance() {
        return instance;
    }

    /**
     * 获取音频管理对象
     * @return 音频管理对象
     */
    public static AudioManager getAudioManager() {
        return audioManager;
    }

    /**
     * 放弃音频焦点
     */
    public void abandonAudioFocus() {
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    public int getMediaPlayerFocusState() {
        return focusState;
    }

    public static List getPendingListeners() {
        return pendingListeners;
    }


    private static String getTag() {
        return TAG;
    }


    /**
     * 初始化播放器资源
     * @param context 上下文
     * @return 播放器对象
     */
    public static synchronized JL_MediaPlayer instantiate(Context context) {
        // Synchronized so two callers cannot construct two players; this path builds the player
        // directly, without the service.
        if (instance != null) {
            return instance;
        }
        instance = new JL_MediaPlayer(context);
        return instance;
    }

    /**
     * 通过服务初始化播放器资源，完成后回调监听
     * @param context 上下文
     * @param listener 初始化完成的监听
     * @return 0
     */
    public static synchronized int instantiate(Context context, OnMusicPlayerInstListener listener) {
        // When the player already exists the listener runs immediately; otherwise the service is
        // started and bound and the listener is queued until onServiceConnected. The return value
        // is 0 either way.
        if (instance != null) {
            listener.onInstantiated(instance);
            return 0;
        }
        Intent intent = new Intent(context, JL_MediaPlayerService.class);
        context.startService(intent);
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            Logcat.e(TAG, "onCreate: false  = bindService");
        }
        pendingListeners.add(listener);
        return 0;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * 播放资源
     *
     * @param index 索引
     * @return 是否播放
     */
    public boolean play(int index) {
        // Returns false when the list is null or the index is not below its size; otherwise
        // play(Music) does the work.
        if (musicList != null && musicList.size() > index) {
            if (musicList.size() < 1) {
                return false;
            }
            final Music music = musicList.get(index);
            return play(music);
        }
        return false;
    }

    /**
     * 播放资源
     *
     * @param musicUrl 资源地址
     * @return 是否播放
     */
    public boolean play(String musicUrl) {
        // Unlike play(Music), this path neither sets currentMusic nor records history, and it
        // posts no prepare timeout.
        Logcat.w(TAG, "play url  mPrepareDone >>> : " + mPrepareDone.get());
        if (musicUrl == null || musicUrl.length() == 0) {
            return false;
        }
        if (mediaPlayer == null) {
            initMediaPlayer();
        }

        try {
            setPrepareStatus(STATUS_NONE);
            mediaPlayer.reset();
            boolean canPlay = !(musicUrl.startsWith("http://") || musicUrl.startsWith("https://"));
            if (canPlay) {
                errorCount = 0;
                Logcat.e(TAG, "--->> music url: " + musicUrl);
                mediaPlayer.setDataSource(musicUrl);
                mediaPlayer.prepareAsync();
            } else {
                // A URL containing .m3u8 is handed to a parser thread in mode 0, so a failed fetch
                // retries by calling this method again with the same URL.
                isPlayM3U8 = musicUrl.contains(".m3u8");
                Logcat.i(TAG, "isPlayM3U8 : " + isPlayM3U8);
                if (!isPlayM3U8) {
                    errorCount = 0;
                    if (openProxy) {
                        MediaPlayerProxy2 proxy = createProxy();
                        Logcat.i(TAG, "--->>> music proxy url: " + musicUrl);
                        mediaPlayer.setDataSource(proxy.startProxyUrl(musicUrl));
                    } else {
                        mediaPlayer.setDataSource(musicUrl);
                    }
                    mediaPlayer.prepareAsync();
                } else {
                    // Interrupting and dropping the older parser makes its identity check fail, so
                    // it cannot start its own playlist after this one.
                    if (mM3U8Parser != null) {
                        mM3U8Parser.interrupt();
                        mM3U8Parser = null;
                    }
                    mM3U8Parser = new ParseM3U8(0, musicUrl);
                    mM3U8Parser.start();
                }
            }
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            Logcat.i(TAG, "--->> play exception: " + exception.getMessage());
        }
        return false;
    }

    /**
     * 播放
     *
     * @param music 音乐信息
     * @return 是否播放
     */
    public synchronized boolean play(Music music) {
        // Synchronized against the other play and prepare paths. It cancels a pending timeout and
        // any running playlist fetch, resets the player and records history before the source is
        // set, so history is written even when setting the source later fails.
        Logcat.w(TAG, "play >>>> music >>> : " + music);
        if (music == null) {
            return false;
        }
        if (music.getUrl() == null) {
            return false;
        }
        if (music.getUrl() == null || music.getUrl().length() == 0) {
            return false;
        }


        if (mediaPlayer == null) {
            initMediaPlayer();
        }
        String musicPath = music.getUrl();

        mainHandler.removeCallbacks(prepareTimeoutRunnable);
        stopPlaylistFetch();
        try {
            setPrepareStatus(STATUS_NONE);
            mediaPlayer.reset();
            recordHistory(music);

            // Tracks whose getLocal() is 0 are prepared without a timeout and without the proxy,
            // header or playlist handling.
            if (music.getLocal() == 0) {
                isPlayM3U8 = false;
                errorCount = 0;
                mediaPlayer.setDataSource(musicPath);
                currentMusic = music;
                mediaPlayer.prepareAsync();
            } else {
                isPlayM3U8 = musicPath.contains(".m3u8");
                if (!isPlayM3U8) {
                    errorCount = 0;
                    if (openProxy && music.getLocal() != 0) {
                        MediaPlayerProxy2 proxy = createProxy();
                        Logcat.i(TAG, "music proxy url: " + musicPath);
                        // Headers are accepted only by the setDataSource(Context, Uri, Map)
                        // overload, so an Authorization value forces that overload.
                        if (!TextUtils.isEmpty(music.getAuth())) {
                            Map<String, String> headers = new HashMap<>(1);
                            headers.put("Authorization", music.getAuth());
                            mediaPlayer.setDataSource(context, Uri.parse(proxy.startProxyUrl(musicPath)), headers);
                        } else {
                            mediaPlayer.setDataSource(proxy.startProxyUrl(musicPath));
                        }
                    } else {
                        // The Authorization value is masked as *** in the log rather than printed.
                        Logcat.e(TAG, "music.getAuth=" + (TextUtils.isEmpty(music.getAuth()) ? "" : "***") + "\tmusic url: " + musicPath);
                        if (!TextUtils.isEmpty(music.getAuth())) {
                            Map<String, String> headers = new HashMap<>(1);
                            headers.put("Authorization", music.getAuth());
                            mediaPlayer.setDataSource(context, Uri.parse(musicPath), headers);
                        } else {
                            mediaPlayer.setDataSource(musicPath);
                        }
                    }
                    currentMusic = music;
                    // 10秒后还没实现资源加载就跳转到下一首
                    mainHandler.postDelayed(prepareTimeoutRunnable, 10000);
                    mediaPlayer.prepareAsync();
                } else {
                    currentMusic = music;
                    // Mode 1 makes a failed fetch retry through play(), which replays
                    // currentMusic; stopPlaylistFetch has already dropped any earlier parser.
                    mM3U8Parser = new ParseM3U8(1, musicPath);
                    mM3U8Parser.start();
                }
            }

            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            Logcat.i("dev log", "play exception: " + exception.getMessage());
            // Because the status is still NONE, the immediate timeout run reports error 61129 and
            // moves on with playNext.
            mainHandler.post(prepareTimeoutRunnable);
        }
        return false;
    }

    /**
     * 播放或暂停
     *
     * @return 是否成功
     */
    public boolean playOrPause() {
        if (mediaPlayer == null) {
            initMediaPlayer();
        }
        // Reads the MediaPlayer directly, so an unprepared player counts as paused and gets
        // play().
        if (!mediaPlayer.isPlaying()) {
            return play();
        } else {
            return pause();
        }
    }

    /**
     * 播放音乐
     *
     * @return 是否播放
     */
    public boolean play() {
        // Three paths: with no current track it plays the list's first item; when prepared it
        // starts or only re-announces playback; when not prepared (for example after an error) it
        // reloads the current track from the start through play(Music).
        Logcat.i(TAG, "-play-");
        if (mediaPlayer == null) {
            initMediaPlayer();
        }

        if (currentMusic == null) {
            if (musicList == null || musicList.size() <= 0) {
                Logcat.w(TAG, "-mCurrentPlayMusic is null-");
                return false;
            } else {
                currentMusic = musicList.get(0);
                return play(currentMusic);
            }
        }

        if (isPrepareDone()) { // 当准备完成
            if (mediaPlayer.isPlaying()) { // 是否正在播放
                notifyPlaying();
                return true;
            } else {
                try {
                    mediaPlayer.start();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return false;
                }
                notifyPlaying();
                // Focus is requested after playback starts, which may also broadcast a pause to
                // other players.
                if (!isBanAutoGainFocus) {
                    requestAudioFocus();
                }
                return true;
            }
        } else { // 准备未完成
            Logcat.w(TAG, "-play- mCurrentPlayMusic : " + currentMusic);
            return play(currentMusic);
        }
    }

    /**
     * 暂停音乐
     *
     * @return 是否成功
     */
    public boolean pause() {
        // Returns false until preparation finishes; an already paused player still notifies so
        // listeners and the session resync.
        if (mediaPlayer == null || !isPrepareDone()) { // 准备未完成
            return false;
        }


        if (!mediaPlayer.isPlaying()) { // 当前没有正在播放
            notifyPaused();
            return true;
        } else {
            try {
                mediaPlayer.pause();
            } catch (Exception exception) {
                exception.printStackTrace();
                return false;
            }
            notifyPaused();
            return true;
        }
    }

    /**
     * 停止播放
     */
    public void stopPlayMusic() {
        // The MediaPlayer is only paused, so the source stays loaded; with currentMusic cleared,
        // the next play() starts from the list's first track.
        mainHandler.removeCallbacks(prepareTimeoutRunnable);
        pause();
        currentMusic = null;
        isPlayM3U8 = false;
        playlistIndex = 0;
        if (playlistFiles != null) {
            playlistFiles.clear();
        }
    }

    /**
     * 查看是否正在播放
     *
     * @return 是否正在播放
     */
    public boolean isPlaying() {
        if (mediaPlayer != null && isPrepareDone()) {
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * 播放下一首
     */
    public boolean playNext() {
        // An interceptor returning true fully handles the request, and this method then reports
        // success without changing tracks.
        if (null != nextOrPreIntercept && nextOrPreIntercept.onNextPlay(playMode)) {
            //打断了播放下一首的操作
            Logcat.i(TAG, "-playNext- The Operation is intercepted");
            return true;
        }

        boolean ret = false;
        switch (playMode) {
            // A manual skip moves on even in single-track loop mode. Example: with 5 tracks, index
            // 4 wraps to 0, an unknown current track starts at 0, and a null current track gives
            // index 0 from indexOfMusic and therefore plays index 1.
            case ONE_LOOP:
            case SEQUENCE:
            case ALL_LOOP:
                int currentIndex = 0;
                int index = indexOfMusic(currentMusic);
                if (-1 == index || musicList.size() - 1 <= index) {
                    currentIndex = 0;
                } else {
                    currentIndex = index + 1;
                }
                //循环播放到最后一首 则转到第一首播放
                ret = play(currentIndex);
                break;
            // Random mode may pick the current track again; any mode without a case here, such as
            // NONE, returns false.
            case ALL_RANDOM:
                float rand = (float) Math.random();
                if (musicList != null && musicList.size() > 0) {
                    int pos = (int) (rand * musicList.size());
                    ret = play(pos);
                }
                break;
        }
        return ret;
    }

    /**
     * 播放上一首
     */
    public boolean playPrev() {
        if (null != nextOrPreIntercept && nextOrPreIntercept.onPreviousPlay(playMode)) {
            //打断了播放上一首的操作
            Logcat.i(TAG, "-playPrev- The Operation is intercepted");
            return true;
        }
        boolean ret = false;
        switch (playMode) {
            case ONE_LOOP:
            case SEQUENCE:
            case ALL_LOOP:
                int currentIndex = 0;
                int prevMusicIndex = indexOfMusic(currentMusic);
                // Example with 5 tracks: index 0 wraps to 4 and index 3 goes to 2; an unknown
                // current track leaves index 0.
                if (-1 != prevMusicIndex) {
                    if (prevMusicIndex == 0) {
                        currentIndex = musicList.size() - 1;
                    } else {
                        currentIndex = prevMusicIndex - 1;
                    }
                }
                ret = play(currentIndex);
                break;
            case ALL_RANDOM:
                float rand = (float) Math.random();
                if (musicList != null && musicList.size() > 0) {
                    int pos = (int) (rand * musicList.size());
                    ret = play(pos);
                }
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * 获取播放记录条数
     *
     * @return 播放记录数
     */
    public int getHistoryCount() {
        return musicDbManager.getHistoryCount();
    }

    /**
     * 获取收藏数量
     *
     * @return 收藏记录条数
     */
    public int getCollectCount() {
        return musicDbManager.getCollectCount();
    }

    /**
     * 获取当前播放的音乐对象
     *
     * @return 播放音频资源
     */
    public Music getCurrentPlayMusic() {
        return currentMusic;
    }

    /**
     * 播放进度(封装的)
     *
     * @param percent 进度
     */
    @Deprecated
    public void setPlayPosition(int percent) {
        // Seeks to a percentage of the duration in integer math; example: duration 200000 and
        // percent 25 seek to 50000.
        if (mediaPlayer != null && isPrepareDone()) {
            mediaPlayer.seekTo(mediaPlayer.getDuration() * percent / 100);
        }
    }

    /**
     * 播放进度(封装的)
     *
     * @param percent 进度
     */
    public void setPlayProgress(int percent) {
        if (mediaPlayer != null && isPrepareDone()) {
            mediaPlayer.seekTo(mediaPlayer.getDuration() * percent / 100);
        }
    }

    /**
     * 获取播放进度
     * @return -1 : 播放异常 0 : 播放进度未知 [1 ~ 100] : 播放进度
     */
    public int getPlayingProgress() {
        // Returns -1 without a player, 0 before preparation or for a zero duration, which also
        // avoids dividing by zero. Example: position 45000 of 180000 gives 25.
        if (mediaPlayer == null) {
            return -1;
        }
        if (isPrepareDone()) {
            if (mediaPlayer.getDuration() == 0) {
                return 0;
            }
            int currentPosition = mediaPlayer.getCurrentPosition();
            return currentPosition * 100 / mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    /**
     * 注册,音乐播放监听接口
     *
     * @param callback 需注册的音乐播放监听接口
     * @return true : 注册成功 false : 注册失败或者已经注册当前Callback
     */
    public boolean registerMusicPlayerCallback(JL_MediaPlayerCallback callback) {
        // A newly added callback immediately gets the current track, mode and play state, all
        // posted, so it starts in sync; a duplicate returns false and gets nothing.
        if (playerCallbacks.contains(callback)) {
            return false;
        } else {
            playerCallbacks.add(callback);
            notifyMusicChanged(currentMusic);
            notifyPlayModeChanged(playMode);
            if (isPlaying()) {
                notifyPlaying();
            } else {
                notifyPaused();
            }
            return true;
        }
    }

    /**
     * 反注册音乐播放监听接口
     *
     * @param callback 需反注册的音乐播放监听接口
     * @return 是否反注册
     */
    public boolean unregisterMusicPlayerCallback(JL_MediaPlayerCallback callback) {
        Logcat.e(TAG, callback.toString());
        if (!playerCallbacks.contains(callback)) {
            return false;
        } else {
            playerCallbacks.remove(callback);
            return true;
        }
    }

    /**
     * 注册定制的播放器监听接口
     *
     * @param listener 播放器的回调接口
     */
    public void registerMediaPlayerListener(IMediaPlayerCallback listener) {
        // The set is created lazily; null listeners are ignored and duplicates are dropped through
        // the set.
        if (listener == null) {
            return;
        }
        if (null == mediaPlayerListeners) {
            mediaPlayerListeners = new HashSet<>();
        }
        mediaPlayerListeners.add(listener);
    }

    /**
     * 反注册定制的播放器监听接口
     *
     * @param listener 播放器的回调接口
     */
    public void unregisterMediaPlayerListener(IMediaPlayerCallback listener) {
        if (listener == null) {
            return;
        }
        if (null != mediaPlayerListeners) {
            mediaPlayerListeners.remove(listener);
        }
    }

    /**
     * 注册本地音乐监听接口
     *
     * @param callback 音乐观察者
     */
    public void registerMusicObserver(MusicObserver callback) {
        localMusicLoader.registerMusicObserver(callback);
    }

    /**
     * 反注册本地音乐监听接口
     *
     * @param callback 音乐观察者
     */
    public void unregisterMusicObserver(MusicObserver callback) {
        localMusicLoader.unregisterMusicObserver(callback);
    }

    /**
     * 设置下一首或者上一首操作回调监听
     *
     * @param interceptListener 拦截的回调监听接口
     */
    public void setNextOrPreOpIntercept(INextOrPreOpIntercept interceptListener) {
        this.nextOrPreIntercept = interceptListener;
    }

    public void cleanMusicLoadCache() {
        localMusicLoader.clean();
    }

    public void setNextPlayMode() {
        // Cycles ONE_LOOP, SEQUENCE, ALL_LOOP, ALL_RANDOM and back to ONE_LOOP; any other mode
        // falls back to ALL_LOOP.
        switch (playMode) {
            case ONE_LOOP:
                playMode = JL_PlayMode.SEQUENCE;
                break;
            case SEQUENCE:
                playMode = JL_PlayMode.ALL_LOOP;
                break;
            case ALL_LOOP:
                playMode = JL_PlayMode.ALL_RANDOM;
                break;
            case ALL_RANDOM:
                playMode = JL_PlayMode.ONE_LOOP;
                break;
            default:
                playMode = JL_PlayMode.ALL_LOOP;
                break;
        }
        notifyPlayModeChanged(playMode);
    }

    /**
     * Sends a pause key press and release as broadcasts 150 ms apart, blocking the calling thread
     * for that time, then marks pausedByOther so this player's own receiver can recognise the echo
     * during the next second.
     */
    public void pauseAllMusicPlayer() {
        Logcat.e(getTag(), "----pauseAllMusicPlayer------" + (null == context));
        if (null == context) {
            return;
        }
        Intent pauseIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        pauseIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        context.sendBroadcast(pauseIntent);
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        pauseIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE));
        context.sendBroadcast(pauseIntent);
        pausedByOther = true;
        mainHandler.postDelayed(resetPauseRunnable, 1000);
    }

    /**
     * Posted to the main thread; codes used here include 61129 for a prepare timeout, 61128 for a
     * playlist failure, and the MediaPlayer what value from onError.
     */
    private void notifyErrorMessage(final int errorCode, final String errorMessage) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_MediaPlayerCallback callback : playerCallbacks) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    private synchronized void clearPlayedStack() {
        playedStack.clear();
    }

    /**
     * 获取播放过的歌曲的最后一首
     *
     * @return 播放过的歌曲
     */
    private synchronized Music peekPlayedMusic() {
        // Returns the last element without removing it.
        if (playedStack.size() > 0) {
            return playedStack.get(playedStack.size() - 1);
        } else {
            return null;
        }
    }

    private boolean isPrepareDone() {
        // Only STATUS_DONE counts; both NONE and ERROR mean not prepared.
        return mPrepareDone.get() == 1;
    }

    /**
     * Matches by id and only ever sets the flag, never clearing it on other tracks.
     */
    private void markSelectedMusic(List<Music> musicList) {
        if (musicList == null) {
            return;
        }
        for (Music music : musicList) {
            if (currentMusic != null) {
                if (currentMusic.getId() == music.getId()) {
                    music.setSelected(true);
                }
            }
        }
    }

    /**
     * 获取当前资源的播放进度
     *
     * @return 当前播放进度
     */
    @Deprecated
    public int getPlayedTime() {
        // Returns 0 until preparation finishes; any exception from the player also leaves 0.
        if (!isPrepareDone()) {
            return 0;
        }
        int currentPosition = 0;
        try {
            if (mediaPlayer != null) {
                currentPosition = mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentPosition;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Custom listeners are told and focus is abandoned before the player check below, so those
        // two steps also happen for a completion from an older player.
        Logcat.i(TAG, "onCompletion -------------- >" + currentMusic);
        dispatchStateChange(2);
        audioManager.abandonAudioFocus(audioFocusListener);
        // 不是同一个MediaPlayer的回调不处理
        if (mediaPlayer == null || !mediaPlayer.equals(mp)) {
            return;
        }
        // For a playlist, each finished item prepares the next one and returns without reporting
        // completion; after the last item the flag is cleared and the track counts as finished.
        if (isPlayM3U8) {
            playlistIndex++; //表示列表的播放进度，到了哪个
            if (playlistIndex < playlistFiles.size()) {
                String filePath = ((PlaylistFile) (playlistFiles.get(playlistIndex))).getFilePath();
                prepareDataSource(filePath);
                return;
            } else {
                isPlayM3U8 = false;
            }
        }

        // MediaPlayer calls onCompletion after onError returns false; onError has already set
        // STATUS_ERROR, so completion is reported but the check below stops auto-advance.
        notifyMusicCompletion(currentMusic);
        Logcat.i(TAG, "after callbackOnCompletion -------------- >" + currentMusic);

        if (!isPrepareDone()) {
            Logcat.w(TAG, "mPrepareDone is false..... >");
            return;
        }
        if (null != JL_PlayMode.NONE && JL_PlayMode.NONE == playMode) {
            Logcat.w(TAG, " play mode is none..... >");
            return;
        }
        if (currentMusic != null) {
            // Tracks whose getLocal() is 2 do not auto-advance after completion.
            if (currentMusic.getLocal() != 2) {
                handlePlayCompletion();
            }
        }
    }

    /**
     * Chooses the follow-up track: ONE_LOOP replays, SEQUENCE stops at the last track, ALL_LOOP
     * wraps to the first, and ALL_RANDOM picks another index. Example with 4 tracks at index 3:
     * SEQUENCE notifies paused and returns, ALL_LOOP plays index 0.
     */
    private void handlePlayCompletion() {
        if ((musicList == null) || (musicList.size() < 1)) {
            Logcat.i("dev2", "mDataList is null or empty ");
            return;
        }
        boolean ret = false;
        switch (playMode) {
            case ONE_LOOP:
                ret = play(currentMusic);
                break;
            case SEQUENCE:
            case ALL_LOOP:
                int currentIndex = 0;
                int index = indexOfMusic(currentMusic);
                if (-1 == index) {
                    currentIndex = 0;
                } else {
                    if (musicList.size() - 1 <= index) {
                        if (JL_PlayMode.SEQUENCE == playMode) {
                            if (index == musicList.size() - 1) {
                                notifyPaused();
                            }
                            return;
                        } else {
                            currentIndex = 0;
                        }
                    } else {
                        currentIndex = index + 1;
                    }

                }
                //循环播放到最后一首 则转到第一首播放
                ret = play(currentIndex);
                break;
            case ALL_RANDOM:
                int currentPos;
                do {
                    double rand = Math.random();
                    // The modulo keeps the position below the size even if the product rounds up;
                    // the loop repeats until the pick differs from the current track, unless only
                    // one track exists.
                    currentPos = (int) (rand * musicList.size()) % musicList.size();
                } while (musicList.indexOf(currentMusic) == currentPos && musicList.size() != 1);
                ret = play(currentPos);
                break;
        }

        // A failed play retries this selection recursively, at most three times in total.
        if (!ret && retryCount < 3) {
            retryCount++;
            handlePlayCompletion();
        } else {
            if (ret) {
                retryCount = 0;
                Logcat.i(TAG, "handlerPlayCompletion success ");
            }
        }
    }

    /**
     * Reset only after a successful play, so failed attempts add up across completions.
     */
    private int retryCount = 0;

    private void stopPlaylistFetch() {
        // Clearing the field makes any running parser see itself as superseded; cancelling the
        // call unblocks its request.
        mM3U8Parser = null;
        if (currentCall != null) {
            currentCall.cancel();
        }
    }

    private void playFirstPlaylistItem() {
        // Restarts at the first playlist item; an empty or missing list starts nothing.
        playlistIndex = 0;
        if (playlistFiles != null && playlistFiles.size() > 0) {
            String item = ((PlaylistFile) playlistFiles.get(playlistIndex)).getFilePath();
            prepareDataSource(item);
        }
    }

    /**
     * Used for playlist items; it leaves currentMusic alone, so the playlist's own track stays the
     * current one, and it arms the same 10 s timeout as play(Music).
     */
    private synchronized void prepareDataSource(final String musicPath) {
        if (mediaPlayer == null) {
            initMediaPlayer();
        }
        try {
            setPrepareStatus(STATUS_NONE);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(musicPath);
            // 10秒后还没实现资源加载就跳转到下一首
            mainHandler.removeCallbacks(prepareTimeoutRunnable);
            mainHandler.postDelayed(prepareTimeoutRunnable, 10 * 1000);
            mediaPlayer.prepareAsync();
        } catch (Exception exception) {
            exception.printStackTrace();
            mainHandler.post(prepareTimeoutRunnable);
        }
    }

    // 解析远程M3u8的音乐文件
    private int fetchPlaylist(String uri) {
        // Returns 1 when items were found and the first one started, 0 for a null URI, a missing
        // body, no usable lines or a superseded fetch, and -1 for a non-2xx status or any exception. It runs
        // synchronously on the parser thread, bounded by the 5 s client timeouts.
        if (uri == null)
            return 0;
        // The shared vector is reused and emptied, so items from the previous playlist are gone
        // before this fetch completes.
        if (playlistFiles == null) {
            playlistFiles = new Vector();
        } else {
            playlistFiles.clear();
        }

        // The playlist is requested with POST and an empty body.
        Request request = new Request.Builder().url(uri)
                .post(Util.EMPTY_REQUEST)
                .build();
        Response response = null;
        try {
            currentCall = httpClient.newCall(request);
            response = currentCall.execute();
            ResponseBody responseBody = response.body();
            if (!(response.code() >= 200 && response.code() < 300)) {
                Logcat.w(TAG, "Http error == code :" + response.code() + ", message : " + response.message());
                response.close();
                return -1;
            } else if (responseBody == null) {
                response.close();
                Logcat.w(TAG, "responseBody is null.");
                return 0;
            }
            InputStream inputStream = responseBody.byteStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String songUrl;
            while ((songUrl = reader.readLine()) != null) {
                // Lines starting with # and blank lines are skipped, so only entry lines become
                // items.
                if (songUrl.startsWith("#")) {
                    continue;
                }
                if (songUrl.length() <= 0) {
                    continue;
                }
                // 相对路径按播放列表地址解析
                if (!(songUrl.startsWith("http://") || songUrl.startsWith("https://"))) {
                    HttpUrl httpUrl = request.url();
                    // resolve works relative to the playlist address: an entry seg1.mp3 under a
                    // playlist ending in /a/list.m3u8 becomes the same base ending in /a/seg1.mp3;
                    // an unresolvable entry becomes empty and is skipped.
                    HttpUrl newUrl = httpUrl.resolve(songUrl);
                    songUrl = newUrl != null ? (newUrl.toString()) : "";
                }

                if (songUrl.length() > 0) {
                    PlaylistFile playlistFile = new PlaylistFile(songUrl);
                    playlistFiles.add(playlistFile);
                }
            }
            responseBody.close();
            response.close();
        } catch (Exception exception) {
            exception.printStackTrace();
            Logcat.w(TAG, "Http error == code :" + exception.hashCode() + ", message" + exception.getMessage());
            if (response != null) {
                response.close();
            }
            return -1;
        }
        // Only the current parser may start playback; a superseded fetch returns 0 even when it
        // found items.
        if (playlistFiles.size() > 0 && mM3U8Parser == Thread.currentThread()) {
            playFirstPlaylistItem();
            return 1;
        } else {
            return 0;
        }
    }

    private void recordHistory(Music music) {
        // The database insert runs on the calling thread; only the listener notification is
        // posted.
        musicDbManager.insertHistoryMusic(music);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_MediaPlayerCallback callback : playerCallbacks) {
                    callback.onHistoryChange();
                }
            }
        });
    }

    /**
     * 通知播放完成，非主线程时切到主线程回调
     *
     * @param music 播放完成的音乐
     */
    private void notifyMusicCompletion(final Music music) {
        // Compares the thread name with main: on it, callbacks run inline; otherwise they are
        // posted. Each callback receives both the no-argument and the track form.
        if (Thread.currentThread().getName().equalsIgnoreCase("main")) {
            for (JL_MediaPlayerCallback callback : playerCallbacks) {
                callback.onMusicCompletion();
                callback.onMusicCompletion(music);
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (JL_MediaPlayerCallback callback : playerCallbacks) {
                        callback.onMusicCompletion();
                        callback.onMusicCompletion(music);
                    }
                }
            });
        }
    }

    /**
     * Matches by id, unlike getCurrentMusicIndex. A null track gives 0 and an unknown track gives
     * -1; callers treat 0 and -1 differently.
     */
    private int indexOfMusic(Music music) {
        if (music == null) {
            return 0;
        }
        for (int i = 0; i < musicList.size(); i++) {
            if (musicList.get(i).getId() == music.getId()) {
                return i;
            }
        }
        return -1;
    }

    private void notifyPlaying() {
        // The session state is updated inside the posted runnable, after the status change has
        // taken effect, so isPlaying is read then.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updatePlaybackState();
                for (JL_MediaPlayerCallback callback : playerCallbacks) {
                    callback.onMusicPlay();
                }
            }
        });
    }

    private void notifyMusicChanged(final Music music) {
        // The selected flag is set synchronously on the caller's thread; only the callbacks are
        // posted.
        if (music == null) {
            return;
        }
        music.setSelected(true);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_MediaPlayerCallback callback : playerCallbacks) {
                    callback.onMusicChanged(music);
                }
            }
        });
    }

    private void notifyPlayModeChanged(final JL_PlayMode mode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_MediaPlayerCallback callback : playerCallbacks) {
                    callback.onMusicPlayMode(mode);
                }
            }
        });
    }

    private void notifyPaused() {
        // Unlike notifyPlaying, the session state is updated right away on the calling thread.
        updatePlaybackState();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_MediaPlayerCallback callback : playerCallbacks) {
                    callback.onMusicPause();
                }
            }
        });
    }

    public void setPrepareStatus(int i) {
        // Public, so outside code can change whether the getters, pause and isPlaying treat the
        // player as prepared.
        mPrepareDone.set(i);
    }

    private MediaPlayerProxy2 createProxy() {
        // A new proxy is built for each proxied play; its errors are only logged.
        MediaPlayerProxy2.Builder builder = new MediaPlayerProxy2.Builder();

        MediaPlayerProxy2 proxy = builder.setOnProxyListener(new MediaPlayerProxy2.ProxyListener() {
            @Override
            public void onError(int ex, String message) {
                Logcat.e("@Proxy", "main: " + message);
            }
        }).build();
        return proxy;
    }

    public void setOpenProxy(boolean isOpen) {
        openProxy = isOpen;
        if (openProxy) {
            // The cache directory, named after the app label under external storage, is set only
            // when storage is mounted; otherwise the proxy stays enabled with no directory set
            // here.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                PackageManager packageManager = context.getApplicationContext().getPackageManager();
                String cacheName = context.getApplicationContext().getApplicationInfo().loadLabel(packageManager).toString();
                proxyCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator
                        + cacheName
                        + File.separator
                        + "MusicCache";
                MediaPlayerProxy2.cacheDirectory(new File(proxyCacheDir));
            }
        }
    }

    private void updatePlaybackState() {
        // Requires mediaSession, so it must not run before setMediaButtonEvent; the state is
        // playing or paused, chosen from isPlaying().
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
        // PLAY_FROM_MEDIA_ID | PLAY_PAUSE | SKIP_TO_NEXT | SKIP_TO_PREVIOUS | PLAY | PAUSE
        builder.setActions(1590L);

        // 3 : STATE_PLAYING  2 : STATE_PAUSED
        builder.setState(isPlaying() ? 3 : 2, 10, 10, SystemClock.elapsedRealtime());

        PlaybackStateCompat playbackState = builder.build();
        mediaSession.setPlaybackState(playbackState);
    }

    /**
     * 请求音频焦点
     *
     * @return 是否获取焦点
     */
    public boolean requestAudioFocus() {
        // Runs from the constructor, play() and onPrepared, so with needPauseOtherPlayer set each
        // granted request broadcasts a pause to other players, except on one device brand. A
        // denied request records AUDIOFOCUS_LOSS.
        int ret = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Logcat.i(TAG, "requestAudioFocus: " + ret + "\t" + Thread.currentThread().getName());
        boolean isGain = (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        if (isGain) {
            focusState = AudioManager.AUDIOFOCUS_GAIN;
            Logcat.i(TAG, "isNeedPauseOtherPlayer 1: " + needPauseOtherPlayer);
            if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
            if (needPauseOtherPlayer) {
                if (!Build.BRAND.equalsIgnoreCase("Nokia"))
                    pauseAllMusicPlayer();
            }
        } else {
            focusState = AudioManager.AUDIOFOCUS_LOSS;
        }
        return isGain;
    }

    /**
     * Fetches one playlist off the main thread; resumeOnRetry is 1 when started from play(Music)
     * and 0 from play(String), which decides how a failed fetch retries.
     */
    private class ParseM3U8 extends Thread {
        private String playlistUrl;
        private int resumeOnRetry;

        public ParseM3U8(int integer, String string) {
            resumeOnRetry = integer;
            playlistUrl = string;
        }

        @Override
        public void run() {
            // Cancels any earlier fetch before this one starts.
            if (currentCall != null) {
                currentCall.cancel();
                currentCall = null;
            }

            // 解析远程M3u8的音乐文件
            int status = fetchPlaylist(playlistUrl);
            // A parser replaced during its fetch exits without touching status or error counts.
            if (mM3U8Parser != this) {
                return;
            }
            int index;
            Logcat.i(getTag(), "parsePlaylistFile : " + status);

            // With an empty result, the next track is tried only while the current one is not the
            // last. Example with 3 tracks: at index 1, 2 > 1 so playNext runs; at index 2, error
            // 61128 is reported; an unknown track (index -1) also moves on.
            if (status == 0) { //解析结果为空
                setPrepareStatus(STATUS_ERROR);
                errorCount = 0;
                if (musicList != null && (index = musicList.size() - 1) > indexOfMusic(currentMusic)) {
                    if (!playNext())
                        notifyErrorMessage(61128, "播放资源列表失败");
                } else {
                    notifyErrorMessage(61128, "播放资源列表失败");
                }

            } else if (status == -1) { //解析结果失败
                setPrepareStatus(STATUS_ERROR);

                // The first failure retries the same source on this thread; the second consecutive
                // failure resets the count and gives up like the empty case.
                errorCount += 1;
                if (errorCount >= 2) {
                    errorCount = 0;
                    if (musicList != null && (index = musicList.size() - 1) > indexOfMusic(currentMusic)) {
                        if (!playNext())
                            notifyErrorMessage(61128, "播放资源列表失败");
                    } else {
                        notifyErrorMessage(61128, "播放资源列表失败");
                    }
                    return;
                }

                if (resumeOnRetry == 1) {
                    JL_MediaPlayer.this.play();
                } else {
                    JL_MediaPlayer.this.play(playlistUrl);
                }
            } else {// 成功
                errorCount = 0;
            }

            // Clears the field only if no newer parser has replaced this one.
            if (mM3U8Parser == this) {
                mM3U8Parser = null;
            }
        }
    }

    /**
     * The player field must be set before the thread starts. Whenever the player is prepared and a
     * played track is pending, it clears the stack, sets that source and prepares synchronously;
     * otherwise it sleeps 300 s. Exceptions post the prepare timeout and the loop goes on.
     */
    private class PlayThread extends Thread {
        public JL_MediaPlayer player;

        @Override
        public void run() {
            super.run();
            while (true) {
                try {
                    while (true) {
                        if (player.mediaPlayer == null) {
                            player.initMediaPlayer();
                        }
                        Music music = player.peekPlayedMusic();
                        Logcat.e(getTag(), "-------------PlayThread------------" + (music != null ? music.toString() : "null"));
                        Logcat.e(getTag(), "-------------PlayThread------------mPrepareDone:" + player.isPrepareDone());
                        if (music != null && player.isPrepareDone()) {
                            synchronized (player) {
                                player.clearPlayedStack();
                                player.setPrepareStatus(STATUS_NONE);
                                player.mediaPlayer.reset();
                                player.recordHistory(music);
                                if (player.openProxy && music.getLocal() != 0) {
                                    MediaPlayerProxy2 proxy = player.createProxy();
                                    Logcat.i(getTag(), "music proxy url: " + music.getUrl());
                                    player.mediaPlayer.setDataSource(proxy.startProxyUrl(music.getUrl()));
                                } else {
                                    Logcat.e(getTag(), "music url: " + music.getUrl());
                                    player.mediaPlayer.setDataSource(music.getUrl());
                                }
                                if (!player.isPlayM3U8) {
                                    player.currentMusic = music;
                                }
                            }
                            // The blocking prepare runs outside the synchronized block, so other
                            // player calls are not held while it waits.
                            player.mediaPlayer.prepare();
                            continue;
                        }
                        Thread.sleep(300000L);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logcat.i("dev log", "play exception: " + e.getMessage());
                    getMainHandler().post(player.prepareTimeoutRunnable);
                }
            }
        }
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion next. Custom listeners get what and
        // extra, while the callback list gets what as the code and extra as text.
        Logcat.e(TAG, "play error: what=" + what + "  extra=" + extra);
        dispatchError(what, extra);
        notifyErrorMessage(what, "" + extra);
        setPrepareStatus(STATUS_ERROR);
        isPlayM3U8 = false;
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Custom listeners hear about preparation before the player check, so a stale player's
        // prepare also reaches them.
        dispatchStateChange(1);
        //准备完成后得到执行
        mainHandler.removeCallbacks(prepareTimeoutRunnable);
        Logcat.i(TAG, "----------------onPrepared---------------- >");
        if (mediaPlayer == null || !mediaPlayer.equals(mp)) {
            // 不是同一个MediaPlayer的回调不处理
            return;
        }
        notifyMusicChanged(currentMusic);
        try {
            // The status becomes done before start, so isPlaying and the getters see a prepared
            // player when the posted notifications run.
            setPrepareStatus(STATUS_DONE);
            mediaPlayer.start();
            notifyPlaying();
            if (!isBanAutoGainFocus) {
                requestAudioFocus();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Reports the seek started by setCurrentPosition or the progress setters.
        dispatchStateChange(3);
    }


    // 1 : onPrepared  2 : onCompletion  3 : onSeekComplete
    private void dispatchStateChange(final int status) {
        // The listeners receive the mediaPlayer field as it is when the runnable runs, not the
        // argument of the original callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mediaPlayerListeners) {
                    HashSet<IMediaPlayerCallback> set = new HashSet<>(mediaPlayerListeners); // 复制一份回调，以防在遍历的时候被修改
                    for (IMediaPlayerCallback listener : set) {
                        switch (status) {
                            case 1:
                                listener.onPrepared(mediaPlayer);
                                break;
                            case 2:
                                listener.onCompletion(mediaPlayer);
                                break;
                            case 3:
                                listener.onSeekComplete(mediaPlayer);
                                break;
                        }
                    }
                }
            }
        });
    }

    private void dispatchError(final int what, final int extra) {

        // A copy of the listener set is iterated, so listeners may unregister during the callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mediaPlayerListeners) {
                    for (IMediaPlayerCallback listener : new HashSet<>(mediaPlayerListeners)) {
                        listener.onError(mediaPlayer, what, extra);
                    }
                }
            }
        });
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public String modeToString(JL_PlayMode mode) {
        // Returns the mode's label with a "mode is -->" prefix; NONE and any other mode give
        // "none".
        String ss;
        switch (mode) {
            case ONE_LOOP:
                ss = "单曲循环";
                break;
            case SEQUENCE:
                ss = "顺序播放";
                break;
            case ALL_LOOP:
                ss = "循环播放";
                break;
            case ALL_RANDOM:
                ss = "随机播放";
                break;
            default:
                ss = "none";
                break;
        }
        return "mode is -->" + ss;
    }
}
