/*
 * Synthesis events, each tagged with the speak id given to speak or synthesize. They report
 * playback begin, pause, resume, progress, completion and errors, plus synthesis completion with
 * its output path.
 */
package com.jieli.jlAI.interfaces.tts;

public interface TtsCallback {

    void onSpeakBegin(String speakId);

    void onSynthesizeError(String speakId, int code, String message);

    void onSynthesizeCompleted(String speakId, String path);

    void onSpeakResumed(String speakId);

    void onSpeakPaused(String speakId);

    void onSpeakError(String speakId, int code, String message);

    void onSpeakProgress(String speakId, int progress);

    void onSpeakCompleted(String speakId);
}
