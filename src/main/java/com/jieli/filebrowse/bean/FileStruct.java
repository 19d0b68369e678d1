package com.jieli.filebrowse.bean;

/**
 * A file or folder on a device storage, as the device lists it: its cluster identifies it inside
 * the storage, devIndex the storage.
 */
public class FileStruct {
    private boolean file;
    private String name;
    private byte devIndex;
    private int cluster;

    public boolean isFile() {
        return file;
    }

    public void setFile(boolean file) {
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getDevIndex() {
        return devIndex;
    }

    public void setDevIndex(byte devIndex) {
        this.devIndex = devIndex;
    }

    public int getCluster() {
        return cluster;
    }

    public void setCluster(int cluster) {
        this.cluster = cluster;
    }

    @Override
    public String toString() {
        return "FileStruct{file=" + file + ", name='" + name + "', devIndex=" + devIndex + ", cluster=" + cluster + "}";
    }
}
