/*
 * Opens a file for reading by path, and returns null instead of throwing when it cannot be opened.
 */
package com.jieli.component.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class StreamUtil {

    public static FileInputStream getFileInputStream(String path) {
        try {
            return new FileInputStream(path);
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
