/*
 * Converts a MIDI file to WAV through native code in the "jlaudio" library, which is loaded once
 * when the class is first used. The constructor starts the native module and copies the asset
 * out_spi_all.info into spiInfoDir on external storage. The three-argument midiToWav then passes
 * that copied file's path to the native conversion. Finalization calls jniModuleFinalize.
 */
package com.jieli.audio.midi_decode;

import android.content.Context;
import android.os.Environment;

import com.jieli.audio.base.JL_Assets;

public class JL_MidiDecode {

    /**
     * Computed once when the class loads. It ends with a slash, so a file name can be appended
     * directly, as midiToWav does.
     */
    public static final String spiInfoDir = Environment.getExternalStorageDirectory().getPath() + "/jl_spi_info/";

    static {
        // Runs before any native method of this class can be called.
        System.loadLibrary("jlaudio");
    }

    public JL_MidiDecode(Context context) {
        jniModuleInitialize();
        JL_Assets jl_Assets = new JL_Assets(context);
        // Copies the asset into the same directory that midiToWav builds its path from, so an
        // instance must exist before converting.
        jl_Assets.copyFileToDest("out_spi_all.info", spiInfoDir);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        jniModuleFinalize();
    }

    /**
     * 初始化
     */
    public native int jniModuleInitialize();

    /**
     * Always converts at 16000 Hz; the given sampleRate is not used.
     */
    public int midiToWav(String dir, String midiPath, int sampleRate) {
        return midiToWav(dir, midiPath, 16000, spiInfoDir + "out_spi_all.info");
    }

    public native int midiToWav(String dir, String midiPath, int sampleRate, String piorName);

    public native void jniModuleFinalize();
}
