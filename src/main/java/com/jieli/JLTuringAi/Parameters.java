package com.jieli.JLTuringAi;

/**
 * Request parameters of the Turing speech services (recognition and synthesis). The fields are
 * the values sent; the token is refreshed from each answer.
 */
public class Parameters {
    public String token = "";
    /** Uploaded audio: 0 = 16 kHz 16-bit mono PCM. */
    public int asr = 0;
    /** Synthesised audio: 0 = 16 kHz 16-bit mono PCM. */
    public int tts = 0;
    public int encode = 0;
    public int type = 0;
    public int speed = 5;
    public int tone = 0;
    public int pitch = 5;
    /** 0 = automatic, 1 = English. */
    public int tts_lan = 0;
    public int volume = 5;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getAsr() {
        return asr;
    }

    public int getTts() {
        return tts;
    }

    public int getEncode() {
        return encode;
    }

    public int getType() {
        return type;
    }

    public int getSpeed() {
        return speed;
    }

    public int getTone() {
        return tone;
    }

    public int getPitch() {
        return pitch;
    }

    public int getTts_lan() {
        return tts_lan;
    }

    public int getVolume() {
        return volume;
    }
}
