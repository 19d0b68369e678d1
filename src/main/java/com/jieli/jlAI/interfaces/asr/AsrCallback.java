/*
 * Recognition events from an engine: begin, end, stop and cancel, volume with raw audio, errors,
 * and results given either as an AsrResult or as text.
 */
package com.jieli.jlAI.interfaces.asr;

import com.jieli.jlAI.bean.AsrResult;

public interface AsrCallback {

    void onBeginOfAsr();

    void onEndOfAsr();

    void onError(int code, String message);

    void onResult(AsrResult asrResult);

    void onStopOfAsr();

    void onVolumeChanged(int volume, byte[] data);

    void onResult(String text);

    void onCancelOfAsr();
}
