/*
 * Wraps a list of HistoryBluetoothDevice records, so the whole list can be turned into one JSON
 * string with Gson in toString.
 */
package com.jieli.bluetooth.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

public class HistoryBtDeviceList {
    public List<HistoryBluetoothDevice> list;

    public List<HistoryBluetoothDevice> getList() {
        return list;
    }

    public void setList(List<HistoryBluetoothDevice> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }
}
