/*
 * Returns true only for a non-empty path that exists on disk as a file or a directory.
 */
package com.jieli.bluetooth.utils;

import android.text.TextUtils;

import java.io.File;

public class FileUtil {
    public static boolean checkFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
