/*
 * Holds a speech error's type, code and message. The type stays -1 unless it is set through the
 * three-argument constructor.
 */
package com.jieli.jlAI.bean;

public class AISpeechError {
    private int type = -1;
    private int errorCode;
    private String errorMessage;

    public AISpeechError() {
    }

    public AISpeechError(int type, int errorCode, String errorMessage) {
        this.type = type;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The text set here is what getErrorMessage returns.
     */
    public void setDescMessage(String descMessage) {
        this.errorMessage = descMessage;
    }

    @Override
    public String toString() {
        // The type is only ever read back here, since it has no getter.
        return "AISpeechError{type=" + type + ", errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
    }
}
