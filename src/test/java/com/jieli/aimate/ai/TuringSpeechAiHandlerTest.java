/*
 * Runs the Turing dialogue handler against a local TuringServer that the app reaches as a proxy.
 * setUp registers each catalogue track URL with ShadowMediaPlayer and binds the app's player. It
 * then starts the speech AI for device dev-1 and waits until that device's topic has exactly one
 * subscriber on the server's broker. Each test either pushes a play instruction from the server or
 * feeds a talk-button command and voice frames through AiManager's event callback, then idles the
 * main looper until the player's current title changes. tearDown clears the recognition text
 * property and releases the speech AI.
 */
package com.jieli.aimate.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.jieli.aimate.TestSupport;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.bluetooth.bean.command.StartSpeechCmd;
import com.jieli.bluetooth.bean.parameter.StartSpeechParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.FakeDevices;
import standin.ShadowFakeBluetoothDevice;
import standin.ShadowFakeGatt;
import standin.ShadowJlBluetoothNatives;
import standin.TuringServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class})
public class TuringSpeechAiHandlerTest {
    private TuringServer server;
    private JL_MediaPlayer player;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.phoneHost();
        FakeDevices.install(RuntimeEnvironment.getApplication());
        // LitePal is initialised on the Robolectric application directly before anything in the
        // dialogue stores records.
        org.litepal.LitePal.initialize(RuntimeEnvironment.getApplication());
        server = new TuringServer();
        server.start();
        server.useAsProxy();
        for (TuringServer.Track track : server.catalogue) {
            // Without registered media info the shadow player cannot prepare these URLs; each
            // track gets a 60000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://smartdevice.ai.tuling123.com/music/" + track.id + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        player = TestSupport.bindPlayer();
        // A device of type 0 (or the app setting's platform 0) runs its dialogue on the Turing platform.
        AiManager.getInstance().initSpeechAiManager(0, "dev-1");
        // Waiting for exactly one subscriber ensures the handler listens on dev-1's topic before
        // any test pushes to it; a duplicate subscription would fail this wait.
        TestSupport.idleMainUntil(() -> server.broker.subscribers(TuringServer.topicOf("dev-1")) == 1);
    }

    @After
    public void tearDown() throws Exception {
        // The recognition text set by one test must not carry into the next.
        System.clearProperty("stub.asr.text");
        AiManager.getInstance().releaseSpeechAi();
        TestSupport.reset();
        server.stop();
        FakeDevices.reset();
    }

    // Null when the player holds no track, otherwise the current track's title.
    private String current() {
        return player.getCurrentPlayMusic() == null ? null : player.getCurrentPlayMusic().getTitle();
    }

    @Test
    public void platformPlaysATrackAndNextAsksThePlatformForTheFollowingOne() {
        // Catalogue entry 0 is the track whose title the checks below expect.
        server.pushPlay("dev-1", server.catalogue.get(0), true);
        TestSupport.idleMainUntil(() -> "小星星".equals(current()) && player.isPlaying());
        assertEquals("小星星", current());
        assertTrue(player.isPlaying());

        player.playNext();
        TestSupport.idleMainUntil(() -> "两只老虎".equals(current()));
        assertEquals("两只老虎", current());
        assertTrue(player.isPlaying());
        // The play status reaches the server asynchronously, so it is polled for before being
        // asserted as a JSON fragment in the collected notes.
        TestSupport.idleMainUntil(() -> server.statusNotes.toString().contains("\"play\":1"));
        assertTrue(server.statusNotes.toString(), server.statusNotes.toString().contains("\"play\":1"));
    }

    @Test
    public void spokenRequestForATrackPlaysIt() {
        // Sets the text the recogniser stub returns for the utterance fed below.
        System.setProperty("stub.asr.text", "播放茉莉花");
        // The speaker's talk button (way 1: the end of speech is found in the voice), then its voice.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("20:00:00:00:00:01");
        StartSpeechParam start = new StartSpeechParam();
        start.way = 1;
        AiManager.getInstance().eventCallback.onDeviceCommand(device, new StartSpeechCmd(start));
        byte[] pcm = TestSupport.utterancePcm();
        // Feeds the PCM in 640-byte frames; arraycopy throws on a short final frame, so
        // utterancePcm's length must be a multiple of 640.
        for (int off = 0; off < pcm.length; off += 640) {
            byte[] frame = new byte[640];
            System.arraycopy(pcm, off, frame, 0, 640);
            AiManager.getInstance().eventCallback.onDeviceVoiceData(device, frame);
        }
        TestSupport.idleMainUntil(() -> "茉莉花".equals(current()));
        assertEquals("茉莉花", current());
        assertTrue(player.isPlaying());
    }
}
