package com.jieli.JLTuringAi.wifi.json;

import java.util.List;

/**
 * Answer of the Turing synthesis service: code 200 with the audio URLs, or an error.
 */
public class TTSBean {
    public int code;
    public String err;
    public String token;
    public List<String> url;
    public String id;

    public int getCode() {
        return code;
    }

    public String getErr() {
        return err;
    }

    public String getToken() {
        return token;
    }

    public List<String> getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
