/*
 * Carries one outcome of the speech pipeline: integer result, code and type, a message, an
 * Instruction and an untyped payload. Values are set field by field, and toString prints all six
 * for logging.
 */
package com.jieli.jlAI.bean;

public class SpeechAiResult {
    private int result;
    private int code;
    private String message;
    private int type;
    private Instruction instruction;
    /**
     * Untyped payload; a reader has to cast it to whatever type the producer stored there.
     */
    private Object object;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Instruction getInstruction() {
        return instruction;
    }

    public void setInstruction(Instruction instruction) {
        this.instruction = instruction;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "SpeechAiResult{result=" + result + ", code=" + code + ", message='" + message + "', type=" + type
                + ", instruction=" + instruction + ", object=" + object + "}";
    }
}
