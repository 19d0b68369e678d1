package com.jieli.jlspeex.utils;

/**
 * Codes SpeexManager reports in SpeexState.
 */
public interface Constants {
    int ERR_STATE_NO_CHANGE = 60929;
    int ERR_INPUT_FILE = 60930;
    int ERR_LIB_INIT = 60931;
}
