/*
 * Sends a user's text question to a remote dialogue service and delivers the outcome to registered
 * listeners on the main thread. request builds a signed ServiceRequest and posts it through
 * HttpNetworkModule. A failure becomes an error result via createResult. A successful reply is
 * parsed with Gson, turned into a DomainResult by convertResult and passed to the factory, whose
 * handler result is broadcast by notifyListeners. The listener list, handler and Gson instance are
 * shared by all requests on this object.
 */
package com.jieli.ai.deepbrain;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.jieli.ai.deepbrain.internal.HttpNetworkModule;
import com.jieli.ai.deepbrain.internal.json.meta.ApiAccount;
import com.jieli.ai.deepbrain.internal.json.meta.SecurityToken;
import com.jieli.ai.deepbrain.internal.json.meta.request.NlpData;
import com.jieli.ai.deepbrain.internal.json.meta.request.RequestHead;
import com.jieli.ai.deepbrain.internal.json.meta.request.RequestLocation;
import com.jieli.ai.deepbrain.internal.json.meta.request.ServiceRequest;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.ai.deepbrain.internal.json.meta.response.ServiceResponse;
import com.jieli.ai.deepbrain.utils.SecretUtil;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.interfaces.SpeechAiListener;
import com.jieli.jlAI.util.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 深度对话服务管理类
 */
@Deprecated
public class AIManager {
    /**
     * Each listener appears at most once, because registration rejects duplicates; notifyListeners
     * iterates this list for every result.
     */
    public List<SpeechAiListener> listeners = new ArrayList<>();
    public HttpNetworkModule networkModule;
    public Handler handler;
    public String deviceId;
    public String userId;
    public Gson gson;
    public SpeechAiFactory factory;

    public AIManager(String deviceId, String userId, SpeechAiFactory factory) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.factory = factory;
        networkModule = new HttpNetworkModule();
        // Bound to the main looper, so every listener callback posted through it runs on the UI
        // thread, whatever thread the network callback uses.
        handler = new Handler(Looper.getMainLooper());
        gson = new Gson();
    }

    /**
     * 注册语音对话
     *
     * @param listener 语音对话监听器
     * @return true:注册成功 false:注册失败
     */
    public boolean registerSpeechAiListener(SpeechAiListener listener) {
        // A listener that is already present is not added a second time and the call returns
        // false.
        if (listeners.contains(listener)) return false;
        return listeners.add(listener);
    }


    /**
     * 注销语音对话
     *
     * @param listener 语音对话监听器
     * @return true:注销成功 false:注销失败
     */
    public boolean unregisterSpeechAiListener(SpeechAiListener listener) {
        // Returns false without changing anything when the listener was never registered.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
            return true;
        }
        return false;
    }

    public void request(String question) {
        Debug.e("@AIManager", "request nlp------>" + question);
        ServiceRequest serviceRequest = new ServiceRequest();
        RequestHead header = new RequestHead();
        ApiAccount apiAccount = new ApiAccount();
        apiAccount.setAppId(BuildConfig.APP_ID);
        apiAccount.setRobotId(BuildConfig.ROBOT_ID);
        apiAccount.setDeviceId(deviceId);
        apiAccount.setUserId(userId);
        SecurityToken accessToken = new SecurityToken();
        // The nonce and created time must be set before the digest line, because the private key
        // is computed from them and the robot id.
        accessToken.setNonce(SecretUtil.generateNonceStr(32));
        accessToken.setCreatedTime(SecretUtil.getCreatedTime());
        accessToken.setPrivateKey(SecretUtil.doPasswordDigest(accessToken.getNonce(), accessToken.getCreatedTime(), apiAccount.getRobotId()));
        header.setAccessToken(accessToken);
        header.setApiAccount(apiAccount);
        serviceRequest.setRequestHead(header);
        NlpData nlpData = new NlpData();
        nlpData.setInputText(question);
        serviceRequest.setNlpData(nlpData);
        serviceRequest.setSimpleView(true);
        RequestLocation location = new RequestLocation();
        location.setCityName("珠海");
        serviceRequest.setLocation(location);//所在城市
        // Function codes are sent as null.
        serviceRequest.setFunctionCodes(null);
        networkModule.post("http://api.deepbrain.ai:8383/deep-brain-api/ask", serviceRequest, new HttpNetworkModule.Callback() {
            @Override
            public void onFailure(int code, String errorInfo) {
                // Transport or HTTP failures reach listeners as an error result carrying the
                // module's code and message, and the factory is never called.
                notifyListeners(createResult(code, errorInfo));
            }

            @Override
            public void onResponse(String resultJson) {
                // The raw JSON is kept next to the parsed ServiceResponse so handlers can read
                // either form.
                NluResult<ServiceResponse> nluResult = new NluResult<>();
                nluResult.setOriginalJson(resultJson);
                ServiceResponse serviceResponse = gson.fromJson(resultJson, ServiceResponse.class);
                nluResult.setParseResult(serviceResponse);
                DomainResult result = convertResult(nluResult);
                // A null result means convertResult has already notified listeners with an error,
                // so only a real DomainResult goes on to the factory.
                if (result != null) {
                    factory.onHandler(result, new INluHandler.HandlerResultListener() {
                        @Override
                        public void onResult(SpeechAiResult speechAiResult) {
                            // The factory's handler decides the final result, and that result is
                            // broadcast to all listeners.
                            notifyListeners(speechAiResult);
                        }
                    });
                }
            }
        });
    }

    public String getSkillHomePage() {
        // The app id, robot id and user id are concatenated into the query string as they are.
        return "http://www.deepbrain.ai/skillstore/index.html?" +
                "appId=" + BuildConfig.APP_ID +
                "&robotId=" + BuildConfig.ROBOT_ID +
                "&userId=" + userId;
    }

    public final DomainResult convertResult(NluResult<ServiceResponse> nluResult) {
        // The domain comes from the command data's function code and the intent from its command
        // code. Missing command data becomes listener error -1 and a null return.
        CommandData commandData = nluResult.getParseResult().getCommandData();
        if (commandData == null) {
            Debug.e("@AIManager", "commandData is null");
            notifyListeners(createResult(-1, "我不理解你的话"));
            return null;
        }
        DomainResult result = new DomainResult();
        result.setDomain(commandData.getFunctionCode());
        result.setIntent(commandData.getCommandCode());
        // The score is fixed at 1.0 because the service returns one command rather than ranked
        // candidates.
        result.setScore(1.0D);
        result.setObject(commandData);
        Debug.i("@AIManager", "" + commandData.getFunctionCode() + " --> " + commandData.getCommandCode() + "");
        // Link resources are only logged, and only when the list is present.
        if (commandData.getLinkResources() != null) {
            Debug.i("@AIManager", Arrays.deepToString(commandData.getLinkResources().toArray()));
        }
        return result;
    }

    /**
     * Builds an error-style result: result 0 and type 5 are fixed, and the caller's code and
     * message are copied in.
     */
    public final SpeechAiResult createResult(int code, String errorMsg) {
        SpeechAiResult result = new SpeechAiResult();
        result.setResult(0);
        result.setCode(code);
        result.setMessage(errorMsg);
        result.setType(5);
        return result;
    }

    public final void notifyListeners(final SpeechAiResult result) {
        for (final SpeechAiListener listener : listeners) {
            // Each listener gets its own posted Runnable, so callbacks run later and in list order
            // on the main thread, not inside this call.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSpeechAiResult(result);
                }
            });
        }
    }
}
