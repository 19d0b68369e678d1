/*
 * Round-trips a MusicHead through the shared int buffer. The header is written by an OutputStream
 * that stores each byte at position, followed by a 0x0A byte. Position is then rewound to 0, the
 * header is read back through an InputStream over the same buffer, and its length is printed.
 */
package com.jieli.audio.test;

import com.jieli.audio.media_player.proxy.MusicHead;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MusicHeadUnitTest {
    //region buffer模拟数据
    /**
     * 上下文Buffer
     */
    public int[] buffer = new int[1024];

    /**
     * 读写位置
     */
    public int position = 0;

    public void test() {
        final MusicHead head = new MusicHead();
        head.contentLength = 10000;
        head.ETag = "\"9c38e0-55c1b887821c0\"";
        head.writeToOutputStream(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                buffer[position++] = b;
            }
        });
        buffer[position++] = 0x0A;
        // Rewinds so reading starts at the first byte written.
        position = 0;

        final MusicHead result = MusicHead.readFromInputStream(new InputStream() {
            @Override
            public int read() throws IOException {
                return buffer[position++];
            }
        });
        System.out.println(result.getHeadLen());
    }
}
