/*
 * Runs one dialogue turn through collaborators wired in the constructor: the ASR action reports to
 * asrCallback, the Turing recogniser to recogListener and speech playback to ttsCallback. Each of
 * these callbacks forwards to the one CallBacker that registered SpeechAiListeners hear. A turn
 * follows startAsr, then writeData for each audio chunk, then the ASR action's end-of-speech
 * result, which closes the saved file and starts the recogniser on it. The audio output stream is
 * shared between caller and callback threads, so every access to it holds this object's lock.
 */
package com.jieli.JLTuringAi;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.jieli.JLTuringAi.iot.MQTTCallbcak;
import com.jieli.JLTuringAi.iot.MQTTManager;
import com.jieli.JLTuringAi.wifi.asr.IRecogListener;
import com.jieli.JLTuringAi.wifi.asr.TuringRecognizer;
import com.jieli.JLTuringAi.wifi.json.AIWifiResult;
import com.jieli.JLTuringAi.wifi.tts.TTSManager;
import com.jieli.JLTuringAi.wifi.tts.TtsCallback;
import com.jieli.ai.deepbrain.internal.CallBacker;
import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.AsrResult;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.impl.baidu.asr.BaiduAsrActionImpl;
import com.jieli.jlAI.interfaces.ISpeechAiFunc;
import com.jieli.jlAI.interfaces.SpeechAiListener;
import com.jieli.jlAI.interfaces.asr.AsrCallback;
import com.jieli.jlAI.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A dialogue on the Turing platform. The recogniser finds the end of the user's speech while the
 * audio is also saved; the saved audio then goes to the platform, whose answer (recognised text,
 * reply and skill) becomes the result the handlers speak and act on. Replies are spoken by the
 * platform's synthesis, and the platform controls the music over MQTT.
 */
public class SpeechAiManager implements ISpeechAiFunc {
    private static final String TAG = "TuringSpeechAiManager";
    public static String robotName = "";

    public final SpeechAiFactory speechAiFactory;
    public final CallBacker callBacker = new CallBacker();
    public final TuringRecognizer recognizer = new TuringRecognizer();
    public final TTSManager ttsManager;
    public final MQTTManager pushManager;
    /**
     * A fixed file in the app cache directory; each turn overwrites it, since FileOutputStream
     * without append truncates the file.
     */
    public final File audioFile;
    /**
     * Open only from startAsr until that turn's end, error or cancel; null means audio is not
     * being saved.
     */
    public OutputStream audioOut;
    public boolean init;

    public SpeechAiManager(Context context, String deviceId) {
        this(context, new SpeechAiFactory(context, new BaiduAsrActionImpl(), deviceId), deviceId);
    }

    public SpeechAiManager(Context context, SpeechAiFactory factory, String deviceId) {
        CommonUtil.setMainContext(context);
        speechAiFactory = factory;
        audioFile = new File(context.getCacheDir(), "turing_speech.pcm");
        // Set before init, so any event the ASR action raises from init already reaches
        // asrCallback.
        factory.getAsrAction().setAsrCallback(asrCallback);
        factory.getAsrAction().init();
        // The recogniser and synthesis get the same Parameters object, so a change made to it
        // through either is seen by both.
        recognizer.setParameters(factory.getParameters());
        recognizer.setUid(deviceId);
        recognizer.setiRecogListener(recogListener);
        ttsManager = new TTSManager();
        ttsManager.setParameters(factory.getParameters());
        ttsManager.setUid(deviceId);
        ttsManager.setTtsCallback(ttsCallback);
        init = true;
        pushManager = new MQTTManager(this);
        pushManager.setUid(deviceId);
        pushManager.connect();
    }

    public static void setRobotName(String name) {
        robotName = name;
    }

    public boolean isInit() {
        return init;
    }

    public String getResHomePageUrl() {
        return pushManager.getHomePage();
    }

    public MQTTManager getPushManager() {
        return pushManager;
    }

    public void registerMQTTCallbcak(MQTTCallbcak callbcak) {
        pushManager.registerMQTTCallbcak(callbcak);
    }

    public void unregisterMQTTCallbcak(MQTTCallbcak callbcak) {
        pushManager.unregisterMQTTCallbcak(callbcak);
    }

    public final AsrCallback asrCallback = new AsrCallback() {
        @Override
        public void onBeginOfAsr() {
            callBacker.changeAsrStatus(1);
            callBacker.changeAsrStatus(3);
        }

        @Override
        public void onEndOfAsr() {
            callBacker.changeAsrStatus(10);
        }

        @Override
        public void onError(int code, String message) {
            // Saving ends first, so later chunks are no longer written to the file; only then do
            // listeners hear of the error.
            closeAudio();
            callBacker.onAsrFinishError(new AISpeechError(-1, code, message));
            callBacker.changeAsrStatus(13);
        }

        @Override
        public void onResult(AsrResult asrResult) {
            callBacker.onAsrResult(asrResult);
        }

        @Override
        public void onStopOfAsr() {
            callBacker.changeAsrStatus(10);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            callBacker.onAsrVolume(volume, volume);
        }

        @Override
        public void onResult(String text) {
            // The speech has ended: the platform recognises and understands the saved audio.
            callBacker.changeAsrStatus(6);
            // Closing before the recogniser starts stops further chunks from reaching the file
            // while it is read. The local text passed in is not used; the platform's recognised
            // text arrives later through recogListener.
            closeAudio();
            recognizer.start(audioFile.getPath());
        }

        @Override
        public void onCancelOfAsr() {
            closeAudio();
        }
    };

    public final IRecogListener recogListener = new IRecogListener() {
        @Override
        public void onAsrOnlineNluBegin() {
        }

        @Override
        public void onAsrOnlineNluResult(String json) {
            AIWifiResult<?> answer;
            SpeechAiResult result;
            try {
                // The answer is parsed twice: untyped here, only to read the recognised text, and
                // by the factory into the typed result with its instruction.
                answer = new Gson().fromJson(json, AIWifiResult.class);
                result = speechAiFactory.convertResult(json);
            } catch (RuntimeException e) {
                // Any parse or conversion failure is reported with the same code used when the
                // audio file cannot be opened, and neither the text nor a result is delivered.
                callBacker.onAsrFinishError(new AISpeechError(-1, 60982, e.getMessage()));
                return;
            }
            // Listeners get the recognised text before the result built from it.
            callBacker.onAsrResult(answer.getAsr());
            callBacker.onSpeechAiResult(result);
        }

        @Override
        public void onAsrError(int code, String desc) {
            callBacker.onAsrFinishError(new AISpeechError(-1, code, desc));
        }
    };

    public final TtsCallback ttsCallback = new TtsCallback() {
        @Override
        public void onSpeakBegin(String id) {
            callBacker.onSpeechStatus(8233, id);
        }

        @Override
        public void onSpeakCompleted(String id) {
            callBacker.onSpeechStatus(8234, id);
        }

        @Override
        public void onSpeakError(String id, int code, String msg) {
            callBacker.onSpeechError(id, new AISpeechError(-1, code, msg));
        }
    };

    private synchronized void closeAudio() {
        // Calling again after a close, or before any startAsr, does nothing.
        if (audioOut == null) return;
        try {
            audioOut.close();
        } catch (IOException e) {
            Log.w(TAG, "close audio: " + e.getMessage());
        }
        // Cleared even when close fails, so writeData stops saving and the next startAsr opens a
        // fresh stream.
        audioOut = null;
    }

    @Override
    public boolean registerSpeechAiListener(SpeechAiListener listener) {
        return callBacker.registerSpeechAiListener(listener);
    }

    @Override
    public boolean unregisterSpeechAiListener(SpeechAiListener listener) {
        return callBacker.unregisterSpeechAiListener(listener);
    }

    /** The platform has no wake-up word. */
    @Override
    public void startWakeup() {
    }

    @Override
    public void stopWakeup() {
    }

    @Override
    public void startAsr(String source) {
        // Any stream left from an unfinished turn is closed before the file is reopened.
        closeAudio();
        try {
            synchronized (this) {
                audioOut = new FileOutputStream(audioFile);
            }
        } catch (IOException e) {
            // If the file cannot be opened, the turn does not start: the ASR action is never
            // started and only the error reaches listeners.
            callBacker.onAsrFinishError(new AISpeechError(-1, 60982, e.getMessage()));
            return;
        }
        // Started only once the file is open, so the first chunk passed to writeData is already
        // saved.
        speechAiFactory.getAsrAction().startAsr(source);
    }

    @Override
    public void stopAsr() {
        speechAiFactory.getAsrAction().stopAsr();
    }

    @Override
    public void cancelAsr() {
        speechAiFactory.getAsrAction().cancelAsr();
        recognizer.cancel();
        closeAudio();
    }

    @Override
    public void writeData(byte[] data) {
        // The lock keeps a concurrent closeAudio from closing or clearing the stream between the
        // null check and the write.
        synchronized (this) {
            if (audioOut != null) {
                try {
                    audioOut.write(data);
                } catch (IOException e) {
                    // A failed write is only logged; the chunk still goes to the ASR action below,
                    // so end-of-speech detection continues even if the saved file is short.
                    Log.w(TAG, "save audio: " + e.getMessage());
                }
            }
        }
        speechAiFactory.getAsrAction().writeAudioData(data);
    }

    @Override
    public void speak(String text, String speakId) {
        ttsManager.speak(text, speakId);
    }

    /** The platform only speaks; there is no synthesis to a file. */
    @Override
    public void synthesize(String text, String speakId) {
    }

    @Override
    public void stopTts() {
        ttsManager.stop();
    }

    @Override
    public void pauseTts() {
        ttsManager.pause();
    }

    @Override
    public void resumeTts() {
    }

    @Override
    public void release() {
        // Cleared first, so isInit reports false while the parts are being torn down.
        init = false;
        cancelAsr();
        recognizer.release();
        speechAiFactory.getAsrAction().release();
        // Playback is stopped before the audio player behind it is released.
        ttsManager.stop();
        ttsManager.audioPlayer.release();
        pushManager.disconnected();
    }
}
