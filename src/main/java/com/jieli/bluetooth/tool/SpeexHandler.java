/*
 * Turns the device's speex voice stream into PCM. start creates the SpeexManager once and switches
 * stream decoding on, addData feeds encoded bytes, and stop switches decoding off. SpeexManager
 * reports states and PCM through speexListener, which forwards them to the single
 * OnSpeexHandlerListener. If the manager cannot be created, the listener gets an error, and
 * addData and stop do nothing until a later start succeeds.
 */
package com.jieli.bluetooth.tool;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.jlspeex.SpeexManager;
import com.jieli.jlspeex.interfaces.OnSpeexListener;
import com.jieli.jlspeex.utils.SpeexState;

/**
 * Decodes the device's speex voice stream into PCM through SpeexManager (created when the
 * first voice session starts) and hands the PCM on.
 */
public class SpeexHandler {
    public static final String TAG = "SpeexHandler";

    public interface OnSpeexHandlerListener {
        void onSpeexState(int state);

        void onStream(byte[] data);

        void onAsrStart(String path);

        void onAsrError(BaseError error);
    }

    public OnSpeexHandlerListener listener;
    public SpeexManager speexManager;

    public final OnSpeexListener speexListener = new OnSpeexListener() {
        @Override
        public void onDecodeFileStateChange(SpeexState state) {
        }

        @Override
        public void onEncodeFileStateChange(SpeexState state) {
        }

        @Override
        public void onDecodeStreamStateChange(SpeexState state) {
            if (listener == null || state == null) return;
            // State -1 is reported as an ASR error carrying the state's text; every other state is
            // passed through as is.
            if (state.getState() == -1) {
                listener.onAsrError(new BaseError(3, 12293, state.content));
            } else {
                listener.onSpeexState(state.getState());
            }
        }

        @Override
        public void onStream(int length, byte[] pcm) {
            if (listener != null && pcm != null) {
                // Copies only the valid part: length 320 with a 640-byte buffer passes 320 bytes,
                // and a length beyond the buffer is capped at its size.
                byte[] data = new byte[Math.min(length, pcm.length)];
                System.arraycopy(pcm, 0, data, 0, data.length);
                listener.onStream(data);
            }
        }
    };

    public void setOnSpeexHandlerListener(OnSpeexHandlerListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (speexManager == null) {
            try {
                speexManager = new SpeexManager();
                speexManager.registerOnSpeexListener(speexListener);
            } catch (Throwable e) {
                JL_Log.e(TAG, "-start- speex unavailable : " + e);
                speexManager = null;
                if (listener != null) listener.onAsrError(new BaseError(3, 12293, "speex lib init failed."));
                return;
            }
        }
        speexManager.decodeVoiceStream(1);
    }

    public synchronized void stop() {
        if (speexManager != null) speexManager.decodeVoiceStream(0);
    }

    public synchronized void addData(byte[] data) {
        if (speexManager != null && data != null) speexManager.addVoiceStream(data);
    }
}
