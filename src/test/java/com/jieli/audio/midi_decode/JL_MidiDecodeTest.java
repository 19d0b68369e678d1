/*
 * Writes a two-note MIDI file, converts it with JL_MidiDecode and reads the resulting WAV back. It
 * checks the format, the length, and that sound is present in the half where each note plays. The
 * decoder's native calls go through the ShadowJlAudioNatives shadow. The constructor must have
 * placed the SPI info file before midiToWav runs.
 */
package com.jieli.audio.midi_decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.io.DataInputStream;
import java.io.File;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.ShadowJlAudioNatives;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJlAudioNatives.class)
public class JL_MidiDecodeTest {

    @Test
    public void twoNotesBecomeASecondOfWav() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Sequence seq = new Sequence(Sequence.PPQ, 480); // at the default 120 bpm, 480 ticks are half a second
        Track track = seq.createTrack();
        // Note 60 spans ticks 0 to 480 and note 67 spans ticks 480 to 960. The sequence therefore
        // lasts 960 ticks, which is one second at 120 bpm.
        for (int[] note : new int[][] {{60, 0}, {67, 480}}) {
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, note[0], 100), note[1]));
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, note[0], 0), note[1] + 480));
        }
        File midi = new File(app.getCacheDir(), "song.mid");
        // Type 0 writes the single track as a standard MIDI file in the app cache.
        MidiSystem.write(seq, 0, midi);

        JL_MidiDecode decode = new JL_MidiDecode(app);
        assertTrue(new File(JL_MidiDecode.spiInfoDir, "out_spi_all.info").isFile());
        // The call asks for 44100, but the assertions below expect a 16000 Hz file, so the output
        // rate is not the one passed in. The output takes the MIDI file's base name and becomes
        // song.wav in the files directory.
        assertEquals(0, decode.midiToWav(app.getFilesDir().getPath(), midi.getPath(), 44100));
        try (AudioInputStream wav = AudioSystem.getAudioInputStream(new File(app.getFilesDir(), "song.wav"))) {
            assertEquals(16000f, wav.getFormat().getSampleRate(), 0);
            assertEquals(16000, wav.getFrameLength());
            // 16000 frames in 32000 bytes means 2 bytes per frame. Each half of 16000 bytes holds
            // 8000 samples, which is half a second.
            byte[] pcm = new byte[32000];
            new DataInputStream(wav).readFully(pcm);
            for (int half = 0; half < 2; half++) { // each note sounds in its half
                int loudest = 0;
                for (int i = half * 16000; i < half * 16000 + 16000; i += 2) {
                    // Builds one little-endian sample from its low byte, masked to stay unsigned,
                    // and its high byte shifted up by 8. The short cast restores the sign before
                    // the magnitude is taken.
                    loudest = Math.max(loudest, Math.abs((short) (pcm[i] & 0xff | pcm[i + 1] << 8)));
                }
                assertTrue(loudest > 5000);
            }
        }
        // A MIDI path that was never written must give a negative result rather than 0.
        assertTrue(decode.midiToWav(app.getFilesDir().getPath(), new File(app.getCacheDir(), "none.mid").getPath(), 16000) < 0);
    }
}
