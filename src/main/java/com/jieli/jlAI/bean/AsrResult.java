/*
 * Holds a result's id, text and last flag. The fields are only written here, and toString is the
 * only way to read them.
 */
package com.jieli.jlAI.bean;

public class AsrResult {
    private long id;
    private String asrText;
    private boolean last;

    public void setId(long id) {
        this.id = id;
    }

    public void setAsrText(String asrText) {
        this.asrText = asrText;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    @Override
    public String toString() {
        return "AsrResult{id=" + id + ", asrText='" + asrText + "', last=" + last + "}";
    }
}
