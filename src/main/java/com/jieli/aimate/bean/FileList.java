package com.jieli.aimate.bean;

import java.util.List;

/**
 * The device's file list as FileTransTestActivity reads it: the device's JSON array wrapped as {"root": [...]}.
 */
public class FileList {
    private List<FileListItem> root;

    public List<FileListItem> getRoot() {
        return root;
    }

    @Override
    public String toString() {
        return "FileList{root=" + root + '}';
    }
}
