/*
 * Callbacks of the Turing recogniser: start, JSON answer, or error.
 */
package com.jieli.JLTuringAi.wifi.asr;

public interface IRecogListener {
    void onAsrOnlineNluBegin();

    void onAsrOnlineNluResult(String json);

    void onAsrError(int code, String desc);
}
