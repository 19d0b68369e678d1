/*
 * Decodes an earphone info response into plain fields. parseResponseData splits the whole payload
 * into typed attributes and switches on each type. Each case fills its own fields: battery levels
 * with charging flags, name, key and LED tables, mic channel, work mode and product ids. Types
 * outside 0 to 6 are ignored. An attribute that is absent, or too short for its case, leaves its
 * fields at their defaults or at the values from an earlier parse.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseResponse;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.ParseDataUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Earphone (ADV) info: LTV attributes, attribute n answers mask bit n of GetADVInfoParam.
 * 0 [left, right, case] quantities with bit 7 = charging, 1 name, 2 keys [keyNum, action,
 * function]..., 3 LEDs [scene, effect]..., 4 mic channel, 5 work mode, 6 [vid, uid, pid] (u16 each).
 * Types 1..5 are also the LTV types of SetADVInfoParam.
 */
public class ADVInfoResponse extends BaseResponse {
    public static final int ATTR_BATTERY = 0;
    public static final int ATTR_NAME = 1;
    public static final int ATTR_KEY = 2;
    public static final int ATTR_LED = 3;
    public static final int ATTR_MIC_CHANNEL = 4;
    public static final int ATTR_WORK_MODE = 5;
    public static final int ATTR_PRODUCT = 6;

    public String deviceName;
    public int vid;
    public int uid;
    public int pid;
    /**
     * Battery levels hold only the low 7 bits of their byte, so they range from 0 to 127, and the
     * top bit goes to the matching charging flag.
     */
    public int leftDeviceQuantity;
    public int rightDeviceQuantity;
    public int chargingBinQuantity;
    public boolean leftCharging;
    public boolean rightCharging;
    public boolean deviceCharging;
    public int micChannel;
    public int workModel;
    public List<KeySettings> keySettingsList = new ArrayList<>();
    public List<LedSettings> ledSettingsList = new ArrayList<>();

    /**
     * One 3-byte group of the key attribute, with each byte passed through byteToInt.
     */
    public static class KeySettings {
        public int keyNum;
        public int action;
        public int function;

        public int getKeyNum() {
            return keyNum;
        }

        public int getAction() {
            return action;
        }

        public int getFunction() {
            return function;
        }
    }

    /**
     * One 2-byte group of the LED attribute.
     */
    public static class LedSettings {
        public int scene;
        public int effect;

        public int getScene() {
            return scene;
        }

        public int getEffect() {
            return effect;
        }
    }

    @Override
    public void parseResponseData(byte[] data) {
        // Attributes are read from offset 0 because this payload has no leading function byte,
        // unlike the set-sys-info payload. If the same type appears twice, the later attribute
        // overwrites the earlier one.
        for (AttrBean attr : ParseDataUtil.parseAttrBeans(data, 0)) {
            byte[] v = attr.getAttrData();
            switch (attr.getType()) {
                case ATTR_BATTERY:
                    // All three bytes are needed or nothing is set. For example, 0x85 gives a
                    // level of 5 with charging true, and 0x32 gives 50 with charging false.
                    if (v.length >= 3) {
                        leftDeviceQuantity = v[0] & 0x7f;
                        leftCharging = (v[0] & 0x80) != 0;
                        rightDeviceQuantity = v[1] & 0x7f;
                        rightCharging = (v[1] & 0x80) != 0;
                        chargingBinQuantity = v[2] & 0x7f;
                        deviceCharging = (v[2] & 0x80) != 0;
                    }
                    break;
                case ATTR_NAME:
                    // Decodes the whole value as UTF-8, so an empty value gives an empty name
                    // rather than null.
                    deviceName = new String(v, Charset.forName("UTF-8"));
                    break;
                case ATTR_KEY:
                    // The list is replaced, not appended to, so each parse reflects only the
                    // latest key attribute. Whole groups of three are read, and leftover bytes are
                    // dropped; for example, 7 bytes give 2 entries and 1 ignored byte.
                    keySettingsList = new ArrayList<>();
                    for (int i = 0; i + 2 < v.length; i += 3) {
                        KeySettings key = new KeySettings();
                        key.keyNum = CHexConver.byteToInt(v[i]);
                        key.action = CHexConver.byteToInt(v[i + 1]);
                        key.function = CHexConver.byteToInt(v[i + 2]);
                        keySettingsList.add(key);
                    }
                    break;
                case ATTR_LED:
                    ledSettingsList = new ArrayList<>();
                    // Reads pairs in the same way; for example, 5 bytes give 2 LED entries and
                    // ignore the last byte.
                    for (int i = 0; i + 1 < v.length; i += 2) {
                        LedSettings led = new LedSettings();
                        led.scene = CHexConver.byteToInt(v[i]);
                        led.effect = CHexConver.byteToInt(v[i + 1]);
                        ledSettingsList.add(led);
                    }
                    break;
                case ATTR_MIC_CHANNEL:
                    // An empty value keeps the previous mic channel.
                    if (v.length > 0) micChannel = CHexConver.byteToInt(v[0]);
                    break;
                case ATTR_WORK_MODE:
                    if (v.length > 0) workModel = CHexConver.byteToInt(v[0]);
                    break;
                case ATTR_PRODUCT:
                    // Six bytes give three two-byte values, taken in the order vid, uid, pid. A
                    // shorter value leaves all three unchanged.
                    if (v.length >= 6) {
                        vid = CHexConver.bytesToInt(v[0], v[1]);
                        uid = CHexConver.bytesToInt(v[2], v[3]);
                        pid = CHexConver.bytesToInt(v[4], v[5]);
                    }
                    break;
            }
        }
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getVid() {
        return vid;
    }

    public int getUid() {
        return uid;
    }

    public int getPid() {
        return pid;
    }

    public int getLeftDeviceQuantity() {
        return leftDeviceQuantity;
    }

    public int getRightDeviceQuantity() {
        return rightDeviceQuantity;
    }

    public int getChargingBinQuantity() {
        return chargingBinQuantity;
    }

    public boolean isLeftCharging() {
        return leftCharging;
    }

    public boolean isRightCharging() {
        return rightCharging;
    }

    public boolean isDeviceCharging() {
        return deviceCharging;
    }

    public int getMicChannel() {
        return micChannel;
    }

    public int getWorkModel() {
        return workModel;
    }

    public List<KeySettings> getKeySettingsList() {
        return keySettingsList;
    }

    public List<LedSettings> getLedSettingsList() {
        return ledSettingsList;
    }
}
