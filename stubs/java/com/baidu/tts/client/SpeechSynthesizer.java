// Stand-in for the Baidu TTS SDK's synthesiser (com.baidu.tts.client), which is not served and needs the cloud.
// It is no voice: it "speaks" a text for a time that follows the text (200 ms a character at speed 5, faster
// or slower with PARAM_SPEED), hands out that much quiet 16 kHz PCM, and reports start, progress and finish on
// the main looper, so that what waits for the end of a reply runs after it. initTts refuses unless an app id,
// API key, secret key and context were set (the key check stays); speak then reports the error.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "spd_speaker";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    private static final int STEP_MS = 100;
    private static SpeechSynthesizer instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private String appId, apiKey, secretKey;
    private Context context;
    private boolean ready;
    private SpeechSynthesizerListener listener;
    private Job job;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int auth(TtsMode mode) {
        return keysSet() ? 0 : -1;
    }

    public int initTts(TtsMode mode) {
        ready = keysSet();
        return ready ? 0 : -405;
    }

    private boolean keysSet() {
        return context != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(apiKey) && !TextUtils.isEmpty(secretKey);
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int speak(String text, String utteranceId) {
        return start(text, utteranceId, true);
    }

    public int synthesize(String text, String utteranceId) {
        return start(text, utteranceId, false);
    }

    private int start(final String text, final String id, boolean play) {
        if (!ready || TextUtils.isEmpty(text)) {
            final SpeechError error = !ready ? new SpeechError(-405, "app id or keys not valid")
                    : new SpeechError(-300, "text is empty");
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(id, error);
                    }
                }
            });
            return error.code;
        }
        stop();
        int speed = 5;
        try {
            speed = Math.max(1, Math.min(15, Integer.parseInt(params.get(PARAM_SPEED))));
        } catch (NumberFormatException ignored) {
        }
        job = new Job(id, Math.max(1, text.length() * 200 * 5 / speed / STEP_MS), play);
        main.post(job);
        return 0;
    }

    public int pause() {
        if (job != null) {
            main.removeCallbacks(job);
        }
        return 0;
    }

    public int resume() {
        if (job != null) {
            main.removeCallbacks(job);
            main.post(job);
        }
        return 0;
    }

    public int stop() {
        if (job != null) {
            main.removeCallbacks(job);
            job = null;
        }
        return 0;
    }

    public void release() {
        stop();
        ready = false;
    }

    /** One utterance, advanced one step of STEP_MS at a time on the main looper. */
    private class Job implements Runnable {
        final String id;
        final int steps;
        final boolean play;
        int step = -1;

        Job(String id, int steps, boolean play) {
            this.id = id;
            this.steps = steps;
            this.play = play;
        }

        @Override
        public void run() {
            SpeechSynthesizerListener l = listener;
            if (l == null) {
                return;
            }
            if (step < 0) {
                l.onSynthesizeStart(id);
                for (int i = 1; i <= steps; i++) {
                    l.onSynthesizeDataArrived(id, new byte[32 * STEP_MS], i * 100 / steps);
                }
                l.onSynthesizeFinish(id);
                if (!play) {
                    job = null;
                    return;
                }
                l.onSpeechStart(id);
            } else if (step < steps) {
                l.onSpeechProgressChanged(id, step * 100 / steps);
            } else {
                job = null;
                l.onSpeechFinish(id);
                return;
            }
            step++;
            main.postDelayed(this, step == 0 ? 0 : STEP_MS);
        }
    }
}
