package com.jieli.aimate.bean;

/**
 * One row of the device's file list (FileTransTestActivity), or a status line shown in its place.
 */
public class FileListItem {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "FileListItem{name='" + name + "'}";
    }
}
