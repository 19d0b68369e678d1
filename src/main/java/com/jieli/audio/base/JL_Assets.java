/*
 * Copies one asset into a folder under the same name, creating the folder first; returns false
 * when the folder cannot be made or any read or write fails.
 */
package com.jieli.audio.base;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把assets里的文件复制到指定目录
 */
public class JL_Assets {
    private final Context context;

    public JL_Assets(Context context) {
        this.context = context;
    }

    public boolean copyFileToDest(String assetName, String destDir) {
        File dir = new File(destDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // FileOutputStream overwrites an existing file; an asset name with a folder part needs
        // that folder under destDir, or opening the output fails and false is returned.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(new File(dir, assetName))) {
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
