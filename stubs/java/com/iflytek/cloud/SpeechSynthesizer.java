// Stand-in for the iFly speech synthesiser (com.iflytek.cloud), which is not served and needs the cloud. It is
// no voice: it "speaks" a text for a time that follows it (200 ms a character at speed 50), reports begin,
// progress and completion on the main looper, and synthesizeToUri writes that much quiet 16 kHz PCM to the
// file. Creation needs SpeechUtility with an app id.
package com.iflytek.cloud;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileOutputStream;
import java.io.IOException;

public class SpeechSynthesizer extends SpeechEngine {
    private static final int STEP_MS = 100;
    private static SpeechSynthesizer synthesizer;
    private Job job;

    public static SpeechSynthesizer getSynthesizer() {
        return synthesizer;
    }

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        boolean ok = reportInit(initListener);
        if (ok && synthesizer == null) {
            synthesizer = new SpeechSynthesizer();
        }
        return ok ? synthesizer : null;
    }

    private int steps(String text) {
        int speed = 50;
        try {
            speed = Math.max(1, Math.min(100, Integer.parseInt(params.get("speed"))));
        } catch (NumberFormatException ignored) {
        }
        return Math.max(1, text.length() * 200 * 50 / speed / STEP_MS);
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        if (TextUtils.isEmpty(text)) {
            return 20009;
        }
        stopSpeaking();
        job = new Job(listener, steps(text));
        main.post(job);
        return 0;
    }

    public int synthesizeToUri(String text, String path, final SynthesizerListener listener) {
        if (TextUtils.isEmpty(text)) {
            return 20009;
        }
        SpeechError error = null;
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[steps(text) * STEP_MS * 32]);
        } catch (IOException e) {
            error = new SpeechError(20004, e.getMessage());
        }
        final SpeechError result = error;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(result);
            }
        });
        return 0;
    }

    public void pauseSpeaking() {
        if (job != null) {
            main.removeCallbacks(job);
            job.listener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (job != null) {
            job.listener.onSpeakResumed();
            main.post(job);
        }
    }

    public void stopSpeaking() {
        if (job != null) {
            main.removeCallbacks(job);
            job = null;
        }
    }

    public boolean destroy() {
        stopSpeaking();
        synthesizer = null;
        return true;
    }

    private class Job implements Runnable {
        final SynthesizerListener listener;
        final int steps;
        int step = -1;

        Job(SynthesizerListener listener, int steps) {
            this.listener = listener;
            this.steps = steps;
        }

        @Override
        public void run() {
            if (step < 0) {
                // Buffering is reported as complete at once, with begin and end positions of 0,
                // while the SDK reports its buffer percentage as it goes, along with the part of
                // the text that has been buffered.
                listener.onBufferProgress(100, 0, 0, null);
                listener.onSpeakBegin();
            } else if (step < steps) {
                // The begin and end positions are always 0 here, whereas the SDK gives the span of
                // the text that is being spoken.
                listener.onSpeakProgress(step * 100 / steps, 0, 0);
            } else {
                job = null;
                listener.onCompleted(null);
                return;
            }
            step++;
            main.postDelayed(this, STEP_MS);
        }
    }
}
