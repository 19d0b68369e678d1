/*
 * Sets up process-wide services and a shared Bluetooth event handler that coordinates alarms,
 * playback and the AI engine. onCreate starts the local database, crash reporting, context
 * holders, toasts and logging (all tied to BuildConfig.DEBUG), publishes the instance, then starts
 * activity tracking, the Wi-Fi receiver and the ThemeManager plugins. init() is a separate step
 * that onCreate does not call: it binds the media player service and registers the callback with
 * BluetoothClient, so no device events arrive before it runs. The callback and the dialog field
 * share state, so whichever dialog is showing gets replaced when an alarm fires.
 */
package com.jieli.aimate;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;

import com.jieli.aimate.ai.AiManager;
import com.jieli.aimate.alarm.AlarmBean;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.bean.AlarmListInfo;
import com.jieli.aimate.music.detail.MusicDetailActivity;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.component.ActivityManager;
import com.jieli.component.Logcat;
import com.jieli.component.base.Jl_BaseActivity;
import com.jieli.component.network.WifiHelper;
import com.jieli.component.utils.ToastUtil;
import com.jieli.jlAI.util.Debug;
import com.jieli.jl_dialog.Jl_Dialog;
import com.jieli.jl_dialog.interfaces.OnViewClickListener;

import org.litepal.LitePal;

import android.support.multidex.MultiDex;
import unnamed.CrashReportPlugin;
import unnamed.CrashReporter;
import android.support.v4.app.DialogFragment;
import unnamed.StatisticsPlugin;
import unnamed.ThemeManager;

public class MainApplication extends Application {
    /**
     * Set in onCreate, so getApplication() returns null before the application has been created.
     */
    public static MainApplication instance;

    public static MainApplication getApplication() {
        return instance;
    }

    /**
     * Holds the dialog currently shown through this class; an incoming alarm dismisses it and then
     * overwrites it with the alarm dialog.
     */
    public Jl_Dialog dialog;

    public final BluetoothEventCallbackImpl bluetoothEventCallback = new BluetoothEventCallbackImpl() {
        // Records whether local playback was running when the alarm arrived, so onAlarmStop
        // resumes only what the alarm interrupted.
        public boolean wasPlayingBeforeAlarm = false;

        @Override
        public void onAlarmNotify(AlarmListInfo alarmListInfo) {
            //闹钟强制弹出dialog，处理其它弹窗与显示
            if (dialog != null && dialog.isShow()) {
                dialog.dismiss();
            }

            wasPlayingBeforeAlarm = false;
            // Only mode 0 counts. For example, mode 0 while playing sets the flag to true, but any
            // other mode or a paused player leaves it false; playback is paused in every case.
            if (PlayControlImpl.getInstance().getMode() == 0 && PlayControlImpl.getInstance().isPlay()) {
                wasPlayingBeforeAlarm = true;
            }
            PlayControlImpl.getInstance().onPause();
            if (BluetoothClient.getInstance().getDeviceInfo().isAiSdk()) {
                // Speech is stopped only when a handler exists; the alarm dialog is built either way.
                if (AiManager.getInstance().getSpeechAiHandler() != null) {
                    AiManager.getInstance().getSpeechAiHandler().stopAsr();
                    AiManager.getInstance().getSpeechAiHandler().stopTts();
                }
            }
            // Builds the dialog text with one alarm name per line, including a trailing newline
            // after the last name.
            StringBuilder sb = new StringBuilder();
            for (AlarmBean bean : alarmListInfo.getAlarmBeans()) {
                sb.append(bean.getName()).append("\n");
            }
            dialog = Jl_Dialog.builder().title(getString(R.string.alarm_running))
                    .cancel(true)
                    .right(getString(R.string.stop_alarm))
                    .content(sb.toString())
                    .rightClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View view, DialogFragment dialogController) {
                            // A status of 0 runs onAlarmStop on the enclosing callback, which
                            // closes the dialog and resumes playback. Any other status is passed
                            // to onErrCode(null), so both failure paths show the same toast.
                            BluetoothClient.getInstance().stopAlarm(new CommandCallback() {
                                @Override
                                public void onCommandResponse(CommandBase commandBase) {
                                    if (commandBase.getStatus() == 0) {
                                        onAlarmStop();
                                    } else {
                                        onErrCode(null);
                                    }
                                }

                                @Override
                                public void onErrCode(BaseError baseError) {
                                    ToastUtil.showToastShort(R.string.alarm_stop_failed);
                                }
                            });
                        }
                    }).build();
            // Showing the dialog needs a support FragmentManager. If the current activity is not a
            // Jl_BaseActivity, the dialog is built and stored but never shown.
            if (ActivityManager.getInstance().getCurrentActivity() instanceof Jl_BaseActivity) {
                dialog.show(((Jl_BaseActivity) ActivityManager.getInstance().getCurrentActivity()).getSupportFragmentManager(), "alarm_tag");
            }

        }

        @Override
        public void onAlarmStop() {
            super.onAlarmStop();
            if (dialog != null && dialog.isShow()) {
                dialog.dismiss();
            }

            // The flag is cleared before play(), so a second stop event does not restart playback.
            if (wasPlayingBeforeAlarm) {
                wasPlayingBeforeAlarm = false;
                PlayControlImpl.getInstance().play();
            }
            // This check is separate from the resume above. onStart runs for St SDK devices, or
            // when MusicDetailActivity is on top, whether or not anything was playing before the
            // alarm.
            if (BluetoothClient.getInstance().getDeviceInfo().isStSdk() || ActivityManager.getInstance().getTopActivity() instanceof MusicDetailActivity) {
                PlayControlImpl.getInstance().onStart();
            }
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // Status 0 releases the AI engine. Status 1 starts it only for AI SDK devices that
            // have no mandatory upgrade pending. Any other status does nothing beyond the
            // superclass handling.
            if (status == 0) {
                //服务释放通知
                AiManager.getInstance().release();
            } else if (status == 1) {
                Logcat.e("sen", " device info is null-->" + (BluetoothClient.getInstance().getDeviceInfo() == null));
                if (BluetoothClient.getInstance().getDeviceInfo() != null &&
                        BluetoothClient.getInstance().getDeviceInfo().isAiSdk() && !DeviceStatusManager.getInstance().isMandatoryUpgrade(device)) {
                    //服务就绪通知
                    AiManager.getInstance().init();
                }
            }
        }
    };

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex in attachBaseContext makes classes from secondary dex files loadable
        // before onCreate runs.
        MultiDex.install(base);
    }

    public void init() {
        JL_MediaPlayerServiceManager.getInstance().bindService();
        BluetoothClient.getInstance().registerEventListener(bluetoothEventCallback);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
        CrashReporter.init(getApplicationContext(), BuildConfig.BUGLY_ID, BuildConfig.DEBUG);
        ContextUtil.setContext(this);
        CommonUtil.setMainContext(this);
        ToastUtil.init(this);
        Logcat.setIsLog(BuildConfig.DEBUG);
        Debug.setIsLog(BuildConfig.DEBUG);
        instance = this;
        ActivityManager.init(this);
        WifiHelper.getInstance(this).registerBroadCastReceiver(this);
        initSdk();
    }

    /**
     * Both plugins are registered before themeManager.init is called with the build flavor.
     */
    public final void initSdk() {
        ThemeManager themeManager = ThemeManager.getInstance(this);
        themeManager.register(new CrashReportPlugin());
        themeManager.register(new StatisticsPlugin());
        themeManager.setDebug(BuildConfig.DEBUG);
        themeManager.init(BuildConfig.FLAVOR, 1);
    }

}
