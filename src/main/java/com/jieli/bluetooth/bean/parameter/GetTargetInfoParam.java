/*
 * Mask parameter for the target info request, encoded as MaskParam's four bytes.
 */
package com.jieli.bluetooth.bean.parameter;

public class GetTargetInfoParam extends MaskParam {
    public GetTargetInfoParam(int mask) {
        super(mask);
    }
}
