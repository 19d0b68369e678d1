/*
 * Mask parameter for the ADV info request, encoded as MaskParam's four bytes.
 */
package com.jieli.bluetooth.bean.parameter;

public class GetADVInfoParam extends MaskParam {
    public GetADVInfoParam(int mask) {
        super(mask);
    }
}
