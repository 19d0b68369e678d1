package com.jieli.filebrowse.interfaces.lrc;

/**
 * Hears the reading of the playing song's lyrics; on success the lyrics are in the file at path.
 */
public interface LrcReadObserver {
    void onLrcReadStart();

    void onLrcReadFailed(int errorCode);

    void onLrcReadStop(String path);
}
