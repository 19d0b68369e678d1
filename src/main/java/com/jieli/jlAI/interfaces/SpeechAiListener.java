/*
 * Receives every event the speech features report. These cover recognition status, text, audio,
 * volume and errors, and understanding results. They also cover wake-up success, stop, audio and
 * errors, and speech and synthesis status, progress and errors keyed by a speak id. onAsrResult is
 * overloaded to take either plain text or a full AsrResult.
 */
package com.jieli.jlAI.interfaces;

import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.AsrResult;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;

public interface SpeechAiListener {

    void changeAsrStatus(int status);

    void handlerNluResult(NluResult result);

    void onWakeUpSuccess(String isReady);

    void onWakeUpStop();

    void onAsrResult(String asrText);

    void onAsrFinishError(AISpeechError error);

    void onAsrAudio(byte[] data, int offset, int length);

    void onAsrVolume(int volume, int percent);

    void onAsrResult(AsrResult asrResult);

    void onSpeechAiResult(SpeechAiResult result);

    void onSpeechStatus(int status, String speakId);

    void onSynthesizeProgress(String speakId, byte[] data, int progress);

    void onSynthesizeStatus(int status, String speakId);

    void onSpeechProgress(String speakId, int progress);

    void onSpeechError(String speakId, AISpeechError error);

    void onWakeUpAudio(byte[] data, int offset, int length);

    void onWakeUpError(AISpeechError error);
}
