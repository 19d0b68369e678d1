package com.jieli.aimate.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jieli.aimate.MusicSupport;
import com.jieli.aimate.TestSupport;
import com.jieli.audio.media_player.JL_MediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.TuringServer;

@RunWith(RobolectricTestRunner.class)
public class TuringSpeechAiHandlerTest {
    private TuringServer server;
    private JL_MediaPlayer player;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        MusicSupport.reset();
        TestSupport.phoneHost();
        server = new TuringServer();
        server.start();
        server.useAsProxy();
        for (TuringServer.Track track : server.catalogue) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://smartdevice.ai.tuling123.com/music/" + track.id + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        player = MusicSupport.bindPlayer();
        // A device of type 0 (or the app setting's platform 0) runs its dialogue on the Turing platform.
        AiManager.getInstance().initSpeechAiManager(0, "dev-1");
        TestSupport.idleMainUntil(() -> server.broker.subscribers(TuringServer.topicOf("dev-1")) == 1);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("stub.asr.text");
        AiManager.getInstance().releaseSpeechAi();
        TestSupport.reset();
        server.stop();
    }

    private String current() {
        return player.getCurrentPlayMusic() == null ? null : player.getCurrentPlayMusic().getTitle();
    }

    @Test
    public void platformPlaysATrackAndNextAsksThePlatformForTheFollowingOne() {
        server.pushPlay("dev-1", server.catalogue.get(0), true);
        TestSupport.idleMainUntil(() -> "小星星".equals(current()) && player.isPlaying());
        assertEquals("小星星", current());
        assertTrue(player.isPlaying());

        player.playNext();
        TestSupport.idleMainUntil(() -> "两只老虎".equals(current()));
        assertEquals("两只老虎", current());
        assertTrue(player.isPlaying());
        TestSupport.idleMainUntil(() -> server.statusNotes.size() > 0);
        assertTrue(server.statusNotes.toString(), server.statusNotes.get(0).contains("\"play\":1"));
    }
}
