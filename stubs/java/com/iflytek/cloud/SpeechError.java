// Stand-in for the iFly speech SDK (com.iflytek.cloud), which is not served: see SpeechRecognizer and SpeechSynthesizer.
package com.iflytek.cloud;

public class SpeechError {
    private final int code;
    private final String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorDescription() {
        return description;
    }
}
