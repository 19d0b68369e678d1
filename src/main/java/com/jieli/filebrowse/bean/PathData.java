package com.jieli.filebrowse.bean;

import java.util.List;

/**
 * A request about one path on a device storage: type 0 reads readNum entries of the folder from
 * startIndex (1 = first entry), type 1 plays the file the path ends with.
 */
public class PathData {
    private byte type;
    private byte readNum;
    private short startIndex;
    private int devHandler;
    private List<Integer> path;

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getReadNum() {
        return readNum;
    }

    public void setReadNum(byte readNum) {
        this.readNum = readNum;
    }

    public short getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(short startIndex) {
        this.startIndex = startIndex;
    }

    public int getDevHandler() {
        return devHandler;
    }

    public void setDevHandler(int devHandler) {
        this.devHandler = devHandler;
    }

    public List<Integer> getPath() {
        return path;
    }

    public void setPath(List<Integer> path) {
        this.path = path;
    }
}
