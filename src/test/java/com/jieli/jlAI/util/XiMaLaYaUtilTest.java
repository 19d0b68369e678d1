/*
 * Checks that Ximalaya album tracks fetched from a local server come back as a JL_Album inside a
 * SpeechAiResult whose tracks play. It also checks that an album with no tracks gives an empty
 * result. albumTracks builds an Album holding only an id and a title, calls getAlbumTrack with a
 * fresh result and StringBuilder, and idles the main looper until the callback has delivered.
 */
package com.jieli.jlAI.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jieli.aimate.TestSupport;
import com.jieli.aimate.ai.AIUtil;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.jlAI.bean.JL_Album;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.XimalayaServer;

@RunWith(RobolectricTestRunner.class)
public class XiMaLaYaUtilTest {
    private XimalayaServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = new XimalayaServer();
        server.start();
        server.useAsProxy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns whatever result the callback passed to result::set, once the idle-until check sees
     * it is non-null.
     */
    private SpeechAiResult albumTracks(long id, String title) {
        Album album = new Album();
        album.setId(id);
        album.setAlbumTitle(title);
        AtomicReference<SpeechAiResult> result = new AtomicReference<>();
        XiMaLaYaUtil.getAlbumTrack(album, new SpeechAiResult(), new StringBuilder(), result::set);
        TestSupport.idleMainUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void albumTracksAreListedAndPlay() {
        SpeechAiResult result = albumTracks(3001, "睡前故事");
        // Result 1 means tracks were found, and the message is "为你找到:" followed by the album
        // title.
        assertEquals(1, result.getResult());
        assertEquals("为你找到:睡前故事", result.getMessage());
        JL_Album album = (JL_Album) result.getObject();
        assertEquals(2, album.getMusicList().size());
        JL_Music first = album.getMusicList().get(0);
        assertEquals("小红帽", first.getTitle());
        assertEquals("故事姐姐", first.getArtist());
        // The duration is 180000 ms, the same value registered as media info below.
        assertEquals(180000, first.getDuration());

        // Media info is registered only for the first track, because the test plays only index 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.getUrl()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        JL_MediaPlayer player = TestSupport.bindPlayer();
        player.setData(AIUtil.convertJl_musicToMusic(album.getMusicList(), 1));
        player.play(0);
        TestSupport.idleMainUntil(player::isPlaying);
        assertEquals("小红帽", player.getCurrentPlayMusic().getTitle());
        assertTrue(player.isPlaying());
    }

    @Test
    public void albumWithoutTracksIsAnEmptyResult() {
        // The server holds no tracks for id 9999, so the result is 0 with the message "搜索结果为空".
        SpeechAiResult result = albumTracks(9999, "没有的专辑");
        assertEquals(0, result.getResult());
        assertEquals("搜索结果为空", result.getMessage());
    }
}
