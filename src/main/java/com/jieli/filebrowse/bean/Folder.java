package com.jieli.filebrowse.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder being browsed: the entries read so far, page by page, and whether the device has sent
 * its last page. The root folder of a storage has no parent and no FileStruct.
 */
public class Folder {
    private final Folder parent;
    private final FileStruct fileStruct;
    private final String name;
    private final List<FileStruct> childFileStructs = new ArrayList<>();
    private boolean loadFinished;

    public Folder(Folder parent, FileStruct fileStruct, String name) {
        this.parent = parent;
        this.fileStruct = fileStruct;
        this.name = name;
    }

    public Folder getParent() {
        return parent;
    }

    /**
     * The storage name, then each folder name after a "/", e.g. "SD card/Music/Pop".
     */
    public String getPathString() {
        return parent == null ? name : parent.getPathString() + "/" + name;
    }

    /**
     * The clusters from the root down to this folder, the root itself giving 0.
     */
    public List<Integer> getPath() {
        List<Integer> path = parent == null ? new ArrayList<Integer>() : parent.getPath();
        path.add(fileStruct == null ? 0 : fileStruct.getCluster());
        return path;
    }

    /**
     * A copy of the entries read so far (a list shown in an adapter is changed there).
     */
    public List<FileStruct> getChildFileStructs() {
        return new ArrayList<>(childFileStructs);
    }

    public void addChildFileStructs(List<FileStruct> fileStructs) {
        childFileStructs.addAll(fileStructs);
    }

    /**
     * @param needChildren when true, a finished folder also has to hold at least one entry
     */
    public boolean isLoadFinished(boolean needChildren) {
        return loadFinished && (!needChildren || !childFileStructs.isEmpty());
    }

    public void setLoadFinished(boolean loadFinished) {
        this.loadFinished = loadFinished;
    }
}
