package com.jieli.jlspeex.interfaces;

import com.jieli.jlspeex.utils.SpeexState;

/**
 * Events of SpeexManager: file decode/encode and stream states, and decoded PCM.
 */
public interface OnSpeexListener {
    void onDecodeFileStateChange(SpeexState state);

    void onEncodeFileStateChange(SpeexState state);

    void onDecodeStreamStateChange(SpeexState state);

    void onStream(int length, byte[] pcm);
}
