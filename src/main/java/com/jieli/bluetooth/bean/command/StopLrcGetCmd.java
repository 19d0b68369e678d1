package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandBase;

/**
 * Device request (16) ending a lyric read; its one payload byte is the reason, kept as status.
 */
public class StopLrcGetCmd extends CommandBase {
    public StopLrcGetCmd() {
        super(16, "StopLrcGetCmd");
    }

    @Override
    public void setParamData(byte[] data) {
        if (data != null && data.length > 0) setStatus(data[0] & 0xff);
    }
}
