package standin;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

import java.io.ByteArrayOutputStream;
import java.io.StreamCorruptedException;

/**
 * The speaker's voice codec as the stand-ins use it: speex (pure-Java JSpeex) on 16 kHz 16-bit
 * mono PCM, wide band, constant quality, so every encoded 20 ms frame has the same size. Mode and
 * quality are the settings "stub.speex.mode" (1) and "stub.speex.quality" (8). The device stand-in
 * encodes with it; the stand-in of SpeexManager's natives decodes with it.
 */
public class SpeexCodec {
    public static final int SAMPLE_RATE = 16000;

    static int mode() {
        return Integer.getInteger("stub.speex.mode", 1);
    }

    static int quality() {
        return Integer.getInteger("stub.speex.quality", 8);
    }

    private static SpeexEncoder encoder() {
        SpeexEncoder encoder = new SpeexEncoder();
        encoder.init(mode(), quality(), SAMPLE_RATE, 1);
        return encoder;
    }

    /** Encodes PCM (a whole number of frames is used; a partial last frame is padded with silence). */
    public static byte[] encode(byte[] pcm) {
        SpeexEncoder encoder = encoder();
        int frame = encoder.getFrameSize() * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[frame];
        byte[] bits = new byte[1024];
        for (int pos = 0; pos < pcm.length; pos += frame) {
            java.util.Arrays.fill(buf, (byte) 0);
            System.arraycopy(pcm, pos, buf, 0, Math.min(frame, pcm.length - pos));
            encoder.processData(buf, 0, frame);
            out.write(bits, 0, encoder.getProcessedData(bits, 0));
        }
        return out.toByteArray();
    }

    /** Bytes of one encoded frame. */
    public static int frameBytes() {
        SpeexEncoder encoder = encoder();
        encoder.processData(new byte[encoder.getFrameSize() * 2], 0, encoder.getFrameSize() * 2);
        return encoder.getProcessedDataByteSize();
    }

    /** Decodes whole frames one after another. */
    public static class Decoder {
        private final SpeexDecoder decoder = new SpeexDecoder();
        private final int frameBytes = frameBytes();
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

        public Decoder() {
            decoder.init(mode(), SAMPLE_RATE, 1, false);
        }

        /** PCM of the whole frames received so far; the rest of a frame waits for more bytes. */
        public byte[] decode(byte[] data) throws StreamCorruptedException {
            pending.write(data, 0, data.length);
            byte[] all = pending.toByteArray();
            int whole = all.length / frameBytes * frameBytes;
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int pos = 0; pos < whole; pos += frameBytes) {
                decoder.processData(all, pos, frameBytes);
                pcm.write(buf, 0, decoder.getProcessedData(buf, 0));
            }
            pending.reset();
            pending.write(all, whole, all.length - whole);
            return pcm.toByteArray();
        }
    }
}
