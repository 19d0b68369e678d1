package standin;

import com.jieli.bluetooth.bean.command.DataCmd;
import com.jieli.bluetooth.bean.command.StartSpeechCmd;
import com.jieli.bluetooth.bean.command.StopSpeechCmd;
import com.jieli.bluetooth.bean.parameter.StartSpeechParam;
import com.jieli.bluetooth.bean.parameter.StopSpeechParam;

/**
 * Stand-in for an AI speaker's talk button and microphone, for the fake device: pressing asks the
 * app to start a voice session (hold-to-talk), speaking sends the given 16 kHz PCM in real time
 * as the device's speex voice packets (data opcode 1, sub-opcode 4, a few frames each, see
 * SpeexCodec), releasing waits for the speech to be sent and asks the app to stop (reason 0).
 */
public class TalkButton {
    private static final int FRAMES_PER_PACKET = 5;
    private final FakeJlDevice device;
    private Thread microphone;

    public TalkButton(FakeJlDevice device) {
        this.device = device;
    }

    public void press() {
        StartSpeechParam param = new StartSpeechParam();
        param.setType((byte) 1);
        param.setFreq((byte) 16);
        device.push(new StartSpeechCmd(param));
    }

    public void speak(final byte[] pcm) {
        microphone = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] speex = SpeexCodec.encode(pcm);
                int packet = SpeexCodec.frameBytes() * FRAMES_PER_PACKET;
                for (int pos = 0; pos < speex.length; pos += packet) {
                    byte[] data = new byte[Math.min(packet, speex.length - pos)];
                    System.arraycopy(speex, pos, data, 0, data.length);
                    device.push(new DataCmd(4, data));
                    try {
                        Thread.sleep(20 * FRAMES_PER_PACKET);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        microphone.start();
    }

    /** True while the speech is still being sent. */
    public boolean isSpeaking() {
        return microphone != null && microphone.isAlive();
    }

    public void release() {
        StopSpeechParam param = new StopSpeechParam();
        param.setReason((byte) 0);
        device.push(new StopSpeechCmd(param));
    }
}
