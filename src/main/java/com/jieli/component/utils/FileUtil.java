/*
 * Builds directory paths under external storage, and reads files or compressed byte arrays fully
 * into memory. All reads go through one readAll helper that copies a stream in 4 KB chunks until
 * end of stream.
 */
package com.jieli.component.utils;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipInputStream;

public class FileUtil {

    /**
     * External storage path of appDir/dir1/dir2/dir3 (null parts skipped), created when missing.
     */
    public static String splicingFilePath(String appDir, String dir1, String dir2, String dir3) {
        File file = new File(Environment.getExternalStorageDirectory(), appDir);
        for (String dir : new String[]{dir1, dir2, dir3}) {
            if (dir != null) file = new File(file, dir);
        }
        // mkdirs also creates any missing parent directories.
        if (!file.exists()) file.mkdirs();
        return file.getPath();
    }

    public static byte[] getBytes(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (IOException e) {
            // Any read error, including a missing file, gives null instead of an exception.
            return null;
        }
    }

    /**
     * Unpacks zip (first entry), gzip or zlib data.
     */
    public static byte[] uncompress(byte[] data) throws IOException {
        // Fewer than two bytes cannot hold a format signature, so null is returned.
        if (data == null || data.length < 2) return null;
        // "PK" starts a zip archive. Only the first entry is read, and an archive with no entries
        // gives null.
        if (data[0] == 'P' && data[1] == 'K') {
            try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(data))) {
                return zin.getNextEntry() == null ? null : readAll(zin);
            }
        }
        // 0x1f 0x8b is the gzip magic number.
        if ((data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
            return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
        }
        // Anything else is read as a zlib stream; data that is not one fails with a ZipException,
        // which is an IOException.
        return readAll(new InflaterInputStream(new ByteArrayInputStream(data)));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
        return out.toByteArray();
    }
}
