/*
 * Wraps one format string, which is given at construction and can be replaced later.
 */
package com.jieli.aimate.bluetooth.bean;

public class FileFormatInfo {
    public  String format;

    public FileFormatInfo(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
