/*
 * Decodes a target info response into plain fields. parseResponseData splits the payload into
 * typed attributes from offset 0 and switches on each type. Each case fills its own fields: text
 * attributes are decoded as UTF-8, single bytes go through byteToInt, addresses go through
 * bytesToAddress, and the function mask is built from four bytes. Types outside 0 to 10 are
 * ignored. An attribute that is absent, or too short for its case, leaves its fields at their
 * defaults or at the values from an earlier parse, so only the fields the device sent are
 * meaningful.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseResponse;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.ParseDataUtil;

import java.nio.charset.Charset;

/**
 * Target info: LTV attributes, attribute n answers mask bit n of GetTargetInfoParam.
 * 0 version name, 1 protocol version, 2 sdk type, 3 [max volume, volume], 4 current function,
 * 5 int32 function mask, 6 [edr addr(6), edr status, edr profile], 7 ble addr(6), 8 license,
 * 9 AI type, 10 [mandatory upgrade flag, double backup].
 */
public class TargetInfoResponse extends BaseResponse {
    public static final int ATTR_VERSION_NAME = 0;
    public static final int ATTR_PROTOCOL_VERSION = 1;
    public static final int ATTR_SDK_TYPE = 2;
    public static final int ATTR_VOLUME = 3;
    public static final int ATTR_CUR_FUNCTION = 4;
    public static final int ATTR_FUNCTION_MASK = 5;
    public static final int ATTR_EDR = 6;
    public static final int ATTR_BLE_ADDR = 7;
    public static final int ATTR_LICENSE = 8;
    public static final int ATTR_TYPE = 9;
    public static final int ATTR_UPGRADE = 10;

    public String versionName;
    public String protocolVersion;
    public int sdkType;
    public int maxVolume;
    public int volume;
    /**
     * Kept as the raw signed byte, unlike the other single-byte fields, so values above 127 read
     * as negative here.
     */
    public byte curFunction;
    public int functionMask;
    public String edrAddr;
    public int edrStatus;
    public int edrProfile;
    public String bleAddr;
    public String license;
    public int type;
    public int mandatoryUpgradeFlag;
    public boolean supportDoubleBackup;

    @Override
    public void parseResponseData(byte[] data) {
        // Looked up once and shared by the three text attributes.
        Charset utf8 = Charset.forName("UTF-8");
        for (AttrBean attr : ParseDataUtil.parseAttrBeans(data, 0)) {
            byte[] v = attr.getAttrData();
            switch (attr.getType()) {
                case ATTR_VERSION_NAME:
                    // The whole value is decoded, so an empty attribute gives an empty string
                    // rather than null.
                    versionName = new String(v, utf8);
                    break;
                case ATTR_PROTOCOL_VERSION:
                    protocolVersion = new String(v, utf8);
                    break;
                case ATTR_SDK_TYPE:
                    if (v.length > 0) sdkType = CHexConver.byteToInt(v[0]);
                    break;
                case ATTR_VOLUME:
                    // Both bytes are needed; a single byte leaves both maxVolume and volume
                    // unchanged. For example, [16, 8] gives volume 8 of 16.
                    if (v.length > 1) {
                        maxVolume = CHexConver.byteToInt(v[0]);
                        volume = CHexConver.byteToInt(v[1]);
                    }
                    break;
                case ATTR_CUR_FUNCTION:
                    if (v.length > 0) curFunction = v[0];
                    break;
                case ATTR_FUNCTION_MASK:
                    // Needs at least four bytes, and the whole value array is handed to
                    // bytesToInt.
                    if (v.length >= 4) functionMask = CHexConver.bytesToInt(v);
                    break;
                case ATTR_EDR:
                    // The value is laid out as a 6-byte address followed by a status byte at index
                    // 6 and a profile byte at index 7, so 8 bytes are required.
                    if (v.length >= 8) {
                        edrAddr = CHexConver.bytesToAddress(v, 0);
                        edrStatus = CHexConver.byteToInt(v[6]);
                        edrProfile = CHexConver.byteToInt(v[7]);
                    }
                    break;
                case ATTR_BLE_ADDR:
                    // Only the first six bytes form the address; any extra bytes are ignored.
                    if (v.length >= 6) bleAddr = CHexConver.bytesToAddress(v, 0);
                    break;
                case ATTR_LICENSE:
                    license = new String(v, utf8);
                    break;
                case ATTR_TYPE:
                    if (v.length > 0) type = CHexConver.byteToInt(v[0]);
                    break;
                case ATTR_UPGRADE:
                    // Any non-zero second byte counts as double-backup support; for example, [1,
                    // 2] gives flag 1 and true.
                    if (v.length > 1) {
                        mandatoryUpgradeFlag = CHexConver.byteToInt(v[0]);
                        supportDoubleBackup = v[1] != 0;
                    }
                    break;
            }
        }
    }

    public String getVersionName() {
        return versionName;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public int getSdkType() {
        return sdkType;
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public int getVolume() {
        return volume;
    }

    public byte getCurFunction() {
        return curFunction;
    }

    public int getFunctionMask() {
        return functionMask;
    }

    public String getEdrAddr() {
        return edrAddr;
    }

    public int getEdrStatus() {
        return edrStatus;
    }

    public int getEdrProfile() {
        return edrProfile;
    }

    public String getBleAddr() {
        return bleAddr;
    }

    public String getLicense() {
        return license;
    }

    public int getType() {
        return type;
    }

    public int getMandatoryUpgradeFlag() {
        return mandatoryUpgradeFlag;
    }

    public boolean isSupportDoubleBackup() {
        return supportDoubleBackup;
    }

    /**
     * Leaves out protocolVersion, license, type and supportDoubleBackup.
     */
    @Override
    public String toString() {
        return "TargetInfoResponse{versionName=" + versionName + ", sdkType=" + sdkType + ", volume=" + volume + "/" + maxVolume
                + ", curFunction=" + curFunction + ", functionMask=" + functionMask + ", edrAddr=" + edrAddr
                + ", edrStatus=" + edrStatus + ", edrProfile=" + edrProfile + ", bleAddr=" + bleAddr
                + ", mandatoryUpgradeFlag=" + mandatoryUpgradeFlag + "}";
    }
}
