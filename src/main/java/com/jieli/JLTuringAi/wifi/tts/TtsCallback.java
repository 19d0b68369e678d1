/*
 * Speech playback events, each tagged with the caller's speak id.
 */
package com.jieli.JLTuringAi.wifi.tts;

public interface TtsCallback {
    void onSpeakBegin(String id);

    void onSpeakCompleted(String id);

    void onSpeakError(String id, int code, String msg);
}
