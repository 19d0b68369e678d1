// Stand-in for the iFly speech SDK (com.iflytek.cloud), which is not served: see SpeechRecognizer and SpeechSynthesizer.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
