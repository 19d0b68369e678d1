package standin;

import android.os.Environment;

import com.jieli.audio.midi_decode.JL_MidiDecode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the natives of JL_MidiDecode (the maker's libjlaudio, which can't load on the JVM):
 * midiToWav reads the MIDI file with javax.sound.midi, renders each note as a plain sine tone for
 * its length at 16000 Hz and writes a 16-bit mono WAV into dir, named after the MIDI file
 * (song.mid gives song.wav); the sound-bank file it is given is not read. It answers 0, -1 for a
 * missing file, -2 for one that is not MIDI, -3 when the WAV can't be written. Register it in
 * {@code @Config(shadows = ...)}; its static initializer sets spiInfoDir as the real one does,
 * without loading the library.
 */
@Implements(JL_MidiDecode.class)
public class ShadowJlAudioNatives {
    private static final float RATE = 16000f;

    @Implementation
    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(JL_MidiDecode.class, "spiInfoDir",
                Environment.getExternalStorageDirectory().getPath() + "/jl_spi_info/");
    }

    @Implementation
    protected int jniModuleInitialize() {
        return 0;
    }

    @Implementation
    protected void jniModuleFinalize() {
    }

    @Implementation
    protected int midiToWav(String dir, String midiPath, int sampleRate, String piorName) {
        File midi = new File(midiPath);
        if (!midi.isFile()) {
            return -1;
        }
        Sequence seq;
        try {
            seq = MidiSystem.getSequence(midi);
        } catch (InvalidMidiDataException | IOException e) {
            return -2;
        }
        TreeMap<Long, Integer> tempos = new TreeMap<>(); // tick -> microseconds per quarter note
        for (Track track : seq.getTracks()) {
            for (int i = 0; i < track.size(); i++) {
                MidiMessage m = track.get(i).getMessage();
                if (m instanceof MetaMessage && ((MetaMessage) m).getType() == 0x51) {
                    byte[] d = ((MetaMessage) m).getData();
                    tempos.put(track.get(i).getTick(), (d[0] & 0xff) << 16 | (d[1] & 0xff) << 8 | (d[2] & 0xff));
                }
            }
        }
        double[] pcm = new double[sample(seq, tempos, seq.getTickLength())];
        for (Track track : seq.getTracks()) {
            Map<Integer, MidiEvent> sounding = new HashMap<>(); // channel * 128 + note -> its note-on
            for (int i = 0; i < track.size(); i++) {
                if (!(track.get(i).getMessage() instanceof ShortMessage)) {
                    continue;
                }
                ShortMessage m = (ShortMessage) track.get(i).getMessage();
                if (m.getCommand() == ShortMessage.NOTE_ON || m.getCommand() == ShortMessage.NOTE_OFF) {
                    MidiEvent on = sounding.remove(m.getChannel() * 128 + m.getData1());
                    if (on != null) {
                        tone(pcm, seq, tempos, on, track.get(i).getTick());
                    }
                    if (m.getCommand() == ShortMessage.NOTE_ON && m.getData2() > 0) {
                        sounding.put(m.getChannel() * 128 + m.getData1(), track.get(i));
                    }
                }
            }
            for (MidiEvent on : sounding.values()) {
                tone(pcm, seq, tempos, on, seq.getTickLength());
            }
        }
        byte[] wav = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            int s = (int) (Math.max(-1, Math.min(1, pcm[i])) * 32767);
            wav[2 * i] = (byte) s;
            wav[2 * i + 1] = (byte) (s >> 8);
        }
        File out = new File(dir, midi.getName().replaceFirst("\\.[^.]*$", "") + ".wav");
        try {
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(wav), new AudioFormat(RATE, 16, 1, true, false), pcm.length),
                    AudioFileFormat.Type.WAVE, out);
            return 0;
        } catch (IOException e) {
            return -3;
        }
    }

    /** Adds the note started by on, up to endTick, as a sine at its pitch, louder with its velocity. */
    private static void tone(double[] pcm, Sequence seq, TreeMap<Long, Integer> tempos, MidiEvent on, long endTick) {
        ShortMessage m = (ShortMessage) on.getMessage();
        double hz = 440 * Math.pow(2, (m.getData1() - 69) / 12.0);
        int end = Math.min(pcm.length, sample(seq, tempos, endTick));
        for (int s = sample(seq, tempos, on.getTick()); s < end; s++) {
            pcm[s] += 0.3 * m.getData2() / 127 * Math.sin(2 * Math.PI * hz * s / RATE);
        }
    }

    /** The sample at which tick falls, following the tempo changes (120 bpm until the first). */
    private static int sample(Sequence seq, TreeMap<Long, Integer> tempos, long tick) {
        if (seq.getDivisionType() != Sequence.PPQ) {
            return (int) Math.round(tick * RATE / (seq.getDivisionType() * seq.getResolution()));
        }
        double micros = 0;
        long at = 0;
        int perQuarter = 500000;
        for (Map.Entry<Long, Integer> t : tempos.headMap(tick).entrySet()) {
            micros += (double) (t.getKey() - at) * perQuarter / seq.getResolution();
            at = t.getKey();
            perQuarter = t.getValue();
        }
        micros += (double) (tick - at) * perQuarter / seq.getResolution();
        return (int) Math.round(micros * RATE / 1e6);
    }
}
