/*
 * Handles a result of type T and reports the outcome as a SpeechAiResult through the given
 * listener.
 */
package com.jieli.jlAI.interfaces;

import com.jieli.jlAI.bean.SpeechAiResult;

public interface INluHandler<T> {

    void onHandler(T t, HandlerResultListener listener);

    interface HandlerResultListener {
        void onResult(SpeechAiResult result);
    }
}
