package com.jieli.ai.deepbrain.internal.json.meta.response;

/**
 * Holds one text item from a reply, namely its ttsText string.
 */
public class TextResource {
    private String ttsText;

    public String getTtsText() {
        return ttsText;
    }
}
