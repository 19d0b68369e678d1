/*
 * Holds a speech result that extends TuringAsrResult with token, nlp, end, action and custom
 * fields, read and written through plain getters and setters or filled in one go by the long
 * constructor; toString appends these fields to the parent's text.
 */
package com.jieli.JLTuringAi.wifi.json;

import com.jieli.JLTuringAi.bean.TuringAsrResult;

import java.util.Arrays;
import java.util.List;

public class AIWifiResult<F> extends TuringAsrResult<F>{
    public String token;
    public List<String> nlp;
    public String end;
    public int action;
    public String custom;

    public int getAction() {
        return action;
    }

    public String getCustom() {
        return custom;
    }

    public String getEnd() {
        return end;
    }

    public List<String> getNlp() {
        return nlp;
    }

    public String getToken() {
        return token;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setNlp(List<String> nlp) {
        this.nlp = nlp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public AIWifiResult() {
    }

    /**
     * Stores only five of its ten arguments: text goes into token, tips into nlp, title into end,
     * type into custom, and action into action. status, description, extra, tuling and functionId
     * are not kept here.
     */
    public AIWifiResult(int status, String text, List<String> tips, String title, String description, String extra, F tuling, int action, int functionId, String type) {
        this.token = text;
        this.nlp = tips;
        this.end = title;
        this.action = action;
        this.custom = type;
    }

    @Override
    public String toString() {
        return super.toString() + "\tAIWifiResult{" +
                ", token='" + token + '\'' +
                ", nlp=" + Arrays.toString(nlp != null ? nlp.toArray() : new String[0]) +
                ", end='" + end + '\'' +
                ", action=" + action +
                ", custom='" + custom + '\'' +
                '}';
    }
}
