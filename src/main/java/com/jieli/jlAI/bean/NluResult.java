/*
 * Pairs a parsed result of type T with the JSON text it came from, each stored through its own
 * setter.
 */
package com.jieli.jlAI.bean;

public class NluResult<T> {
    private String originalJson;
    private T parseResult;

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public T getParseResult() {
        return parseResult;
    }

    public void setParseResult(T parseResult) {
        this.parseResult = parseResult;
    }
}
