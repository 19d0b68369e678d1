package com.jieli.bluetooth.bean.parameter;

/**
 * 0 stops, 1 starts the device's ADV info pushes.
 */
public class SetDeviceNotifyAdvInfoParam extends ByteParam {
    public SetDeviceNotifyAdvInfoParam(int op) {
        super(op);
    }
}
