package com.jieli.filebrowse.bean;

/**
 * One storage entry the device reports online. Index below 4 is a storage (SD card, USB), 4 the
 * line-in entry and 5 the clear-cache entry; type 0 is an SD card, 3 line-in, others USB.
 */
public class SDCardBean {
    private int index;
    private int type;
    private int devHandler;
    private String name;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDevHandler() {
        return devHandler;
    }

    public void setDevHandler(int devHandler) {
        this.devHandler = devHandler;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "SDCardBean{index=" + index + ", type=" + type + ", devHandler=" + devHandler + ", name='" + name + "'}";
    }
}
