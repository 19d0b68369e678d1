// Stand-in for the Baidu speech SDK's recogniser (com.baidu.speech), which is not served and needs the cloud.
// It reads the 16 kHz 16-bit mono PCM it is given for real: volume per 20 ms frame, an energy VAD that tells
// speech from silence, the end point after "vad.endpoint-timeout" ms of silence, and error 3/3101 ("no speech")
// when there was none. The cloud's transcript is stood for by the system property "stub.asr.text" that a run
// or a test sets; without it, speech ends in the network error (class 2) the real SDK gives offline.
// Wake-up: wp.start with a "kws-file" starts listening (wp.enter), wp.stop ends it (wp.exit); with no kws-file
// wp.start answers wp.error. It holds no wake-word model, so it never hears a wake word (no wp.data).
// Events arrive on the main looper.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {
    /** Frames (20 ms) whose RMS reaches this count as speech. */
    private static final int SPEECH_RMS = 700;

    public static EventManager create(Context context, String type) {
        return new Recognizer();
    }

    private static class Recognizer implements EventManager {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
        private volatile Session session;
        private boolean wakeupListening;

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            Session current = session;
            switch (name) {
                case "asr.start":
                    if (current != null) {
                        current.finish();
                    }
                    try {
                        session = new Session(new JSONObject(params));
                        session.start();
                    } catch (JSONException e) {
                        emit("asr.finish", "{\"error\":5,\"sub_error\":5001,\"desc\":\"bad params\"}");
                    }
                    break;
                case "asr.stop":
                    // Recognition ends with the end of the audio (the app ends its stream).
                    break;
                case "asr.cancel":
                    if (current != null) {
                        current.finish();
                    }
                    break;
                case "wp.start":
                    try {
                        if (TextUtils.isEmpty(new JSONObject(params).optString("kws-file"))) {
                            emit("wp.error", "{\"error\":11,\"desc\":\"no wake-up model\"}");
                        } else if (!wakeupListening) {
                            wakeupListening = true;
                            emit("wp.enter", "{}");
                        }
                    } catch (JSONException e) {
                        emit("wp.error", "{\"error\":5,\"desc\":\"bad params\"}");
                    }
                    break;
                case "wp.stop":
                    if (wakeupListening) {
                        wakeupListening = false;
                        emit("wp.exit", "{}");
                    }
                    break;
            }
        }

        private void emit(final String name, final String params) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener l : listeners) {
                        l.onEvent(name, params, null, 0, 0);
                    }
                }
            });
        }

        private class Session extends Thread {
            final JSONObject params;
            volatile boolean cancelled;

            Session(JSONObject params) {
                this.params = params;
            }

            /** Cancels the session and waits for its reader, so it takes no audio of the next one. */
            void finish() {
                cancelled = true;
                interrupt();
                try {
                    join(500);
                } catch (InterruptedException ignored) {
                }
            }

            private InputStream open() throws Exception {
                String infile = params.optString("infile");
                if (infile.startsWith("#")) {
                    String method = infile.substring(1, infile.lastIndexOf('('));
                    int dot = method.lastIndexOf('.');
                    return (InputStream) Class.forName(method.substring(0, dot))
                            .getMethod(method.substring(dot + 1)).invoke(null);
                }
                return new FileInputStream(infile);
            }

            @Override
            public void run() {
                int endpointMs = params.optInt("vad.endpoint-timeout", 0);
                boolean acceptVolume = params.optBoolean("accept-audio-volume", true);
                boolean speech = false;
                int silenceMs = 0;
                emit("asr.ready", "{}");
                byte[] frame = new byte[640];
                int filled = 0;
                try (InputStream in = open()) {
                    while (!cancelled) {
                        int n = in.read(frame, filled, frame.length - filled);
                        if (n < 0) {
                            break;
                        }
                        filled += n;
                        if (filled < frame.length) {
                            continue;
                        }
                        filled = 0;
                        double sum = 0;
                        for (int i = 0; i + 1 < frame.length; i += 2) {
                            int s = (short) ((frame[i] & 0xff) | (frame[i + 1] << 8));
                            sum += (double) s * s;
                        }
                        double rms = Math.sqrt(sum / (frame.length / 2));
                        if (acceptVolume) {
                            int percent = (int) Math.max(0, Math.min(100, (20 * Math.log10(rms + 1) - 30) * 100 / 60));
                            emit("asr.volume", "{\"volume-percent\":" + percent + ",\"volume\":" + (int) rms + "}");
                        }
                        if (rms >= SPEECH_RMS) {
                            if (!speech) {
                                speech = true;
                                emit("asr.begin", "{}");
                            }
                            silenceMs = 0;
                        } else if (speech && endpointMs > 0 && (silenceMs += 20) >= endpointMs) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    emit("asr.finish", "{\"error\":3,\"sub_error\":3001,\"desc\":\"audio open failed\"}");
                    emit("asr.exit", "{}");
                    return;
                }
                if (cancelled) {
                    emit("asr.exit", "{}");
                    return;
                }
                emit("asr.end", "{}");
                String text = System.getProperty("stub.asr.text");
                if (!speech) {
                    emit("asr.finish", "{\"error\":3,\"sub_error\":3101,\"desc\":\"No speech\"}");
                } else if (TextUtils.isEmpty(text)) {
                    emit("asr.finish", "{\"error\":2,\"sub_error\":2100,\"desc\":\"Network is not available\"}");
                } else {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("result_type", "final_result");
                        result.put("results_recognition", new org.json.JSONArray().put(text));
                        result.put("error", 0);
                    } catch (JSONException ignored) {
                    }
                    emit("asr.partial", result.toString());
                    emit("asr.finish", "{\"error\":0}");
                }
                emit("asr.exit", "{}");
            }
        }
    }
}
