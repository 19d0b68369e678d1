/*
 * createAudioPlayer must run first; until then every other method does nothing. startPlay runs on
 * the caller's thread. A stopPlay call from another thread ends it by clearing the volatile
 * playing flag, which the write loop checks between chunks.
 */
package com.jieli.JLTuringAi.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays synthesised speech: 16 kHz 16-bit mono PCM through an AudioTrack. startPlay blocks until
 * the audio is written out or stopPlay is called.
 */
public class AudioPlayer {
    public AudioTrack audioTrack;
    public volatile boolean playing;

    public void createAudioPlayer() {
        int bufferSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The buffer is at least 3200 bytes, which is 100 ms of 16 kHz 16-bit mono audio (16000 ×
        // 2 bytes per second).
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 3200), AudioTrack.MODE_STREAM);
    }

    public void startPlay(byte[] data) {
        if (audioTrack == null || data == null) return;
        playing = true;
        audioTrack.play();
        int offset = 0;
        while (playing && offset < data.length) {
            // Writes at most 3200 bytes at a time, so a stop is noticed within about one chunk; a
            // zero or negative count (an error code) ends playback.
            int written = audioTrack.write(data, offset, Math.min(3200, data.length - offset));
            if (written <= 0) break;
            offset += written;
        }
        if (playing) audioTrack.stop();
        playing = false;
    }

    public void pausePlay() {
        if (audioTrack != null && playing) audioTrack.pause();
    }

    public void stopPlay() {
        if (audioTrack == null || !playing) return;
        playing = false;
        audioTrack.stop();
        audioTrack.flush();
    }

    public void release() {
        if (audioTrack != null) {
            playing = false;
            audioTrack.release();
        }
    }

    public boolean isPlay() {
        return playing;
    }
}
