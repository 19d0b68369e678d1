package com.jieli.aimate.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.jieli.aimate.MusicSupport;
import com.jieli.aimate.TestSupport;
import com.jieli.aimate.bean.SpeechRecord;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.utils.RecordUtil;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.Music;
import com.jieli.bluetooth.bean.command.StartSpeechCmd;
import com.jieli.bluetooth.bean.command.StopSpeechCmd;
import com.jieli.bluetooth.bean.parameter.StartSpeechParam;
import com.jieli.bluetooth.bean.parameter.StopSpeechParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.TuringServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceDialogueTest {
    private TuringServer server;
    private JL_MediaPlayer player;
    private BluetoothDevice device;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        MusicSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData.putString("com.baidu.speech.APP_ID", "host-app");
        info.metaData.putString("com.baidu.speech.API_KEY", "host-key");
        info.metaData.putString("com.baidu.speech.SECRET_KEY", "host-secret");
        MusicSupport.addPhoneMusic("Song A", 60000, "Song B", 60000);
        player = MusicSupport.bindPlayer();
        server = new TuringServer();
        server.start();
        server.useAsProxy();
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        AiManager.getInstance().initSpeechAiManager(1, "licence");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSupport.reset();
    }

    private void talk(String text, byte[] pcm) {
        System.setProperty("stub.asr.text", text);
        StartSpeechParam start = new StartSpeechParam();
        AiManager.getInstance().eventCallback.onDeviceCommand(device, new StartSpeechCmd(start));
        for (int pos = 0; pos < pcm.length; pos += 640) {
            byte[] chunk = new byte[Math.min(640, pcm.length - pos)];
            System.arraycopy(pcm, pos, chunk, 0, chunk.length);
            AiManager.getInstance().eventCallback.onDeviceVoiceData(device, chunk);
        }
        StopSpeechParam stop = new StopSpeechParam();
        stop.setReason((byte) 0);
        AiManager.getInstance().eventCallback.onDeviceCommand(device, new StopSpeechCmd(stop));
    }

    private static byte[] voice(int ms) {
        byte[] pcm = new byte[ms * 32];
        for (int i = 0; i < pcm.length / 2; i++) {
            short s = (short) (6000 * Math.sin(2 * Math.PI * 300 * i / 16000.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    private static List<String> texts() {
        List<String> list = new ArrayList<>();
        for (SpeechRecord r : RecordUtil.getInstance().getRecordList(Long.MAX_VALUE, 50)) list.add(r.getType() + ":" + r.getText());
        return list;
    }

    private void idle(long ms) {
        long end = System.currentTimeMillis() + 10000;
        for (long t = 0; t < ms && System.currentTimeMillis() < end; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            android.os.SystemClock.sleep(2);
        }
    }

    @Test
    public void pauseStopsThePlayback() {
        PlayControlImpl.getInstance().play();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlayControlImpl.getInstance().isPlay());
        talk("暂停", voice(800));
        idle(5000);
        System.out.println(texts());
        assertFalse(PlayControlImpl.getInstance().isPlay());
    }
}
