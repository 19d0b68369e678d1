/*
 * Front of the speech features: listener registration, wake-up control, recognition from a source
 * or from written audio, speech and synthesis tagged by a speak id, TTS control, and release.
 */
package com.jieli.jlAI.interfaces;

public interface ISpeechAiFunc {

    boolean registerSpeechAiListener(SpeechAiListener listener);

    boolean unregisterSpeechAiListener(SpeechAiListener listener);

    void startWakeup();

    void stopWakeup();

    void startAsr(String source);

    void stopAsr();

    void cancelAsr();

    void writeData(byte[] data);

    void speak(String text, String speakId);

    void synthesize(String text, String speakId);

    void stopTts();

    void pauseTts();

    void resumeTts();

    void release();
}
