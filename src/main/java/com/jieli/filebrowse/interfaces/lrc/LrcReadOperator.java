package com.jieli.filebrowse.interfaces.lrc;

/**
 * Asks the device for the lyrics of the song it plays; true when it was handed to the link.
 */
public interface LrcReadOperator {
    boolean sendLrcReadCmd();
}
