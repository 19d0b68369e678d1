/*
 * Fans speech engine events out to a set of listeners on the main thread. Each public method wraps
 * its call in an Event and hands it to dispatch. dispatch runs the event at once when already on
 * the main looper, and otherwise posts it to the shared main handler. The listener list is
 * copy-on-write, so listeners can register or unregister while a dispatch is walking it without
 * disturbing that walk.
 */
package com.jieli.ai.deepbrain.internal;

import android.os.Looper;

import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.AsrResult;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.SpeechAiListener;
import com.jieli.jlAI.util.JL_AiHandlerManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every event to the registered listeners on the main thread.
 */
public class CallBacker {
    /**
     * Each loop in dispatch walks a snapshot, so a change made from inside a listener applies only
     * to later events.
     */
    private final CopyOnWriteArrayList<SpeechAiListener> listeners = new CopyOnWriteArrayList<>();

    public boolean registerSpeechAiListener(SpeechAiListener listener) {
        // Null is rejected and a listener already present is not added twice; the result is true
        // only when the list changed.
        return listener != null && listeners.addIfAbsent(listener);
    }

    public boolean unregisterSpeechAiListener(SpeechAiListener listener) {
        return listeners.remove(listener);
    }

    private interface Event {
        void on(SpeechAiListener listener);
    }

    private void dispatch(final Event event) {
        dispatch(event, null);
    }

    /**
     * {@code after} runs once the listeners have had the event, even if one throws. Returns false
     * only when the event could not be posted to the main thread.
     */
    private boolean dispatch(final Event event, final Runnable after) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    for (SpeechAiListener listener : listeners) {
                        event.on(listener);
                    }
                } finally {
                    if (after != null) after.run();
                }
            }
        };
        // On the main thread the listeners run before dispatch returns. From any other thread they
        // run later, and the result of post tells the caller whether that will happen at all.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
            return true;
        }
        return JL_AiHandlerManager.getInstance().getMainHandler().post(run);
    }

    public void changeAsrStatus(final int status) {
        dispatch(l -> l.changeAsrStatus(status));
    }

    /**
     * Set while an ASR error is being delivered. It is cleared by the after hook once every
     * listener has run.
     */
    private volatile boolean inAsrError;

    /** An error raised while the listeners handle one (they stop the failed engine) is the same failure: dropped. */
    public void onAsrFinishError(final AISpeechError error) {
        // The check and the set happen together under the lock, so two threads raising an error at
        // the same moment deliver only one.
        synchronized (this) {
            if (inAsrError) return;
            inAsrError = true;
        }
        // If posting fails the after hook never runs, so the flag is cleared here; otherwise every
        // later error would be dropped.
        if (!dispatch(l -> l.onAsrFinishError(error), () -> inAsrError = false)) {
            inAsrError = false;
        }
    }

    public void onAsrResult(final AsrResult asrResult) {
        dispatch(l -> l.onAsrResult(asrResult));
    }

    public void onAsrResult(final String text) {
        dispatch(l -> l.onAsrResult(text));
    }

    public void onAsrVolume(final int volume, final int percent) {
        dispatch(l -> l.onAsrVolume(volume, percent));
    }

    public void handlerNluResult(final NluResult result) {
        dispatch(l -> l.handlerNluResult(result));
    }

    public void onSpeechStatus(final int status, final String speakId) {
        dispatch(l -> l.onSpeechStatus(status, speakId));
    }

    public void onSpeechError(final String speakId, final AISpeechError error) {
        dispatch(l -> l.onSpeechError(speakId, error));
    }

    public void onSynthesizeStatus(final int status, final String speakId) {
        dispatch(l -> l.onSynthesizeStatus(status, speakId));
    }

    public void onSpeechProgress(final String speakId, final int progress) {
        dispatch(l -> l.onSpeechProgress(speakId, progress));
    }

    public void onSpeechAiResult(final SpeechAiResult result) {
        dispatch(l -> l.onSpeechAiResult(result));
    }
}
