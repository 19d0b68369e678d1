package com.jieli.jlspeex.utils;

/**
 * Event passed to OnSpeexListener. SpeexManager uses state -1 for error, 1 for started and 2 for
 * finished. errCode is non-zero only with -1, and content holds the output path or a message.
 */
public class SpeexState {
    public String content;
    public int errCode;
    public int result;
    public int state;

    public SpeexState() {
    }

    public SpeexState(int state2, int result2, int errCode2, String content2) {
        this.state = state2;
        this.result = result2;
        this.errCode = errCode2;
        this.content = content2;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state2) {
        this.state = state2;
    }

    public int getResult() {
        return this.result;
    }

    public void setResult(int result2) {
        this.result = result2;
    }

    public int getErrCode() {
        return this.errCode;
    }

    public void setErrCode(int errCode2) {
        this.errCode = errCode2;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content2) {
        this.content = content2;
    }

    @Override
    public String toString() {
        return "SpeexState{state=" + this.state + ", result=" + this.result + ", errCode=" + this.errCode + ", content='" + this.content + '\'' + '}';
    }
}
