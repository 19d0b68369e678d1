package com.jieli.bluetooth.bean.parameter;

/**
 * Why the device stopped sending the file list: 0/1 stop (1 = folder finished), 2 play, >2 failure.
 */
public class StopFileBrowseParam extends ByteParam {
    public StopFileBrowseParam() {
        super(0);
    }

    public byte getReason() {
        return (byte) value;
    }
}
