// Stand-in for the iFly speech SDK (com.iflytek.cloud), which is not served: see SpeechRecognizer and SpeechSynthesizer.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
