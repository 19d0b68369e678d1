package standin;

import com.jieli.jlspeex.SpeexManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the natives of SpeexManager (the maker's libjlspeex/libjnispeex, which can't load
 * on the JVM): speex decoding and encoding with the pure-Java codec of {@link SpeexCodec}. The
 * stream decode runs on the caller's thread (SpeexManager's DecodeStream) until the state is set
 * back to 0, and hands each decoded piece up through onDecodeStreamReceive. Register it in
 * {@code @Config(shadows = ...)}; its constructor does what the real one does without loading the
 * libraries.
 */
@Implements(SpeexManager.class)
public class ShadowSpeexNatives {
    @RealObject
    private SpeexManager real;
    private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    private volatile int state;

    @Implementation
    protected void __constructor__() {
        real.initialized = initNativeID();
        real.executor = Executors.newSingleThreadExecutor();
    }

    @Implementation
    protected boolean initNativeID() {
        return true;
    }

    @Implementation
    protected void saveAudioSteam(byte[] data) {
        queue.add(data);
    }

    @Implementation
    protected int getDecodeStreamState() {
        return state;
    }

    @Implementation
    protected void decodeAudioStream(int newState) {
        state = newState;
        if (newState != 1) {
            return;
        }
        SpeexCodec.Decoder decoder = new SpeexCodec.Decoder();
        try {
            while (state == 1 || !queue.isEmpty()) {
                byte[] data = queue.poll(20, TimeUnit.MILLISECONDS);
                if (data != null) {
                    byte[] pcm = decoder.decode(data);
                    if (pcm.length > 0) {
                        real.onDecodeStreamReceive(pcm.length, pcm);
                    }
                }
            }
        } catch (Exception e) {
            state = 0;
        }
    }

    @Implementation
    protected int decodeAudioFile(String in, String out) {
        try (FileOutputStream os = new FileOutputStream(out)) {
            os.write(new SpeexCodec.Decoder().decode(Files.readAllBytes(Paths.get(in))));
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    @Implementation
    protected int encodeAudioFile(String in, String out) {
        try (FileOutputStream os = new FileOutputStream(out)) {
            os.write(SpeexCodec.encode(Files.readAllBytes(Paths.get(in))));
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
