/*
 * Starts a microphone capture and returns a status code; a background thread writes the raw PCM to
 * record.pcm in external storage. The recording and session fields are volatile so the writer
 * thread sees stopRecordAndFile and any later start. Each start creates a fresh token, and the
 * writer loops only while the flag is set and its token is still current. The thread owns its
 * AudioRecord and stops and releases it when the loop ends.
 */
package com.jieli.component.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records 16 kHz mono 16-bit PCM from the microphone into a file.
 */
public class AudioManager {
    public static final int SUCCESS = 1;
    public static final int E_NOSDCARD = 1001;
    public static final int E_STATE_RECODING = 1002;
    public static final int E_UNKOWN = 1003;
    private static final int SAMPLE_RATE = 16000;
    private static AudioManager instance;
    private volatile boolean recording;
    /**
     * Token of the latest session. A writer whose token is no longer here stops, even if recording
     * is true again.
     */
    private volatile Object session;
    private String outFilePath;

    public static AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    public int startRecordAndFile() {
        // Refuses while the flag is set. After a stop the flag is false at once, even if the old
        // writer is still finishing.
        if (recording) return E_STATE_RECODING;
        File dir = Environment.getExternalStorageDirectory();
        if (dir == null) return E_NOSDCARD;
        // getMinBufferSize can return a negative error code or a small size, hence the 2048-byte
        // floor here and for the read buffer.
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 2048));
        } catch (Exception e) {
            return E_UNKOWN;
        }
        try {
            record.startRecording();
        } catch (Exception e) {
            // A record that failed to start is released here, because no writer thread will own
            // it.
            record.release();
            return E_UNKOWN;
        }
        // Every session writes the same file. The path is set before the thread opens it, and
        // getOutFilePath returns it.
        outFilePath = new File(dir, "record.pcm").getPath();
        final Object token = new Object();
        // A new token makes any writer left from an earlier session leave its loop.
        session = token;
        recording = true;
        new Thread(() -> {
            byte[] buf = new byte[Math.max(bufferSize, 2048)];
            try (FileOutputStream out = new FileOutputStream(outFilePath)) {
                // A read that returns zero or an error code writes nothing, and the loop simply
                // reads again.
                while (recording && session == token) {
                    int len = record.read(buf, 0, buf.length);
                    if (len > 0) out.write(buf, 0, len);
                }
            } catch (IOException e) {
                // A file error clears the flag only if no newer session has taken over.
                if (session == token) recording = false;
            } finally {
                // Stop and release run on this thread after the last read, so the record is not
                // freed while a read is using it.
                record.stop();
                record.release();
            }
        }).start();
        return SUCCESS;
    }

    public String getOutFilePath() {
        return outFilePath;
    }

    public void stopRecordAndFile() {
        // Only clears the flag. The writer finishes its current read, then closes the file and
        // frees the recorder.
        recording = false;
    }

    public static String getErrorMessage(int code) {
        switch (code) {
            case E_NOSDCARD:
                return "no storage";
            case E_STATE_RECODING:
                return "already recording";
            default:
                return "unknown error";
        }
    }
}
