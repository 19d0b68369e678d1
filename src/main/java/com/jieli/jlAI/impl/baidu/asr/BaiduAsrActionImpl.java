/*
 * Drives the Baidu speech SDK's recogniser. init creates the event manager and registers this
 * object as its listener. startAsr sends asr.start with the config's parameters plus an input
 * source, and stop, cancel and release send the matching commands. For a streamed session, audio
 * is pushed through writeAudioData into the shared stream from VoiceStreamFactory, which the
 * recogniser reads. SDK events arrive in onEvent and become AsrCallback calls for begin, end,
 * volume, text, errors and exit. init has to run before startAsr, which uses both the event
 * manager and the config.
 */
package com.jieli.jlAI.impl.baidu.asr;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.jieli.jlAI.bean.AsrResult;
import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.asr.AsrAction;
import com.jieli.jlAI.interfaces.asr.AsrCallback;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recognition through the Baidu speech SDK's "asr" event manager.
 */
public class BaiduAsrActionImpl implements AsrAction, EventListener {
    public static final String tag = "BaiduAsrActionImpl";
    /**
     * Null before init and after release; while it is null, stop and cancel send nothing to the
     * SDK.
     */
    private EventManager asr;
    private AsrCallback callback;
    private Config config;

    @Override
    public void init() {
        asr = EventManagerFactory.create(CommonUtil.getContext(), "asr");
        asr.registerListener(this);
        // Keeps a config that was set before init; only a missing one is replaced by the defaults.
        if (config == null) {
            setParams(BaiduAsrConfig.createDefaultConfig());
        }
    }

    @Override
    public void release() {
        if (asr != null) {
            // Cancels any running session before dropping the listener, then nulls the manager so
            // later stop and cancel calls skip the SDK.
            asr.send("asr.cancel", "{}", null, 0, 0);
            asr.unregisterListener(this);
            asr = null;
        }
    }

    @Override
    public void setAsrCallback(AsrCallback callback) {
        this.callback = callback;
    }

    @Override
    public void startAsr(String source) {
        JSONObject params = new JSONObject(config.getParams());
        try {
            // The literal "stream" selects live audio. reset empties any earlier session's chunks
            // and also clears the ended flag; without that, every chunk written after a previous
            // stop or cancel would be dropped. Any other source is passed to the SDK as infile
            // unchanged.
            if ("stream".equals(source)) {
                VoiceStreamFactory.getVoiceStream().reset();
                params.put("infile", VoiceStreamFactory.createVoiveStreamMethod());
            } else {
                params.put("infile", source);
            }
        } catch (JSONException e) {
            // A JSONException only loses the infile entry; asr.start is still sent with the
            // remaining parameters.
            e.printStackTrace();
        }
        asr.send("asr.start", params.toString(), null, 0, 0);
    }

    @Override
    public void writeAudioData(byte[] data) {
        VoiceStreamFactory.getVoiceStream().write(data);
    }

    @Override
    public void stopAsr() {
        // Ends the stream first, so a recogniser blocked on a read gets end of data, and then asks
        // it to stop.
        VoiceStreamFactory.getVoiceStream().end();
        if (asr != null) {
            asr.send("asr.stop", "{}", null, 0, 0);
        }
    }

    @Override
    public void cancelAsr() {
        // The stream is ended here too, so the reading side is not left waiting once the session
        // is cancelled.
        VoiceStreamFactory.getVoiceStream().end();
        if (asr != null) {
            asr.send("asr.cancel", "{}", null, 0, 0);
        }
    }

    @Override
    public Config getParams() {
        return config;
    }

    @Override
    public void setParams(Config config) {
        this.config = config;
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        // Every SDK event is logged before the callback check, even when no callback is set.
        Debug.i(tag, name + " : " + params);
        if (callback == null) {
            return;
        }
        // Event names not listed here are only logged.
        switch (name) {
            case "asr.begin":
                callback.onBeginOfAsr();
                break;
            case "asr.end":
                callback.onEndOfAsr();
                break;
            case "asr.volume":
                try {
                    // volume-percent falls back to 0 when missing, and the raw event data is
                    // passed along with it.
                    callback.onVolumeChanged(new JSONObject(params).optInt("volume-percent"), data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "asr.partial": {
                // Only the first recognition candidate is reported. Results that fail to parse,
                // carry an error or hold no candidate are dropped.
                RecognizeResult result = RecognizeResult.parseJson(params);
                if (result == null || result.hasError() || result.getResultsRecognition() == null
                        || result.getResultsRecognition().length == 0) {
                    break;
                }
                String text = result.getResultsRecognition()[0];
                AsrResult asrResult = new AsrResult();
                // The id is the current time in milliseconds, so every partial result gets its own
                // id taken at arrival.
                asrResult.setId(System.currentTimeMillis());
                asrResult.setAsrText(text);
                asrResult.setLast(result.isFinalResult());
                callback.onResult(asrResult);
                // A final result is delivered twice: first as an AsrResult marked last, then as
                // plain text.
                if (result.isFinalResult()) {
                    callback.onResult(text);
                }
                break;
            }
            case "asr.finish": {
                RecognizeResult result = RecognizeResult.parseJson(params);
                // Only errors are reported here; a finish without an error produces no callback,
                // because the final text already came through asr.partial.
                if (result != null && result.hasError()) {
                    callback.onError(result.getError(), result.getDesc());
                }
                break;
            }
            case "asr.exit":
                callback.onStopOfAsr();
                break;
        }
    }
}
