package com.jieli.ai.deepbrain.internal.json.meta.request;

/**
 * Holds the text sent for understanding, serialised as inputText.
 */
public class NlpData {
    private String inputText;

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }
}
