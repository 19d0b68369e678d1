/*
 * Writers append copies of chunks to a queue and wake any waiting reader. A reader drains the
 * current chunk before taking the next, and gets -1 once the queue is empty after end. All state
 * is guarded by the object's own lock, so write, end and read may run on different threads.
 */
package com.jieli.jlAI.impl.baidu.asr;

import java.io.InputStream;
import java.util.ArrayDeque;

/**
 * The PCM pipe the recogniser reads while the device's audio is written in. A read waits for
 * audio until the stream is ended.
 */
public class BaiduVoiceStream extends InputStream {
    private final ArrayDeque<byte[]> chunks = new ArrayDeque<>();
    private byte[] current;
    private int pos;
    private boolean ended;

    public synchronized void reset() {
        chunks.clear();
        // Leaving pos as it is does no harm: with current null, the next read fetches a chunk and
        // sets pos to 0.
        current = null;
        ended = false;
    }

    public synchronized void write(byte[] data) {
        if (data != null && data.length > 0 && !ended) {
            // Copies the chunk so that a caller reusing its buffer cannot change audio still in
            // the queue; empty arrays and writes after end are dropped.
            chunks.add(data.clone());
            notifyAll();
        }
    }

    public synchronized void end() {
        ended = true;
        notifyAll();
    }

    @Override
    public int read() {
        byte[] one = new byte[1];
        // Masks to 0..255 so a byte of 0xFF is not mistaken for the -1 end marker.
        return read(one, 0, 1) < 1 ? -1 : one[0] & 0xff;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) {
        // Loops until a chunk has unread bytes. The queue is polled again after every wake-up,
        // because a notify can come from end as well as from write.
        while (current == null || pos >= current.length) {
            current = chunks.poll();
            pos = 0;
            if (current == null) {
                if (ended) {
                    return -1;
                }
                try {
                    // wait releases the lock so write and end can run; an interrupt is treated as
                    // end of data.
                    wait();
                } catch (InterruptedException e) {
                    return -1;
                }
            }
        }
        // Returns at most the rest of the current chunk, so a 3200-byte chunk read with len 1024
        // gives 1024, 1024, 1024, then 128.
        int n = Math.min(len, current.length - pos);
        System.arraycopy(current, pos, b, off, n);
        pos += n;
        return n;
    }

    @Override
    public void close() {
        end();
    }
}
