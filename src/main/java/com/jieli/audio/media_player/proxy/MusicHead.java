/*
 * Writes and parses the text header at the start of a proxy cache file, holding the body length
 * and ETag. The header's byte length, counted while reading, tells MediaPlayerProxy2 where the
 * body begins and whether the file is complete.
 */
package com.jieli.audio.media_player.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 缓存文件头：每行一个"名: 值"，空行结束(空行由写缓存的一方追加)
 */
public class MusicHead {
    private static final Charset ASCII = Charset.forName("US-ASCII");
    /**
     * -1 means unknown; it stays -1 if the header has no Content-Length line.
     */
    public long contentLength = -1;
    public String ETag;
    private int headLen;

    public void writeToOutputStream(OutputStream out) {
        String head = "Content-Length: " + contentLength + "\n" + "ETag: " + (ETag == null ? "" : ETag) + "\n";
        try {
            out.write(head.getBytes(ASCII));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读到空行为止，失败返回null
     */
    public static MusicHead readFromInputStream(InputStream in) {
        MusicHead head = new MusicHead();
        StringBuilder line = new StringBuilder();
        try {
            int b;
            while ((b = in.read()) != -1) {
                // Every byte read is counted, newlines and the closing blank line included, so
                // afterwards the stream sits at the first body byte; e.g. Content-Length 1000 and
                // ETag abc give 21 + 10 + 1 = 32 bytes, so a complete file is 1032 bytes long.
                head.headLen++;
                if (b != '\n') {
                    line.append((char) b);
                    continue;
                }
                if (line.length() == 0) {
                    return head;
                }
                String s = line.toString();
                line.setLength(0);
                if (s.startsWith("Content-Length: ")) {
                    head.contentLength = Long.parseLong(s.substring(16).trim());
                } else if (s.startsWith("ETag: ")) {
                    head.ETag = s.substring(6);
                }
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        // Reaching the end of the stream before the blank line, or an unreadable length, gives
        // null.
        return null;
    }

    public int getHeadLen() {
        return headLen;
    }
}
