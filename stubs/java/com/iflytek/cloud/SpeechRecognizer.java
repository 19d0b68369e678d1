// Stand-in for the iFly speech recogniser (com.iflytek.cloud), which is not served and needs the cloud.
// It reads the 16 kHz 16-bit PCM written to it (audio_source -1) or a PCM file (-2) for real: volume per 20 ms,
// an energy VAD that tells speech from silence, vad_bos (no speech at the start: error 10118) and vad_eos (end
// point). The cloud's transcript is the setting "stub.asr.text", sent in the IAT JSON format; without it,
// speech ends in the offline network error 20001. Creation needs SpeechUtility with an app id. Callbacks
// arrive on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;

public class SpeechRecognizer extends SpeechEngine {
    private static final int SPEECH_RMS = 700;
    private static SpeechRecognizer recognizer;
    private RecognizerListener listener;
    private boolean listening, speech, ended;
    private int silenceMs, heardMs;

    public static SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        boolean ok = reportInit(initListener);
        if (ok && recognizer == null) {
            recognizer = new SpeechRecognizer();
        }
        return ok ? recognizer : null;
    }

    private int param(String key, int def) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public synchronized int startListening(RecognizerListener listener) {
        this.listener = listener;
        listening = true;
        speech = false;
        ended = false;
        silenceMs = 0;
        heardMs = 0;
        if ("-2".equals(params.get("audio_source"))) {
            try (FileInputStream in = new FileInputStream(params.get("asr_source_path"))) {
                byte[] buf = new byte[640];
                int n;
                while (listening && (n = in.read(buf)) > 0) {
                    writeAudio(buf, 0, n);
                }
            } catch (IOException e) {
                post(new SpeechError(20004, "audio file not found"));
                listening = false;
                return 20004;
            }
            stopListening();
        }
        return 0;
    }

    public synchronized int writeAudio(byte[] data, int offset, int length) {
        for (int frame = offset; listening && !ended && frame + 640 <= offset + length; frame += 640) {
            double sum = 0;
            for (int i = frame; i < frame + 640; i += 2) {
                int s = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
                sum += (double) s * s;
            }
            final double rms = Math.sqrt(sum / 320);
            final int volume = (int) Math.max(0, Math.min(30, (20 * Math.log10(rms + 1) - 30) * 30 / 60));
            main.post(new Runnable() {
                @Override
                public void run() {
                    // The audio bytes are always passed as null here, whereas the SDK hands each
                    // volume callback the audio it measured.
                    if (listener != null) listener.onVolumeChanged(volume, null);
                }
            });
            heardMs += 20;
            if (rms >= SPEECH_RMS) {
                if (!speech) {
                    speech = true;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onBeginOfSpeech();
                        }
                    });
                }
                silenceMs = 0;
            } else if (!speech && heardMs >= param("vad_bos", 4000) && !"false".equals(params.get("vad_enable"))) {
                finish();
            } else if (speech && (silenceMs += 20) >= param("vad_eos", 600) && !"false".equals(params.get("vad_enable"))) {
                finish();
            }
        }
        return 0;
    }

    public synchronized void stopListening() {
        if (listening && !ended) {
            finish();
        }
    }

    public synchronized void cancel() {
        listening = false;
    }

    public synchronized boolean destroy() {
        listening = false;
        recognizer = null;
        return true;
    }

    private void finish() {
        ended = true;
        listening = false;
        final RecognizerListener l = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onEndOfSpeech();
            }
        });
        String text = System.getProperty("stub.asr.text");
        if (!speech) {
            post(new SpeechError(10118, "您好像没有说话哦"));
        } else if (TextUtils.isEmpty(text)) {
            post(new SpeechError(20001, "无有效的网络连接"));
        } else {
            try {
                // The whole transcript arrives as one word in a single result that is marked as
                // the last, while the SDK may send several results, with isLast false on all but
                // the final one.
                JSONObject word = new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", text)));
                final String json = new JSONObject().put("sn", 1).put("ls", true).put("ws", new JSONArray().put(word)).toString();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onResult(new RecognizerResult(json), true);
                    }
                });
            } catch (JSONException e) {
                post(new SpeechError(20005, e.getMessage()));
            }
        }
    }

    private void post(final SpeechError error) {
        final RecognizerListener l = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onError(error);
            }
        });
    }
}
