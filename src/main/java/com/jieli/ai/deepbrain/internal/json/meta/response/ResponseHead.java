package com.jieli.ai.deepbrain.internal.json.meta.response;

/**
 * Holds the status code of a reply, kept as the text the service sent.
 */
public class ResponseHead {
    private String statusCode;

    public String getStatusCode() {
        return statusCode;
    }
}
