package com.jieli.jlAI.interfaces.asr;

import com.jieli.jlAI.interfaces.ParamConfigAction;

public interface AsrAction extends ParamConfigAction {

    void init();

    void release();

    void setAsrCallback(AsrCallback callback);

    /**
     * @param source "stream" for audio handed in through writeAudioData, else the path of a PCM file
     */
    void startAsr(String source);

    void writeAudioData(byte[] data);

    void stopAsr();

    void cancelAsr();
}
