package com.jieli.JLTuringAi;

/**
 * A result or error code of the Turing platform with its description.
 */
public interface Code {
    int getCode();

    String getDesc();
}
