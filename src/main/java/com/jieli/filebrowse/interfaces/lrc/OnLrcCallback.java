package com.jieli.filebrowse.interfaces.lrc;

/**
 * What the Bluetooth manager hands to lyric reading: each lyric data packet, or the device's
 * failure status.
 */
public interface OnLrcCallback {
    void onLrcDataReceive(byte[] data);

    void onLrcReadFailed(int status);
}
