/*
 * Wraps native Speex routines, loaded from two libraries, that encode and decode audio files and
 * decode a live stream. File jobs are Thread objects handed to a single-thread executor. Each
 * reports to the listener through SpeexState: state 1 on start, 2 with the native return code on
 * finish, or -1 with an error code. For streaming, decodeVoiceStream(1) starts an AddAudioStream
 * worker that feeds queued chunks to native code and a DecodeStream thread that runs the native
 * decoder. decodeVoiceStream(0) stops the decoder. addVoiceStream only has an effect after a
 * successful decodeVoiceStream(1), and release() tears everything down.
 */
package com.jieli.jlspeex;

import android.text.TextUtils;
import android.util.Log;

import com.jieli.jlspeex.interfaces.OnSpeexListener;
import com.jieli.jlspeex.utils.Constants;
import com.jieli.jlspeex.utils.SpeexState;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class SpeexManager implements Constants {
    /**
     * Values for decodeVoiceStream: handleStreamState treats 1 as start and any other value, such
     * as 0, as stop.
     */
    public static final int STATE_DECODE_STREAM_START = 1;
    public static final int STATE_DECODE_STREAM_STOP = 0;
    /**
     * Current stream decode thread, or null when none is running; startDecodeStream creates a new
     * one only while this is null.
     */
    public DecodeStream decodeStream;
    /**
     * Set by the constructor and cleared by release(); every public entry point checks it first
     * and reports error 60931 when it is false.
     */
    public boolean initialized;
    /**
     * Feeder thread for stream data; set to null by release() and by the thread's own run() when
     * it exits.
     */
    public AddAudioStream addStream;
    public OnSpeexListener listener;
    public boolean logEnabled = true;
    /**
     * Its return value becomes the result field of the finish report in DecodeFile.
     */
    public final native int decodeAudioFile(String str, String str2);

    public final native void decodeAudioStream(int i);

    public final native int encodeAudioFile(String str, String str2);

    /**
     * decodeVoiceStream compares the requested state with this value to reject a request that
     * changes nothing.
     */
    public final native int getDecodeStreamState();

    public final native boolean initNativeID();

    /**
     * Receives every non-empty chunk that the feeder thread takes from its queue.
     */
    public final native void saveAudioSteam(byte[] bArr);

    /**
     * A single worker, so file jobs run one at a time in the order they were submitted.
     */
    public ExecutorService executor;

    private class AddAudioStream extends Thread {
        public volatile boolean running;
        /**
         * Unbounded, so put() does not block; its monitor is also used for wait and notify between
         * addData and run.
         */
        public final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        /**
         * Set by the worker just before it may wait and cleared when it takes an item; addData
         * reads it to decide whether to notify.
         */
        public volatile boolean waiting;

        public AddAudioStream() {
        }

        public void addData(byte[] data) {
            try {
                this.queue.put(data);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Wake the worker only if it is blocked on an empty queue.
            if (this.waiting) {
                synchronized (this.queue) {
                    this.queue.notify();
                }
            }
        }

        @Override
        public void run() {
            // The worker holds the queue monitor for the whole loop and releases it only inside
            // wait(); the queue's own locking lets put() proceed without the monitor.
            synchronized (this.queue) {
                while (this.running) {
                    if (this.queue.isEmpty()) {
                        try {
                            this.waiting = true;
                            // The second check catches an item put before waiting became true,
                            // whose producer skipped the notify; without it the worker could wait
                            // while data is queued.
                            if (this.queue.isEmpty()) {
                                this.queue.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        this.waiting = false;
                        byte[] poll = this.queue.poll();
                        if (poll != null) {
                            try {
                                SpeexManager.this.saveAudioData(poll);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                // A failing native save ends the loop, after which the remaining
                                // queue is dropped.
                                this.running = false;
                            }
                        }
                    }
                }
            }
            this.queue.clear();
            // Clears the manager's reference so that the next handleStreamState(1) creates a fresh
            // feeder.
            SpeexManager.this.addStream = null;
        }

        @Override
        public synchronized void start() {
            // Set before the thread starts so the run loop does not exit at once.
            this.running = true;
            super.start();
        }

        /**
         * The notify wakes a worker blocked in wait(), which then sees running as false and leaves
         * the loop.
         */
        public synchronized void stopThread() {
            this.running = false;
            synchronized (this.queue) {
                this.queue.notify();
            }
        }
    }

    private class DecodeFile extends Thread {
        public String inputFile;
        public String outputFile;

        public DecodeFile(String inputFile, String outputFile) {
            this.inputFile = inputFile;
            this.outputFile = outputFile;
        }

        @Override
        public void run() {
            super.run();
            // TextUtils.isEmpty is true for null or zero-length text; such paths fail with 60929
            // before any start report.
            if (TextUtils.isEmpty(this.inputFile) || TextUtils.isEmpty(this.outputFile)) {
                if (SpeexManager.this.listener != null) {
                    SpeexManager.this.listener.onDecodeFileStateChange(new SpeexState(-1, 0, 60929, (String) null));
                }
            } else {
                if (SpeexManager.this.listener != null) {
                    SpeexManager.this.listener.onDecodeFileStateChange(new SpeexState(1, 0, 0, (String) null));
                }
                // A missing input file fails with 60930, after the start report has already been
                // sent.
                if (new File(this.inputFile).exists()) {
                    int ret = SpeexManager.this.decodeFileInternal(this.inputFile, this.outputFile);
                    if (SpeexManager.this.listener != null) {
                        SpeexManager.this.listener.onDecodeFileStateChange(new SpeexState(2, ret, 0, this.outputFile));
                    }
                } else if (SpeexManager.this.listener != null) {
                    SpeexManager.this.listener.onDecodeFileStateChange(new SpeexState(-1, 0, 60930, (String) null));
                }
            }
        }
    }

    private class DecodeStream extends Thread {
        public int streamState;

        @Override
        public void run() {
            super.run();
            if (SpeexManager.this.listener != null) {
                SpeexManager.this.listener.onDecodeStreamStateChange(new SpeexState(1, 0, 0, (String) null));
            }
            SpeexManager.this.logDebug("decodeStream before.");
            // The native decode runs on this thread; the finish report with result 1 follows only
            // after it returns.
            SpeexManager.this.handleDecodeState(this.streamState);
            SpeexManager.this.logDebug("decodeStream after.");
            if (SpeexManager.this.listener != null) {
                SpeexManager.this.listener.onDecodeStreamStateChange(new SpeexState(2, 1, 0, (String) null));
            }
            // Clears the reference, if it still points to this thread, after the native call
            // returns, so a later start creates a new thread.
            if (SpeexManager.this.decodeStream == this) {
                SpeexManager.this.decodeStream = null;
            }
        }

        @Override
        public synchronized void start() {
            // The stream is always started with state 1, which is passed to native code in run().
            this.streamState = 1;
            super.start();
        }

        /**
         * Runs the native call with 0 on the caller's thread, not on the decode thread.
         */
        public synchronized void stopDecode() {
            SpeexManager.this.handleDecodeState(0);
        }
    }

    private class EncodeFile extends Thread {
        public String inputFile;
        public String outputFile;

        public EncodeFile(String inputFile, String outputFile) {
            this.inputFile = inputFile;
            this.outputFile = outputFile;
        }

        @Override
        public void run() {
            super.run();
            if (TextUtils.isEmpty(this.inputFile) || TextUtils.isEmpty(this.outputFile)) {
                if (SpeexManager.this.listener != null) {
                    SpeexManager.this.listener.onEncodeFileStateChange(new SpeexState(-1, 0, 60929, (String) null));
                }
            } else {
                if (SpeexManager.this.listener != null) {
                    SpeexManager.this.listener.onEncodeFileStateChange(new SpeexState(1, 0, 0, (String) null));
                }
                if (new File(this.inputFile).exists()) {
                    int ret = SpeexManager.this.doEncodeFile(this.inputFile, this.outputFile);
                    if (SpeexManager.this.listener != null) {
                        SpeexManager.this.listener.onEncodeFileStateChange(new SpeexState(2, ret, 0, this.outputFile));
                    }
                } else if (SpeexManager.this.listener != null) {
                    SpeexManager.this.listener.onEncodeFileStateChange(new SpeexState(-1, 0, 60930, (String) null));
                }
            }
        }
    }

    /**
     * initialized is true only if both libraries load and initNativeID() returns true. The
     * executor is created last, so it stays null if an earlier step throws.
     */
    public SpeexManager() {
        try {
            System.loadLibrary("jlspeex");
            System.loadLibrary("jnispeex");
            this.initialized = initNativeID();
            this.executor = Executors.newSingleThreadExecutor();
        } catch (Throwable e) {
            e.printStackTrace();
            this.initialized = false;
        }
    }

    /**
     * Forwards a decoded chunk and its length to the listener; does nothing when none is
     * registered.
     */
    public void onDecodeStreamReceive(int length, byte[] data) {
        if (this.listener != null) {
            this.listener.onStream(length, data);
        }
    }

    public final int doEncodeFile(String inFile, String outFile) {
        if (!this.initialized) {
            // This -1 reaches the listener as the result of EncodeFile's finish report.
            return -1;
        }
        return encodeAudioFile(inFile, outFile);
    }

    public final int decodeFileInternal(String inFile, String outFile) {
        // Has no initialized check; decodeFile checks before it submits the job.
        return decodeAudioFile(inFile, outFile);
    }

    public final void handleDecodeState(int state) {
        logDebug("decodeStream :: state = " + state);
        decodeAudioStream(state);
    }

    public final void saveAudioData(byte[] buf) {
        // Null and empty buffers are dropped without reaching native code.
        if (buf != null && buf.length > 0) {
            saveAudioSteam(buf);
        }
    }

    /**
     * For 1, it reuses a running feeder or creates one, then starts a decoder if none exists; any
     * other value stops only the decoder, so the feeder keeps running until release().
     */
    public final void handleStreamState(int state) {
        if (state == 1) {
            if (this.addStream == null || !this.addStream.running) {
                this.addStream = new AddAudioStream();
                this.addStream.start();
            }
            startDecodeStream();
            return;
        }
        stopDecodeStream();
    }

    public final void startDecodeStream() {
        if (this.decodeStream == null) {
            this.decodeStream = new DecodeStream();
            this.decodeStream.start();
        }
    }

    public final void stopDecodeStream() {
        if (this.decodeStream != null) {
            this.decodeStream.stopDecode();
            // Dropped after stopDecode so that a later start creates a new thread, even if the old
            // one has not yet returned from native code.
            this.decodeStream = null;
        }
    }

    public void registerOnSpeexListener(OnSpeexListener l) {
        this.listener = l;
    }

    public void release() {
        // Cleared first so that calls made during teardown are rejected.
        this.initialized = false;
        if (this.executor != null) {
            this.executor.shutdownNow();
        }
        if (this.addStream != null) {
            this.addStream.stopThread();
            this.addStream = null;
        }
        stopDecodeStream();
        // Cleared last; callbacks from threads that finish later find it null and are skipped.
        this.listener = null;
    }

    public void addVoiceStream(byte[] data) {
        if (!this.initialized) {
            if (this.listener != null) {
                this.listener.onDecodeStreamStateChange(new SpeexState(-1, 0, 60931, "speex lib init failed."));
            }
        } else if (this.addStream != null) {
            this.addStream.addData(data);
        }
    }

    public boolean decodeVoiceStream(int state) {
        if (!this.initialized) {
            if (this.listener != null) {
                this.listener.onDecodeStreamStateChange(new SpeexState(-1, 0, 60931, "speex lib init failed."));
            }
            return false;
        } else if (state == getDecodeStreamState()) {
            if (this.listener != null) {
                this.listener.onDecodeStreamStateChange(new SpeexState(-1, 0, 60929, "speex state no change."));
            }
            return false;
        } else {
            handleStreamState(state);
            return true;
        }
    }

    public int getStreamState() {
        return getDecodeStreamState();
    }

    public void encodeFile(String from, String to) {
        if (!this.initialized) {
            if (this.listener != null) {
                this.listener.onEncodeFileStateChange(new SpeexState(-1, 0, 60931, "speex lib init failed."));
            }
        } else if (this.executor != null && !this.executor.isShutdown()) {
            // The executor calls run() directly on its own worker as a Runnable; start() is never
            // called, so no extra thread is created.
            this.executor.submit(new EncodeFile(from, to));
        }
    }

    public void decodeFile(String from, String to) {
        if (!this.initialized) {
            if (this.listener != null) {
                this.listener.onDecodeFileStateChange(new SpeexState(-1, 0, 60931, "speex lib init failed."));
            }
        } else if (this.executor != null && !this.executor.isShutdown()) {
            this.executor.submit(new DecodeFile(from, to));
        }
    }

    public final void logDebug(String msg) {
        if (this.logEnabled) {
            // Logs at warning level; output is on by default through logEnabled.
            Log.w("SpeexManager", msg);
        }
    }
}
