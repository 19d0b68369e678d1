/*
 * Describes one row of a settings list and carries it between screens. getItemType returns one of
 * the three SETTINGS_LAYOUT constants for the MultiTypeItem adapter. code, nameCode and valueCode
 * hold the numbers behind the shown name and value; in the LED screen they are the parent code,
 * the LED scene and the effect. As a Parcelable the row travels in Bundles: writeToParcel and the
 * Parcel constructor walk the same field order, and the nested ActionItem parcels itself inside
 * it. Getters and setters share the public fields without copying.
 */
package com.jieli.ac693x.settings.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import unnamed.MultiTypeItem;

/**
 * 设备设置条目
 */
public class DeviceSettingsItem implements MultiTypeItem,Parcelable {
    /**
     * Values getItemType can report, one per row layout; LedSettingsActivity builds only
     * SETTINGS_LAYOUT_ONE rows.
     */
    public static final int SETTINGS_LAYOUT_ONE = 0;
    public static final int SETTINGS_LAYOUT_TWO = 1;
    public static final int SETTINGS_LAYOUT_THREE = 2;

    public int itemType;
    public String name;
    public String value;
    public int code;
    public int nameCode;
    public int valueCode;
    public boolean showIcon;
    public boolean selected;
    public boolean hideLine;
    /**
     * In LedSettingsActivity's use this is either null or a four-entry array with the top gap in
     * index 1. The setter stores the given array itself, so later changes to that array show
     * through.
     */
    public int[] margins;
    /**
     * Optional key action data, parceled as a nested Parcelable; it may be null.
     */
    public ActionItem action;

    public ActionItem getAction() {
        return action;
    }

    public int getCode() {
        return code;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public int[] getMargins() {
        return margins;
    }

    public String getName() {
        return name;
    }

    public int getNameCode() {
        return nameCode;
    }

    public String getValue() {
        return value;
    }

    public int getValueCode() {
        return valueCode;
    }

    public boolean isHideLine() {
        return hideLine;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public void setAction(ActionItem action) {
        this.action = action;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setHideLine(boolean hideLine) {
        this.hideLine = hideLine;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameCode(int nameCode) {
        this.nameCode = nameCode;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValueCode(int valueCode) {
        this.valueCode = valueCode;
    }

    @Override
    public String toString() {
        return "DeviceSettingsItem{" +
                "itemType=" + itemType +
                ", name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", code=" + code +
                ", nameCode=" + nameCode +
                ", valueCode=" + valueCode +
                ", margins=" + Arrays.toString(margins) +
                ", action=" + action +
                ", isShowIcon=" + showIcon +
                ", isSelected=" + selected +
                ", isHideLine=" + hideLine +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly; reordering or adding a field on
     * one side only shifts every later read. Margins are written as a length byte followed by
     * writeIntArray, which stores its own length again. For example, {0, 90, 0, 0} writes byte 4
     * and then the array, while null or an empty array writes just byte 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.itemType);
        dest.writeString(this.name);
        dest.writeString(this.value);
        dest.writeParcelable(this.action, flags);
        dest.writeByte((byte) (this.showIcon ? 1 : 0));
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeByte((byte) (this.hideLine ? 1 : 0));
        dest.writeInt(this.code);
        if(null != margins && margins.length > 0){
            dest.writeByte((byte) margins.length);
            dest.writeIntArray(this.margins);
        } else dest.writeByte((byte) 0);

        dest.writeInt(this.valueCode);
        dest.writeInt(this.nameCode);
    }

    public DeviceSettingsItem() {
    }

    /**
     * Reads in writeToParcel's order. The margin length byte only signals that an array follows;
     * the array itself comes from createIntArray, so an empty array written out comes back as
     * null.
     */
    public DeviceSettingsItem(Parcel in) {
        this.itemType = in.readInt();
        this.name = in.readString();
        this.value = in.readString();
        // Uses ActionItem's class loader so the nested parcelable can be rebuilt; a null action
        // written out reads back as null.
        this.action = in.readParcelable(ActionItem.class.getClassLoader());
        this.showIcon = in.readByte() != 0;
        this.selected = in.readByte() != 0;
        this.hideLine = in.readByte() != 0;
        this.code = in.readInt();
        int size = in.readByte();
        if(size > 0){
            this.margins = in.createIntArray();
        }
        this.valueCode = in.readInt();
        this.nameCode = in.readInt();
    }

    /**
     * Lets Bundle.getParcelable and Intent extras rebuild items through the Parcel constructor.
     */
    public static final Creator<DeviceSettingsItem> CREATOR = new Creator<DeviceSettingsItem>() {
        @Override
        public DeviceSettingsItem createFromParcel(Parcel source) {
            return new DeviceSettingsItem(source);
        }

        @Override
        public DeviceSettingsItem[] newArray(int size) {
            return new DeviceSettingsItem[size];
        }
    };

    /**
     * Key action details for a settings row, parceled as two strings then two ints, in the same
     * order its constructor reads them.
     */
    public static class ActionItem implements Parcelable{
        public String keyName;  //按键名字
        public int actionCode;  //按键动作Code
        public String action;  //按键动作名字
        public int keyNum;      //按键键值

        public String getAction() {
            return action;
        }

        public int getActionCode() {
            return actionCode;
        }

        public String getKeyName() {
            return keyName;
        }

        public int getKeyNum() {
            return keyNum;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setActionCode(int actionCode) {
            this.actionCode = actionCode;
        }

        public void setKeyName(String keyName) {
            this.keyName = keyName;
        }

        public void setKeyNum(int keyNum) {
            this.keyNum = keyNum;
        }

        @Override
        public String toString() {
            return "ActionItem{" +
                    "keyName='" + keyName + '\'' +
                    ", actionCode=" + actionCode +
                    ", action='" + action + '\'' +
                    ", keyNum=" + keyNum +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.keyName);
            dest.writeString(this.action);
            dest.writeInt(this.actionCode);
            dest.writeInt(this.keyNum);
        }

        public ActionItem() {
        }

        public ActionItem(Parcel in) {
            this.keyName = in.readString();
            this.action = in.readString();
            this.actionCode = in.readInt();
            this.keyNum = in.readInt();
        }

        public static final Creator<ActionItem> CREATOR = new Creator<ActionItem>() {
            @Override
            public ActionItem createFromParcel(Parcel source) {
                return new ActionItem(source);
            }

            @Override
            public ActionItem[] newArray(int size) {
                return new ActionItem[size];
            }
        };
    }
}
