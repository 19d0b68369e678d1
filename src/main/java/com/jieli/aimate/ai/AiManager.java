/*
 * Singleton that connects Bluetooth device events to one speech AI handler and drives speech
 * sessions from both the phone and the device. init registers eventCallback and, 100 ms later on
 * the main thread, builds the handler from the device's type and license. A connection with status
 * 1 rebuilds it, and status 0 releases it. Device start, stop and cancel commands are acknowledged
 * with status 0 and mapped onto the handler. Voice data is forwarded to the handler. The tryTo
 * methods send speech commands the other way with a 2000 ms timeout. release undoes init and
 * clears the singleton.
 */
package com.jieli.aimate.ai;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.jieli.JLTuringAi.SpeechAiFactory;
import com.jieli.JLTuringAi.SpeechAiManager;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.DeviceInfo;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.tipdialog.RadioAnimView;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.aimate.utils.ParamSettings;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.StartSpeechCmd;
import com.jieli.bluetooth.bean.command.StopSpeechCmd;
import com.jieli.bluetooth.bean.parameter.StartSpeechParam;
import com.jieli.bluetooth.bean.parameter.StopSpeechParam;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.component.Logcat;
import com.jieli.component.utils.HandlerManager;
import com.jieli.jlAI.impl.baidu.asr.BaiduAsrActionImpl;
import com.jieli.jlAI.impl.baidu.asr.BaiduAsrConfig;
import com.jieli.jlAI.impl.baidu.tts.BaiduTtsActionImpl;
import com.jieli.jlAI.impl.ifly.IFlyConfig;
import com.jieli.jlAI.impl.ifly.IflyAsrActionImpl;
import com.jieli.jlAI.impl.ifly.IflyTtsActionImpl;
import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.asr.AsrAction;
import com.jieli.jlAI.util.Debug;

public class AiManager{
    public final String logTag = "AiRcspManager";
    /**
     * Message what value posted to the main handler once initRunnable has run, whether or not a
     * handler was built.
     */
    public static final int AI_SDK_INIT_FINISH = 0x10;
    
    /**
     * Recognizer created by the last initBaiduSpeechAi or initDeepbrainSpeechAi call;
     * applyAsrParams rewrites its config and does nothing while it is null.
     */
    public AsrAction asrAction ;
    
    /**
     * statusQueryRunnable acts only while this is true and clears it first, so one
     * setSpeakByPhone(true) yields at most one status query.
     */
    public boolean speakByPhone = false;
    /**
     * Last way taken from a StartSpeechParam; applyAsrParams skips work when the new way equals
     * it, and tryToStopSpeech does nothing while it is below 1. init resets it to 1.
     */
    public byte speechWay = 1;

    /**
     * Double-checked locking relies on sharedInstance being volatile so no thread sees a
     * half-built instance; after release clears it, the next call builds a fresh manager that
     * needs init again.
     */
    public static AiManager getInstance() {
        if (sharedInstance == null){
            synchronized (AiManager.class){
                if (sharedInstance == null){
                    sharedInstance = new AiManager();
                }
            }
        }
        return sharedInstance;

    }

    public BaseSpeechAiHandler getSpeechAiHandler() {
        return speechAiHandler;
    }
    
    /**
     * The current handler is always released first, so at most one is live. Type 0 builds the
     * TuringSpeechAiHandler with the license as device ID, and type 1 builds the
     * DeepbrainSpeechAiHandler with it as appkey. Any other type leaves speechAiHandler null.
     */
    public void initSpeechAiManager(int type, String license){
        releaseSpeechAi();
        switch (type){
            case 0:
                initBaiduSpeechAi(license);
                break;
            case 1://义语
                initDeepbrainSpeechAi(license);
                break;
        }
    }
    
    public static volatile AiManager sharedInstance;
    public BaseSpeechAiHandler speechAiHandler;

    public AiManager() {
        Debug.e(logTag, "-----------------init AiManager-----------");
    }

    public final Runnable initRunnable = new Runnable() {

        @Override
        public void run() {
            // Device type and license are read when this runs, 100 ms after init, so getDeviceInfo
            // must return non-null by then.
            initSpeechAiManager(BluetoothClient.getInstance().getDeviceInfo().getType(), BluetoothClient.getInstance().getDeviceInfo().getLicense());
            HandlerManager.getInstance().getMainHandler().sendMessage(HandlerManager.getInstance().getMainHandler().obtainMessage(AI_SDK_INIT_FINISH));
        }
    };

    public final boolean isAiDisabled = false;

    public final Runnable emptyRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    public final BluetoothEventCallbackImpl eventCallback = new BluetoothEventCallbackImpl() {

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            DeviceInfo deviceInfo = BluetoothClient.getInstance().getDeviceInfo();
            // Status 1 rebuilds the handler only when device info exists, status 0 releases it,
            // and any other status changes nothing.
            if (status == 1) {
                Log.e("AiRcspManager", "---------onConnection -------------status=" + status + "\tname=" + device.getName());
                if (deviceInfo != null) {

                    // With app parameters enabled, ParamSettings' NLP platform picks the handler
                    // and an empty license is passed. Otherwise the connected device's type and
                    // license decide.
                    if (ParamSettings.getInstance().isEnableAppParam()) {
                        int nlpPlatform = ParamSettings.getInstance().getNlpPlatform();
                        AiManager.getInstance().initSpeechAiManager(nlpPlatform, "");
                    } else {
                        AiManager.getInstance().initSpeechAiManager(BluetoothClient.getInstance().getDeviceInfo().getType(), BluetoothClient.getInstance().getDeviceInfo().getLicense());
                    }
                }
            } else if (status == 0) {
                releaseSpeechAi();
            }
        }


        @Override
        public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
            super.onDeviceCommand(device, command);
            if (command == null) return;
            Debug.e(logTag, command.getName());
            // Id 5 is handled as a StopSpeechCmd and id 4 as a StartSpeechCmd; other ids are
            // ignored. Stop reason 0 goes to handleDeviceStopAsr and any other reason to
            // handleDeviceCancelAsr, matching the reasons 0 and 1 that tryToStopSpeech and
            // tryToCancelSpeech send.
            switch (command.getId()) {
                case 5:
                    if (((StopSpeechCmd) command).getParam().getReason() == 0) {
                        handleDeviceStopAsr(command);
                    } else {
                        handleDeviceCancelAsr(command);
                    }
                    break;
                case 4:
                    handleDeviceStartAsr(command);
                    break;
            }

        }

        @Override
        public void onDeviceVoiceData(BluetoothDevice device, byte[] data) {
            super.onDeviceVoiceData(device, data);
            // The same buffer goes first to processVoiceData with its full length, then to the
            // speech handler, which must exist by the time audio arrives.
            processVoiceData(data, data.length);
            speechAiHandler.writeData(data);
        }

    };


    public final void processVoiceData(byte[] data, int length) {
        if (isAiDisabled) return;
    }



    public void init() {
        BluetoothClient.getInstance().registerEventListener(eventCallback);
        // Removing before posting means repeated init calls leave only one pending initRunnable.
        HandlerManager.getInstance().getMainHandler().removeCallbacks(initRunnable);
        HandlerManager.getInstance().getMainHandler().postDelayed(initRunnable, 100L);
        speechWay = 1;
    }


    public void release() {
        // Pending runnables are dropped so none runs after release. Clearing sharedInstance means
        // a later getInstance returns a new manager with no listener registered until init is
        // called.
        HandlerManager.getInstance().getMainHandler().removeCallbacks(emptyRunnable);
        HandlerManager.getInstance().getMainHandler().removeCallbacks(initRunnable);
        HandlerManager.getInstance().getMainHandler().removeCallbacks(statusQueryRunnable);
        BluetoothClient.getInstance().unregisterEventListener(eventCallback);
        if (speechAiHandler != null) {
            speechAiHandler.release();
            speechAiHandler = null;
        }
        sharedInstance = null;
    }


    public boolean isSpeakByPhone() {
        return speakByPhone;
    }

    public void setSpeakByPhone(boolean speakByPhone) {
        this.speakByPhone = speakByPhone;
    }


    /**
     * Only asks the device to start; the reply is discarded through the null callback, and nothing
     * is sent without a connected device. Recognition is started in handleDeviceStartAsr when a
     * StartSpeechCmd arrives from the device, not here.
     */
    public void tryToStartSpeech() {
        if (BluetoothClient.getInstance().getConnectedDevice() != null) {
            StartSpeechParam param = new StartSpeechParam();
            param.setFreq((byte) 15);
            param.setType((byte) 1);
            StartSpeechCmd startSpeechCmd = new StartSpeechCmd(param);
            BluetoothClient.getInstance().sendCommandAsync(startSpeechCmd, 2000, null);
        }
    }

    public void tryToStopSpeech(final CommandCallback listener) {
        // With speechWay below 1, for example 0 after a StartSpeechParam whose way was 0, this
        // returns at once. The view stays, recognition continues and listener is never called.
        if (speechWay < 1){
            return;
        }
        Debug.e(logTag, "---------tryToStopSpeech--------- ");
        // The view and recognizer are stopped before the device is told, even when no device is
        // connected.
        RadioAnimView.getInstance().dismissView();
        if (speechAiHandler != null){
            speechAiHandler.stopAsr();
        }
        if (BluetoothClient.getInstance().getConnectedDevice() != null) {
            StopSpeechParam param = new StopSpeechParam();
            param.setReason((byte) 0);
            StopSpeechCmd stopSpeechCmd = new StopSpeechCmd(param);
            // Errors and responses are both passed on to listener when it is given; logSaveStop
            // runs only on a response.
            BluetoothClient.getInstance().sendCommandAsync(stopSpeechCmd, 2000, new CommandCallback() {
                @Override
                public void onErrCode(BaseError baseError) {
                    Debug.e(logTag, "-tryToStopSpeech- error : " + baseError.toString());
                    if (listener != null) {
                        listener.onErrCode(baseError);
                    }
                }

                @Override
                public void onCommandResponse(CommandBase command) {
                    StopSpeechCmd stopSpeechCmd1 = (StopSpeechCmd) command;
                    if (stopSpeechCmd1 != null) {
                        Debug.e(logTag, "---------tryToStopSpeech----- status : " + stopSpeechCmd1.getStatus());
                    }
                    if (listener != null) {
                        listener.onCommandResponse(command);
                    }
                    logSaveStop();
                }

            });
        } else {
            Debug.e(logTag, "-tryToStopSpeech- please connect device.");
        }

    }

    /**
     * Mirrors tryToStopSpeech with reason 1 and cancelAsr instead of stopAsr, but has no speechWay
     * check, and its outcome is only logged.
     */
    public void tryToCancelSpeech() {
        RadioAnimView.getInstance().dismissView();
        speechAiHandler.cancelAsr();
        if (BluetoothClient.getInstance().getConnectedDevice() != null) {
            StopSpeechParam param = new StopSpeechParam();
            param.setReason((byte) 1);
            StopSpeechCmd stopSpeechCmd = new StopSpeechCmd(param);
            BluetoothClient.getInstance().sendCommandAsync(stopSpeechCmd, 2000, new CommandCallback() {
                @Override
                public void onErrCode(BaseError baseError) {
                    Debug.e(logTag, "-tryToCancelSpeech- error : " + baseError.toString());
                }

                @Override
                public void onCommandResponse(CommandBase command) {
                    StopSpeechCmd stopSpeechCmd = (StopSpeechCmd) command;
                    if (stopSpeechCmd != null) {
                        // Status 0 is logged as success, any other status as failure together with
                        // its value.
                        if (command.getStatus() == 0) {
                            Debug.e(logTag, "---------tryToCancelSpeech- success : ");
                        } else {
                            Debug.e(logTag, "---------tryToCancelSpeech- failed : " + command.getStatus());
                        }
                    }
                }

            });
        } else {
            Debug.e(logTag, "-tryToCancelSpeech- please connect device.");
        }
    }

    public void tryToPushStartTtsPlay() {
        BluetoothClient.getInstance().startTtsPlay();
    }

    /***************** BT data ******************/

    public final void logSaveStart(){
         Log.e("save","startSaveOutfalse");
    }

    public final void logSaveStop(){
        Log.e("save","stopSaveOutfalse");
    }

    /**
     * Steps run in this order: cancel any running recognition, pause handler audio and all music
     * players, show the recording view, acknowledge with status 0, apply the command's way, then
     * start stream recognition. applyAsrParams runs before startAsr, so a changed config is
     * already set when recognition begins.
     */
    public final void handleDeviceStartAsr(final CommandBase command) {
        Logcat.e(logTag, "------------handlerDeviceStartAsr---------" + command.toString());
        speechAiHandler.cancelAsr();
        speechAiHandler.pauseAudioPlay();
        JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().pauseAllMusicPlayer();
        RadioAnimView.getInstance().showView();
        command.setStatus(0);
        BluetoothClient.getInstance().tryToResponse(command);
        applyAsrParams(((StartSpeechCmd) command).getParam());
        speechAiHandler.startAsr("stream");
        logSaveStart();
    }

    /**
     * Example: with speechWay 1 and param way 2, speechWay becomes 2 and isKey is false. A
     * BaiduAsrConfig then gets endpoint timeout 0 and vad "touch", and an IFlyConfig gets
     * vad_enable "false". Way 1 sets 600, "dnn" and "true" instead. Another command with way 2
     * returns at once. While asrAction is null, speechWay is not updated either.
     */
    public final void applyAsrParams(StartSpeechParam param) {
        if (speechWay == param.getWay() || asrAction == null) return;
        speechWay = param.getWay();
        boolean isKey = param.getWay() == 1;
        Config params = asrAction.getParams();
        if (params instanceof BaiduAsrConfig) {
            params.setParam("vad.endpoint-timeout", isKey ? 600 : 0);
            params.setParam("vad", isKey ? "dnn" : "touch");
        } else if (params instanceof IFlyConfig) {
            params.setParam("vad_enable", isKey ? "true" : "false");
        }
        // Other config types are written back unchanged.
        asrAction.setParams(params);
    }

    /**
     * Acknowledges with status 0 before stopping; unlike handleDeviceCancelAsr, this calls stopAsr
     * rather than cancelAsr.
     */
    public final void handleDeviceStopAsr(CommandBase command) {
        Debug.i(logTag, "------------handlerDeviceStopAsr---------");
        RadioAnimView.getInstance().dismissView();
        command.setStatus(0);
        BluetoothClient.getInstance().tryToResponse(command);
        speechAiHandler.stopAsr();
        logSaveStop();
    }

    public final void handleDeviceCancelAsr(CommandBase command) {
        Debug.i(logTag, "------------handlerDeviceCancelAsr---------");
        RadioAnimView.getInstance().dismissView();
        command.setStatus(0);
        BluetoothClient.getInstance().tryToResponse(command);
        speechAiHandler.cancelAsr();
        logSaveStop();
    }


    /**
     * Does nothing without a handler; otherwise releases it and sets the field to null, so a
     * second call is a no-op.
     */
    public final void releaseSpeechAi() {
        if (speechAiHandler != null) {
            speechAiHandler.release();
            speechAiHandler = null;
        }
    }

    /**
     * ParamSettingActivity's ASR/TTS platform (0 Baidu, any other iFly) counts only while app
     * parameters are enabled, like its NLP platform. The iFly actions take their default config
     * once their engine is created.
     */
    public final boolean isIflyPicked() {
        // Example: enabled with platform 2 gives true, while disabled with platform 2 gives false.
        return ParamSettings.getInstance().isEnableAppParam() && 0 != ParamSettings.getInstance().getAsrAnaTtsPlatform();
    }

    public final void initBaiduSpeechAi(String DeviceID) {
        boolean ifly = isIflyPicked();
        asrAction = ifly ? new IflyAsrActionImpl() : new BaiduAsrActionImpl();

        // The default BaiduAsrConfig is built either way but applied only to the Baidu recognizer.
        BaiduAsrConfig defaultConfig = BaiduAsrConfig.createDefaultConfig();
        if (!ifly) asrAction.setParams(defaultConfig);
        SpeechAiFactory speechAiFactory = new SpeechAiFactory(ContextUtil.getContext(),asrAction,DeviceID );
        SpeechAiManager manager = new SpeechAiManager(ContextUtil.getContext(),speechAiFactory, DeviceID);
        // The handler is registered as its own listener, so it receives the manager's callbacks.
        speechAiHandler = new TuringSpeechAiHandler(manager, "小灵");
        speechAiHandler.registerSpeechAiListener(speechAiHandler);            // register listener
    }

    /**
     * The appkey is passed as both of the first two key arguments. ASR and TTS both use the Baidu
     * or both the iFly implementations.
     */
    public final void initDeepbrainSpeechAi(String appkey) {//义语
        boolean ifly = isIflyPicked();
        asrAction = ifly ? new IflyAsrActionImpl() : new BaiduAsrActionImpl();
        // The same single flag picks both the recognizer here and the TTS action passed to the
        // factory below.
        BaiduAsrConfig defaultConfig = BaiduAsrConfig.createDefaultConfig();
        if (!ifly) asrAction.setParams(defaultConfig);
        com.jieli.ai.deepbrain.SpeechAiFactory speechAiFactory =new  com.jieli.ai.deepbrain.SpeechAiFactory(ContextUtil.getContext(),asrAction,ifly ? new IflyTtsActionImpl() : new BaiduTtsActionImpl());
        com.jieli.ai.deepbrain.SpeechAiManager manager = new  com.jieli.ai.deepbrain.SpeechAiManager(ContextUtil.getContext(),appkey,appkey,speechAiFactory);
        speechAiHandler = new DeepbrainSpeechAiHandler(manager,"义语");
        speechAiHandler.registerSpeechAiListener(speechAiHandler);    // register listener

    }

    /**
     * Runs 1 s after a successful restorePlay or restorPause. It clears speakByPhone, then asks
     * the device for music status in mode 1 or AUX status in mode 3; other modes query nothing.
     */
    public final Runnable statusQueryRunnable = new Runnable() {
        @Override
        public void run() {
            if (speakByPhone) {
                speakByPhone = false;
                if (PlayControlImpl.getInstance().getMode() == 1) {
                    BluetoothClient.getInstance().getDeviceMucicStatusInfo(null);
                } else if (PlayControlImpl.getInstance().getMode() == 3) {
                    BluetoothClient.getInstance().getAuxStatusInfo(null);
                }
            }
        }
    };

    public void restorePlay() {
        BluetoothClient.getInstance().restorePlay(new CommandCallback() {
            @Override
            public void onErrCode(BaseError baseError) {

            }

            @Override
            public void onCommandResponse(CommandBase command) {
                // A nonzero status or any error skips the follow-up query. The runnable is not
                // removed before posting, so two quick successes queue two runs, and the second
                // finds speakByPhone already false.
                if (command.getStatus() != 0) {
                    return;
                }
                HandlerManager.getInstance().getMainHandler().postDelayed(statusQueryRunnable, 1000L);
            }
        });
    }

    public void restorPause() {
        BluetoothClient.getInstance().restorPause(new CommandCallback() {
            @Override
            public void onErrCode(BaseError baseError) {

            }

            @Override
            public void onCommandResponse(CommandBase command) {
                // Same rule as restorePlay: only status 0 schedules the delayed status query.
                if (command.getStatus() != 0) {
                    return;
                }
                HandlerManager.getInstance().getMainHandler().postDelayed(statusQueryRunnable, 1000L);
            }
        });

    }

    public void restore() {
        // The null callback means any result or error is dropped; the same holds for
        // restorePlayPrev and restorePlayNext.
        BluetoothClient.getInstance().restore(null);
    }

    public void restorePlayPrev() {
        BluetoothClient.getInstance().restorePlayPrev(null);
    }

    public void restorePlayNext() {
        BluetoothClient.getInstance().restorePlayNext(null);
    }


    public void restorMode() {
        // Both callbacks are empty, so the device's answer and any error are discarded.
        BluetoothClient.getInstance().restorMode(new CommandCallback() {

            @Override
            public void onErrCode(BaseError baseError) {
            }

            @Override
            public void onCommandResponse(CommandBase command) {
            }
        });


    }
}
