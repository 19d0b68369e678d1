/*
 * Connects a speech recognizer and synthesizer, both obtained from a SpeechAiFactory, to a remote
 * language-understanding HTTP service, and passes their events to registered listeners through a
 * CallBacker. Recognized text reaches the asrCallback. That callback either answers a navigation
 * phrase locally or posts requestNlp to the main handler. requestNlp builds a signed
 * ServiceRequest, posts it, turns the parsed ServiceResponse into a DomainResult, and lets the
 * factory's handler produce the SpeechAiResult that deliverResult publishes. startAsr, the
 * callbacks and the cancel paths share timeoutRunnable, currentCall and timeout, and the timer
 * only runs when timeout is at least 1. The constructor wires the callbacks, initializes both
 * engines, loads the default config and binds the push manager, so all of that is in place before
 * any other call.
 */
package com.jieli.ai.deepbrain;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jieli.ai.deepbrain.internal.CallBacker;
import com.jieli.ai.deepbrain.internal.HttpNetworkModule;
import com.jieli.ai.deepbrain.internal.json.meta.ApiAccount;
import com.jieli.ai.deepbrain.internal.json.meta.SecurityToken;
import com.jieli.ai.deepbrain.internal.json.meta.request.NlpData;
import com.jieli.ai.deepbrain.internal.json.meta.request.RequestHead;
import com.jieli.ai.deepbrain.internal.json.meta.request.RequestLocation;
import com.jieli.ai.deepbrain.internal.json.meta.request.ServiceRequest;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.ai.deepbrain.internal.json.meta.response.ServiceResponse;
import com.jieli.ai.deepbrain.mpush.jieli.MPushCallback;
import com.jieli.ai.deepbrain.mpush.jieli.MPushManager;
import com.jieli.ai.deepbrain.mpush.jieli.MPushReceiver;
import com.jieli.ai.deepbrain.utils.SecretUtil;
import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.AsrResult;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.NavigationBean;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.IEnableConfigFunc;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.interfaces.ISpeechAiFunc;
import com.jieli.jlAI.interfaces.ParamConfigAction;
import com.jieli.jlAI.interfaces.SpeechAiListener;
import com.jieli.jlAI.interfaces.asr.AsrCallback;
import com.jieli.jlAI.interfaces.tts.TtsCallback;
import com.jieli.jlAI.util.CodeUtil;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;
import com.jieli.jlAI.util.JL_AiHandlerManager;
import com.jieli.jlAI.util.NetWorkSmoothCheckUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;

import okhttp3.Call;

/**
 * Implements the recognition/synthesis contract, the parameter-config contract and the navigation
 * switch. All three delegate to the factory's engines, the config field and naviEnable.
 */
public class SpeechAiManager implements ISpeechAiFunc, ParamConfigAction, IEnableConfigFunc {
    public String tag;
    /**
     * Static, so every instance shares it. When it is left empty, getRobotName supplies a default
     * word for error messages.
     */
    public static String robotName = "";
    public Gson gson;
    /**
     * Starts false, so the local navigation shortcut in the recognition callback stays off until
     * setNaviEnable(true) is called.
     */
    public boolean naviEnable;
    public CallBacker callBacker;
    public Config config;
    /**
     * Holds only the most recent requestNlp call; each new request overwrites it. pullUpSkill
     * never stores its call here, so the cancel paths cannot reach that request.
     */
    public Call currentCall;
    public SpeechAiFactory speechAiFactory;
    public String deviceId;
    public String userId;
    public String sn;
    public HttpNetworkModule httpNetworkModule;
    public MPushManager mPushManager;
    /**
     * Reset by startAsr. Only used to log elapsed recognition time and the combined
     * recognition-plus-NLP time.
     */
    public long asrStartTime;
    public AsrCallback asrCallback;
    public TtsCallback ttsCallback;
    /**
     * Milliseconds, passed straight to postDelayed. The default of 0 turns off both startTimeout
     * and cancelPendingRequest.
     */
    public int timeout;
    public Runnable timeoutRunnable;

    /**
     * Delegates to the four-argument constructor with a default factory built from the same
     * context.
     */
    public SpeechAiManager(final Context context, final String deviceId, final String userId) {
        this(context, deviceId, userId, new SpeechAiFactory(context));
    }

    /**
     * Order matters here: both callbacks are built before they are handed to the factory's
     * actions, and the engines are initialized only after their callbacks are set. The default
     * config is applied before setDeviceIdAndUserId creates and binds the push manager.
     */
    public SpeechAiManager(final Context context, final String deviceId, final String userId, final SpeechAiFactory speechAiFactory) {
        this.tag = SpeechAiManager.class.getSimpleName();
        this.callBacker = new CallBacker();
        this.asrStartTime = new Date().getTime();
        this.asrCallback = new AsrCallback() {
            @Override
            public void onBeginOfAsr() {
                Log.e(SpeechAiManager.this.tag, "----------------------onBeginOfAsr--------------");
                // Two status changes are reported back to back, in this order, when recognition
                // begins.
                SpeechAiManager.this.callBacker.changeAsrStatus(1);
                SpeechAiManager.this.callBacker.changeAsrStatus(3);
            }

            @Override
            public void onEndOfAsr() {
                Log.e(SpeechAiManager.this.tag, "----------------------onEndOfAsr--------------");
                SpeechAiManager.this.callBacker.changeAsrStatus(10);
            }

            @Override
            public void onError(final int code, final String message) {
                Log.e("sen", "asr error -->code=" + code + "\tmsg=" + message);
                // Cancels the timer and any in-flight request before reporting the error, so the
                // timeout runnable cannot report a second error for the same session.
                SpeechAiManager.this.cancelPendingRequest();
                final AISpeechError error = new AISpeechError(-1, code, message);
                SpeechAiManager.this.callBacker.onAsrFinishError(error);
                SpeechAiManager.this.callBacker.changeAsrStatus(13);
            }

            @Override
            public void onResult(final AsrResult asrResult) {
                SpeechAiManager.this.callBacker.onAsrResult(asrResult);
            }

            @Override
            public void onStopOfAsr() {
                Log.e(SpeechAiManager.this.tag, "----------------------onStopOfAsr--------------");
                SpeechAiManager.this.callBacker.changeAsrStatus(10);
            }

            @Override
            public void onVolumeChanged(final int volume, final byte[] data) {
                // Only the volume level is forwarded; the raw audio bytes are not passed on.
                SpeechAiManager.this.callBacker.onAsrVolume(volume, volume);
            }

            @Override
            public void onResult(final String resultJson) {
                // This String overload is the path that drives language understanding. Listeners
                // first get the raw JSON, both as a recognition result and wrapped in an
                // NluResult.
                Log.e(SpeechAiManager.this.tag, "----------------------asr result-------------- take time=" + (new Date().getTime() - SpeechAiManager.this.asrStartTime));
                final NluResult nluResult = new NluResult();
                nluResult.setOriginalJson(resultJson);
                nluResult.setParseResult(resultJson);
                SpeechAiManager.this.callBacker.changeAsrStatus(6);
                SpeechAiManager.this.callBacker.onAsrResult(resultJson);
                SpeechAiManager.this.callBacker.handlerNluResult(nluResult);
                // The navigation shortcut only applies when the factory does not handle NLU
                // results itself and navigation is enabled. When judgeNavigation returns null the
                // text falls through to the remote request below.
                if (!SpeechAiManager.this.speechAiFactory.isHandlerNluResult() && SpeechAiManager.this.isNaviEnable()) {
                    final NavigationBean judgeNavigation = CommonUtil.judgeNavigation(resultJson);
                    if (judgeNavigation != null) {
                        final SpeechAiResult speechAiResult = new SpeechAiResult();
                        speechAiResult.setType(5);
                        speechAiResult.setResult(1);
                        final Instruction instruction = new Instruction();
                        instruction.setCode(80);
                        speechAiResult.setInstruction(instruction);
                        speechAiResult.setObject(judgeNavigation);
                        // When op is 1, the reply message appends the target location; any other
                        // op gets a shorter fixed acknowledgement.
                        if (judgeNavigation.getOp() == 1) {
                            speechAiResult.setMessage("好的！导航到" + judgeNavigation.getTargetLocation());
                        } else {
                            speechAiResult.setMessage("好的！");
                        }
                        SpeechAiManager.this.deliverResult(speechAiResult);
                        // Returning here skips the remote NLP request entirely, so a navigation
                        // phrase costs no network call.
                        return;
                    }
                }
                // requestNlp runs on the main handler. isHandlerNluResult is checked again when
                // the runnable executes, so a factory switch made between posting and running
                // still suppresses the request.
                JL_AiHandlerManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!SpeechAiManager.this.speechAiFactory.isHandlerNluResult()) {
                            SpeechAiManager.this.requestNlp(resultJson);
                        }
                    }
                });
            }

            @Override
            public void onCancelOfAsr() {
            }
        };
        // Forwards synthesis and playback events to the CallBacker as status codes. Pause and
        // resume notifications are ignored.
        this.ttsCallback = new TtsCallback() {
            @Override
            public void onSpeakBegin(final String text) {
                SpeechAiManager.this.callBacker.onSpeechStatus(8233, text);
            }

            @Override
            public void onSynthesizeError(final String text, final int code, final String message) {
                final AISpeechError error = new AISpeechError(-1, code, message);
                SpeechAiManager.this.callBacker.onSpeechError(text, error);
            }

            @Override
            public void onSynthesizeCompleted(final String text, final String path) {
                Debug.i(SpeechAiManager.this.tag, "-------------------onSynthesizeCompleted---------------");
                SpeechAiManager.this.callBacker.onSynthesizeStatus(8001, text);
            }

            @Override
            public void onSpeakResumed(final String s) {
            }

            @Override
            public void onSpeakPaused(final String s) {
            }

            @Override
            public void onSpeakError(final String text, final int code, final String message) {
                final AISpeechError error = new AISpeechError(-1, code, message);
                SpeechAiManager.this.callBacker.onSpeechError(text, error);
            }

            @Override
            public void onSpeakProgress(final String text, final int progress) {
                SpeechAiManager.this.callBacker.onSpeechProgress(text, progress);
            }

            @Override
            public void onSpeakCompleted(final String text) {
                Debug.i(SpeechAiManager.this.tag, "-------------------onSpeakCompleted---------------");
                SpeechAiManager.this.callBacker.onSpeechStatus(8234, text);
            }
        };
        this.timeout = 0;
        // Posted by startTimeout and run on the main handler after timeout milliseconds. It
        // cancels recognition and the pending request in either case. It only reports an error
        // when timeout is still at least 1 at run time, so calling setTimeout(0) after the timer
        // was posted silences the report.
        this.timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                SpeechAiManager.this.cancelAsr();
                SpeechAiManager.this.cancelPendingRequest();
                if (SpeechAiManager.this.timeout < 1) {
                    return;
                }
                final AISpeechError error = new AISpeechError(-1, 65535, "\u8bed\u97f3\u8bc6\u522b\u8d85\u65f6");
                SpeechAiManager.this.callBacker.onAsrFinishError(error);
            }
        };
        // The context is stored before the engines are initialized, in case they read it during
        // init.
        CommonUtil.setMainContext(context);
        Log.e(this.tag, "----------------------robotid---------------" + "YOUR_ROBOT_ID");
        this.gson = new Gson();
        this.httpNetworkModule = new HttpNetworkModule();
        (this.speechAiFactory = speechAiFactory).getAsrAction().setAsrCallback(this.asrCallback);
        this.speechAiFactory.getTtsAction().setTtsCallback(this.ttsCallback);
        this.speechAiFactory.getAsrAction().init();
        this.speechAiFactory.getTtsAction().init();
        // Installs the default config. A later setParams replaces it wholesale rather than
        // merging.
        this.setParams(DeepbrainConfig.cretaConfig());
        this.setDeviceIdAndUserId(deviceId, userId);
    }

    /**
     * With timeout below 1 this returns immediately and leaves currentCall running. cancelAsr
     * cancels currentCall directly before calling this.
     */
    public final void cancelPendingRequest() {
        if (this.timeout < 1) {
            return;
        }
        if (this.currentCall != null && !this.currentCall.isCanceled()) {
            this.currentCall.cancel();
        }
        JL_AiHandlerManager.getInstance().getMainHandler().removeCallbacks(this.timeoutRunnable);
    }

    /**
     * Removing before posting restarts the countdown instead of stacking runnables. Example: with
     * timeout 8000, startAsr at 0 ms and again at 3000 ms gives a single firing at 11000 ms.
     */
    public final void startTimeout() {
        if (this.timeout < 1) {
            return;
        }
        JL_AiHandlerManager.getInstance().getMainHandler().removeCallbacks(this.timeoutRunnable);
        JL_AiHandlerManager.getInstance().getMainHandler().postDelayed(this.timeoutRunnable, this.timeout);
    }

    /**
     * Besides building the result, this cancels pending work. Result 0 marks failure, and type 5
     * matches the type used for success results.
     */
    public final SpeechAiResult buildErrorResult(final int n, final String msg) {
        this.cancelPendingRequest();
        final SpeechAiResult speechAiResult = new SpeechAiResult();
        speechAiResult.setResult(0);
        speechAiResult.setCode(n);
        speechAiResult.setMessage(msg);
        speechAiResult.setType(5);
        return speechAiResult;
    }

    /**
     * endRequest pairs with the startRequest calls in requestNlp and pullUpSkill. If the network
     * is then judged not smooth, the caller's result is discarded and replaced by a fixed
     * instruction-88 notice with result 1.
     */
    public final void deliverResult(final SpeechAiResult speechAiResult) {
        this.cancelPendingRequest();
        NetWorkSmoothCheckUtil.getInstance().endRequest();
        final NetWorkSmoothCheckUtil instance = NetWorkSmoothCheckUtil.getInstance();
        SpeechAiResult result = speechAiResult;
        if (instance.isNotSmooth()) {
            result = new SpeechAiResult();
            result.setInstruction(new Instruction(88));
            result.setMessage("网络连接不顺畅，切换网络获取更佳体验！");
            result.setType(5);
            result.setResult(1);
        }
        this.callBacker.onSpeechAiResult(result);
    }

    /**
     * Precondition: config must be a DeepbrainConfig or null. Any other Config type throws
     * ClassCastException at this cast.
     */
    public final void fillExtParams(final ServiceRequest serviceRequest) {
        final DeepbrainConfig deepbrainConfig = (DeepbrainConfig)this.config;
        if (deepbrainConfig != null && deepbrainConfig.getExtParams() != null) {
            serviceRequest.setExtParams(deepbrainConfig.getExtParams());
        }
    }

    /**
     * The account and the security token go into one head, which is rebuilt for every request.
     */
    public final void fillHead(final ServiceRequest serviceRequest) {
        final RequestHead requestHead = new RequestHead();
        this.fillAccount(requestHead);
        this.fillSecurityToken(requestHead);
        serviceRequest.setRequestHead(requestHead);
    }

    /**
     * With a non-null config the city comes from the "location" param, even if that param is null.
     * The built-in city is used only when config itself is null.
     */
    public final void fillLocation(final ServiceRequest serviceRequest) {
        final RequestLocation requestLocation = new RequestLocation();
        if (this.config != null) {
            requestLocation.setCityName((String) this.config.getParam("location"));
        }
        else {
            requestLocation.setCityName("珠海");
        }
        serviceRequest.setLocation(requestLocation);
    }

    public final void fillNlpData(final ServiceRequest serviceRequest, final String inputText) {
        final NlpData nlpData = new NlpData();
        nlpData.setInputText(inputText);
        serviceRequest.setNlpData(nlpData);
    }

    public final void fillAccount(final RequestHead requestHead) {
        final ApiAccount apiAccount = new ApiAccount();
        apiAccount.setAppId("YOUR_APP_ID");
        apiAccount.setRobotId("YOUR_ROBOT_ID");
        // A null or empty id falls back to a fixed id, so the request head always carries a
        // non-empty device and user id.
        apiAccount.setDeviceId(TextUtils.isEmpty(this.deviceId) ? "EXAMPLEAI" : this.deviceId);
        apiAccount.setUserId(TextUtils.isEmpty(this.userId) ? "EXAMPLEAI" : this.userId);
        requestHead.setApiAccount(apiAccount);
    }

    /**
     * Signs each request with a fresh 32-character nonce, a creation time, and a digest of both
     * combined with the robot id. Since fillHead runs for every buildRequest, no two requests
     * share a nonce.
     */
    public final void fillSecurityToken(final RequestHead requestHead) {
        final SecurityToken securityToken = new SecurityToken();
        securityToken.setNonce(SecretUtil.generateNonceStr(32));
        securityToken.setCreatedTime(SecretUtil.getCreatedTime());
        securityToken.setPrivateKey(SecretUtil.doPasswordDigest(securityToken.getNonce(), securityToken.getCreatedTime(), "YOUR_ROBOT_ID"));
        requestHead.setAccessToken(securityToken);
    }

    /**
     * When the response carries no commandData, this delivers an error result itself and returns
     * null, so callers must skip handling on null.
     */
    public final DomainResult toDomainResult(final NluResult<ServiceResponse> nluResult) {
        final CommandData commandData = nluResult.getParseResult().getCommandData();
        if (commandData == null) {
            Debug.e(this.tag, "commandData is null");
            this.deliverResult(this.buildErrorResult(-1, getRobotName() + "不理解你的话"));
            return null;
        }
        final DomainResult domainResult = new DomainResult();
        domainResult.setDomain(commandData.getFunctionCode());
        domainResult.setIntent(commandData.getCommandCode());
        // The score is fixed at 1.0 because the response yields a single command rather than
        // ranked candidates.
        domainResult.setScore(1.0);
        domainResult.setObject(commandData);
        Debug.i(this.tag, commandData.getFunctionCode() + " --> " + commandData.getCommandCode());
        if (commandData.getLinkResources() != null) {
            Debug.i(this.tag, Arrays.deepToString(commandData.getLinkResources().toArray()));
        }
        return domainResult;
    }

    /**
     * Assembles head, input text, location, a simple-view flag and optional extra params. The same
     * builder serves requestNlp and pullUpSkill.
     */
    public final ServiceRequest buildRequest(final String text) {
        final ServiceRequest serviceRequest = new ServiceRequest();
        this.fillHead(serviceRequest);
        this.fillNlpData(serviceRequest, text);
        this.fillLocation(serviceRequest);
        serviceRequest.setSimpleView(true);
        this.fillExtParams(serviceRequest);
        return serviceRequest;
    }

    /**
     * Returns the configured name, or a default word when none is set.
     */
    public static String getRobotName() {
        if (!TextUtils.isEmpty(SpeechAiManager.robotName)) {
            return SpeechAiManager.robotName;
        }
        return "我";
    }

    public static void setRobotName(final String robotName) {
        SpeechAiManager.robotName = robotName;
    }

    public void requestNlp(final String text) {
        Log.e(this.tag, "----------------------begin nlp---------------");
        NetWorkSmoothCheckUtil.getInstance().startRequest();
        final long time = new Date().getTime();
        final ServiceRequest buildRequest = this.buildRequest(text);
        final Gson gson = new Gson();
        gson.toJson(buildRequest);
        Debug.i(this.tag, gson.toJson(buildRequest));
        // Overwrites currentCall, so only this latest request can be cancelled by cancelAsr,
        // stopAsr or the timeout.
        this.currentCall = this.httpNetworkModule.postWithHook("http://api.deepbrain.ai:8383/deep-brain-api/ask", buildRequest, new HttpNetworkModule.Callback() {
            @Override
            public void onFailure(final int errorCode, final String descMessage) {
                // Failures of a call that was already cancelled, or when no call is recorded, are
                // ignored. That way a timeout or user cancel does not also produce an error
                // result.
                if (SpeechAiManager.this.currentCall != null && !SpeechAiManager.this.currentCall.isCanceled()) {
                    SpeechAiManager.this.cancelPendingRequest();
                    SpeechAiManager.this.deliverResult(SpeechAiManager.this.buildErrorResult(errorCode, descMessage));
                }
            }

            @Override
            public void onResponse(final String json) {
                // Stops the timeout as soon as any response arrives, before parsing.
                SpeechAiManager.this.cancelPendingRequest();
                Debug.i(SpeechAiManager.this.tag, json);
                Debug.i(SpeechAiManager.this.tag, "nlp take time=" + (new Date().getTime() - time) + "\tasr+nlp take time=" + (new Date().getTime() - SpeechAiManager.this.asrStartTime));
                final NluResult nluResult = new NluResult();
                nluResult.setOriginalJson(json);
                final ServiceResponse serviceResponse = SpeechAiManager.this.gson.fromJson(json, ServiceResponse.class);
                // A non-ok status goes to onAsrFinishError rather than to a SpeechAiResult.
                // NO_PRIVILEGE maps to one error code and every other non-ok status maps to a
                // second code.
                if (!"ok".equalsIgnoreCase(serviceResponse.getResponseHead().getStatusCode())) {
                    AISpeechError error;
                    if (serviceResponse.getResponseHead().getStatusCode().equalsIgnoreCase("NO_PRIVILEGE")) {
                        error = new AISpeechError(-1, 2336, CodeUtil.translateCode(2336));
                    }
                    else {
                        error = new AISpeechError(-1, 60982, CodeUtil.translateCode(60982));
                    }
                    SpeechAiManager.this.callBacker.onAsrFinishError(error);
                    return;
                }
                nluResult.setParseResult(serviceResponse);
                // Listeners see the parsed response before it is converted, and also when
                // commandData turns out to be missing.
                SpeechAiManager.this.callBacker.handlerNluResult(nluResult);
                final DomainResult domainResult = SpeechAiManager.this.toDomainResult(nluResult);
                if (domainResult != null) {
                    // The factory's handler decides the final result and reports it asynchronously
                    // through the listener, which publishes it via deliverResult.
                    SpeechAiManager.this.speechAiFactory.onHandler(domainResult, new INluHandler.HandlerResultListener() {
                        @Override
                        public void onResult(final SpeechAiResult speechAiResult) {
                            SpeechAiManager.this.deliverResult(speechAiResult);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void startWakeup() {
    }

    @Override
    public void startAsr(final String s) {
        // Resets the timing baseline and arms the timeout before the engine starts, so the
        // countdown covers the whole recognition and NLP round trip.
        this.asrStartTime = new Date().getTime();
        Log.e(this.tag, "----------------------begin asr---------------");
        this.startTimeout();
        this.speechAiFactory.getAsrAction().startAsr(s);
    }

    @Override
    public void writeData(final byte[] array) {
        // Audio chunks go straight to the recognizer; this class does not buffer them.
        this.speechAiFactory.getAsrAction().writeAudioData(array);
    }

    @Override
    public void cancelAsr() {
        // The engine is cancelled first. currentCall is then cancelled directly, because
        // cancelPendingRequest skips that step when timeout is 0.
        this.speechAiFactory.getAsrAction().cancelAsr();
        Log.e(this.tag, "---------------------cancelAsr---------------");
        if (this.currentCall != null && !this.currentCall.isCanceled()) {
            this.currentCall.cancel();
        }
        this.cancelPendingRequest();
    }

    @Override
    public void stopAsr() {
        // Clears the timer and any in-flight request before asking the engine to stop.
        this.cancelPendingRequest();
        this.speechAiFactory.getAsrAction().stopAsr();
    }

    @Override
    public void stopWakeup() {
    }

    @Override
    public void speak(final String s, final String s2) {
        this.speechAiFactory.getTtsAction().speak(s, s2);
    }

    @Override
    public void synthesize(final String s, final String s2) {
        // Reads the save path from config, so config must be non-null before synthesize is called.
        this.speechAiFactory.getTtsAction().synthesize(s, s2, (String)this.config.getParam("synthesize_save_path"));
    }

    @Override
    public void pauseTts() {
        this.speechAiFactory.getTtsAction().pauseTts();
    }

    @Override
    public void resumeTts() {
        this.speechAiFactory.getTtsAction().resumeTts();
    }

    @Override
    public void stopTts() {
        this.speechAiFactory.getTtsAction().stopTts();
    }

    @Override
    public boolean registerSpeechAiListener(final SpeechAiListener speechAiListener) {
        return this.callBacker.registerSpeechAiListener(speechAiListener);
    }

    @Override
    public boolean unregisterSpeechAiListener(final SpeechAiListener speechAiListener) {
        return this.callBacker.unregisterSpeechAiListener(speechAiListener);
    }

    /**
     * Tears down the pending request, then both engines if present. It then clears the static
     * push-callback registry, which affects every instance, and releases this instance's push
     * manager.
     */
    @Override
    public void release() {
        this.cancelPendingRequest();
        if (this.speechAiFactory.getTtsAction() != null) {
            this.speechAiFactory.getTtsAction().release();
        }
        if (this.speechAiFactory.getAsrAction() != null) {
            this.speechAiFactory.getAsrAction().release();
        }
        MPushReceiver.cleanMPushCallback();
        if (this.mPushManager != null) {
            this.mPushManager.release();
        }
    }

    @Override
    public Config getParams() {
        return this.config;
    }

    @Override
    public void setParams(final Config config) {
        this.config = config;
    }

    @Override
    public void setNaviEnable(final boolean naviEnable) {
        this.naviEnable = naviEnable;
    }

    @Override
    public boolean isNaviEnable() {
        return this.naviEnable;
    }

    /**
     * Takes effect on the next startAsr or cancel call; it does not re-arm a timer that is already
     * running.
     */
    public void setTimeout(final int timeout) {
        this.timeout = timeout;
    }

    /**
     * sn is always set equal to deviceId. Any previous push manager is released before a new one
     * is created and bound, so repeated calls do not leave several bindings active.
     */
    @Deprecated
    public void setDeviceIdAndUserId(final String deviceId, final String userId) {
        this.sn = deviceId;
        this.deviceId = deviceId;
        this.userId = userId;
        if (this.mPushManager != null) {
            this.mPushManager.release();
        }
        (this.mPushManager = new MPushManager(userId, deviceId, this.sn)).bindDevice();
    }

    /**
     * Sends the same kind of request as requestNlp, optionally restricted to functionCodes. It
     * does not use the timeout or currentCall, so it cannot be cancelled through this class.
     * Results go only to skillCallback, never to the registered listeners.
     */
    public void pullUpSkill(final Set<String> functionCodes, final String s, final PullUpSkillCallback skillCallback) {
        Debug.i(this.tag, "----------------------begin pullUpSkill---------------");
        NetWorkSmoothCheckUtil.getInstance().startRequest();
        final ServiceRequest buildRequest = this.buildRequest(s);
        // A null set leaves the request's function codes unset.
        if (functionCodes != null) {
            buildRequest.setFunctionCodes(functionCodes);
        }
        this.httpNetworkModule.post("http://api.deepbrain.ai:8383/deep-brain-api/ask", buildRequest, new HttpNetworkModule.Callback() {
            @Override
            public void onFailure(final int errorCode, final String descMessage) {
                final AISpeechError error = new AISpeechError();
                error.setErrorCode(errorCode);
                error.setDescMessage(descMessage);
                if (skillCallback != null) {
                    skillCallback.onFailed(error);
                }
            }

            @Override
            public void onResponse(final String json) {
                Debug.i(SpeechAiManager.this.tag, json);
                final ServiceResponse serviceResponse = SpeechAiManager.this.gson.fromJson(json, ServiceResponse.class);
                final CommandData commandData = serviceResponse.getCommandData();
                // Success requires both an ok status and non-null commandData. Anything else falls
                // through to the failure path below.
                if ("ok".equalsIgnoreCase(serviceResponse.getResponseHead().getStatusCode()) && commandData != null) {
                    final DomainResult domainResult = new DomainResult();
                    domainResult.setDomain(commandData.getFunctionCode());
                    domainResult.setIntent(commandData.getCommandCode());
                    domainResult.setScore(1.0);
                    domainResult.setObject(commandData);
                    SpeechAiManager.this.speechAiFactory.onHandler(domainResult, new INluHandler.HandlerResultListener() {
                        @Override
                        public void onResult(final SpeechAiResult speechAiResult) {
                            if (skillCallback != null) {
                                skillCallback.onSuccess(speechAiResult);
                            }
                        }
                    });
                    return;
                }
                // Calls this anonymous callback's own onFailure, so a malformed reply reaches
                // skillCallback.onFailed with code -1.
                this.onFailure(-1, "参数返回错误");
            }
        });
    }

    /**
     * The registry is static in MPushReceiver, so it is shared across instances and emptied by
     * release.
     */
    public void registerMPushCallback(final MPushCallback mPushCallback) {
        MPushReceiver.registerMPushCallback(mPushCallback);
    }

    public void unregisterMPushCallback(final MPushCallback mPushCallback) {
        MPushReceiver.unregisterMPushCallback(mPushCallback);
    }

    /**
     * Built at call time from the current userId and sn; a null id appears as the text "null" in
     * the query.
     */
    public String getSkillHomePage() {
        return "http://www.deepbrain.ai/skillstore/index.html?appId=YOUR_APP_ID&robotId=YOUR_ROBOT_ID&userId=" + this.userId + "&sn=" + this.sn;
    }

    public String getResHomePage() {
        return "http://www.deepbrain.ai/skillstore/playList.html?appId=YOUR_APP_ID&robotId=YOUR_ROBOT_ID&userId=" + this.userId + "&sn=" + this.sn;
    }

    public SpeechAiFactory getSpeechAiFactory() {
        return this.speechAiFactory;
    }

    /**
     * Receives the outcome of pullUpSkill: onFailed for HTTP failures or unusable responses, and
     * onSuccess with the factory handler's result.
     */
    public interface PullUpSkillCallback
    {
        void onFailed(final AISpeechError p0);

        void onSuccess(final SpeechAiResult p0);
    }
}
