// Stand-in for the Baidu TTS SDK (com.baidu.tts.client), which is not served: see SpeechSynthesizer.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE
}
