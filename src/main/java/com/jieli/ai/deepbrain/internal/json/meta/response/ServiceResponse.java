package com.jieli.ai.deepbrain.internal.json.meta.response;

/**
 * Forms the top level of a service reply as Gson parses it: the status head and the command data.
 */
public class ServiceResponse {
    private ResponseHead responseHead;
    private CommandData commandData;

    public ResponseHead getResponseHead() {
        return responseHead;
    }

    public CommandData getCommandData() {
        return commandData;
    }
}
