/*
 * Carries one status report to OnSpeexListener callbacks: a state, a result, an error code and
 * optional text.
 */
package com.jieli.jlspeex.utils;

public class SpeexState {
    /**
     * Holds the output path in a finish report, a message in some error reports, and otherwise
     * null.
     */
    public String content;
    public int errCode;
    /**
     * In finish reports, the native return code; otherwise 0.
     */
    public int result;
    /**
     * SpeexManager uses -1 for failure, 1 for started and 2 for finished.
     */
    public int state;

    public SpeexState() {
    }

    public SpeexState(int state, int result, int errCode, String content) {
        this.state = state;
        this.result = result;
        this.errCode = errCode;
        this.content = content;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getResult() {
        return this.result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getErrCode() {
        return this.errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "SpeexState{state=" + this.state + ", result=" + this.result + ", errCode=" + this.errCode + ", content='" + this.content + '\'' + '}';
    }
}
