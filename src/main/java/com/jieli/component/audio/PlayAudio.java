/*
 * Plays a whole PCM buffer through a streaming AudioTrack when the thread runs, and reports to an
 * optional listener on that thread. A setup failure releases the track and reports code -1 with
 * the exception message. After a successful start, the listener sees playAudioStart before the
 * write and playAudioComplete after release.
 */
package com.jieli.component.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays 16 kHz mono 16-bit PCM on its own thread.
 */
public class PlayAudio extends Thread {
    private static final int SAMPLE_RATE = 16000;
    private final byte[] data;
    private final PlayAudioListener listener;

    public PlayAudio(byte[] data, PlayAudioListener listener) {
        this.data = data;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The track buffer is at least 2048 bytes, which also covers a negative error code from
        // getMinBufferSize.
        int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = null;
        try {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 2048), AudioTrack.MODE_STREAM);
            track.play();
        } catch (Exception e) {
            if (track != null) track.release();
            if (listener != null) listener.playAudioError(-1, String.valueOf(e.getMessage()));
            return;
        }
        if (listener != null) listener.playAudioStart();
        // In stream mode this blocks until the whole buffer has been handed to the track.
        track.write(data, 0, data.length);
        track.stop();
        track.release();
        if (listener != null) listener.playAudioComplete();
    }
}
