/*
 * Callbacks from PlayAudio, made on its playback thread, not on the main thread.
 */
package com.jieli.component.audio;

public interface PlayAudioListener {
    void playAudioStart();

    void playAudioError(int code, String msg);

    void playAudioComplete();
}
