/*
 * Controls a synthesis engine: set it up and release it, speak text aloud or synthesize it into a
 * path, both tagged by a speak id, and pause, resume or stop.
 */
package com.jieli.jlAI.interfaces.tts;

import com.jieli.jlAI.interfaces.ParamConfigAction;

public interface TtsAction extends ParamConfigAction {

    void init();

    void release();

    void setTtsCallback(TtsCallback callback);

    void speak(String text, String speakId);

    void synthesize(String text, String speakId, String path);

    void pauseTts();

    void resumeTts();

    void stopTts();
}
