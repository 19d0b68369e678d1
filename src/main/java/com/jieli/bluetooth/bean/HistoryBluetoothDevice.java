/*
 * Parcelable record of a device's name, chip type, type and address. Equality and the hash use
 * only address, so records with the same address count as one entry in hash-based collections. The
 * parcel constructor and writeToParcel must keep the same field order (name, type, address,
 * chipType). toString returns the record as JSON through Gson.
 */
package com.jieli.bluetooth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class HistoryBluetoothDevice implements Parcelable {

    public String name;
    public int chipType;
    public int type;
    public String address;

    public HistoryBluetoothDevice() {
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HistoryBluetoothDevice)) return false;
        HistoryBluetoothDevice device = (HistoryBluetoothDevice) obj;
        // Returns false when the other record's address is null, so two records with null
        // addresses never compare equal.
        return device.getAddress() != null && device.getAddress().equals(this.address);
    }

    @Override
    public int hashCode() {
        // Follows equals: a null address hashes to 0.
        return address != null ? address.hashCode() : 0;
    }

    public String getAddress() {
        return address;
    }

    public int getChipType() {
        return chipType;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setChipType(int chipType) {
        this.chipType = chipType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Gson writes the four fields as a JSON object.
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    /**
     * Reads in the exact order writeToParcel writes. Changing one side without the other would put
     * values into the wrong fields.
     */
    public HistoryBluetoothDevice(Parcel in) {
        name = in.readString();
        type = in.readInt();
        address = in.readString();
        chipType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(address);
        dest.writeInt(chipType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable uses this to rebuild instances via the parcel constructor and to make typed
     * arrays.
     */
    public static final Creator<HistoryBluetoothDevice> CREATOR = new Creator<HistoryBluetoothDevice>() {
        @Override
        public HistoryBluetoothDevice createFromParcel(Parcel in) {
            return new HistoryBluetoothDevice(in);
        }

        @Override
        public HistoryBluetoothDevice[] newArray(int size) {
            return new HistoryBluetoothDevice[size];
        }
    };
}
