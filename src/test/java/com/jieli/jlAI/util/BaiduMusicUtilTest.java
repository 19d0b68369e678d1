/*
 * Checks Baidu music search and song lookup against a local server that is started and set as
 * proxy before each test and stopped after it. A search result's songs are turned into an album
 * whose tracks then play in the media player, and a list of unknown songs ends in an error code.
 * Every callback stores its outcome in an AtomicReference, and each test idles the main looper
 * until that reference is set.
 */
package com.jieli.jlAI.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jieli.aimate.TestSupport;
import com.jieli.aimate.ai.AIUtil;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.jlAI.bean.JL_Album;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.bdmusic.BdSearchInfo;
import com.jieli.jlAI.interfaces.IDataListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.BaiduMusicServer;

@RunWith(RobolectricTestRunner.class)
public class BaiduMusicUtilTest {
    private BaiduMusicServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = new BaiduMusicServer();
        server.start();
        server.useAsProxy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * On success the data object is stored and on error the boxed int code is stored, so a test
     * tells the two apart by the stored type. The reference must start null, or the idle-until
     * wait ends at once.
     */
    private static <T> IDataListener<T> into(AtomicReference<Object> ref) {
        return new IDataListener<T>() {
            @Override
            public void onSuccess(T data) {
                ref.set(data);
            }

            @Override
            public void onError(int code, String msg) {
                ref.set(code);
            }
        };
    }

    @Test
    public void searchedSongsAreListedAsAnAlbumThatPlays() {
        AtomicReference<Object> search = new AtomicReference<>();
        // The server answers this query with two songs, which the next lines assert.
        BaiduMusicUtil.getSearchSongs("周杰伦", into(search));
        TestSupport.idleMainUntil(() -> search.get() != null);
        BdSearchInfo info = (BdSearchInfo) search.get();
        assertEquals(2, info.getSong().size());

        AtomicReference<Object> list = new AtomicReference<>();
        // GetBaiduMusicList reports through the same helper, so the album or an error code lands
        // in list.
        new GetBaiduMusicList(info.getSong(), into(list)).start();
        TestSupport.idleMainUntil(() -> list.get() != null);
        JL_Album album = (JL_Album) list.get();
        List<String> titles = new ArrayList<>();
        for (JL_Music music : album.getMusicList()) titles.add(music.getTitle());
        // The titles are sorted so the check does not depend on the order in which the album lists
        // its songs.
        titles.sort(null);
        assertEquals("[晴天, 稻香]", titles.toString());

        for (JL_Music music : album.getMusicList()) {
            // Robolectric's ShadowMediaPlayer can only prepare a data source after media info has
            // been registered for it: here a duration of 200000 ms and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getUrl()), new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
        JL_MediaPlayer player = TestSupport.bindPlayer();
        player.setData(AIUtil.convertJl_musicToMusic(album.getMusicList(), 1));
        player.play(0);
        TestSupport.idleMainUntil(player::isPlaying);
        assertTrue(player.isPlaying());
        // Playing index 0 makes the album's first song the current one.
        assertEquals(album.getMusicList().get(0).getTitle(), player.getCurrentPlayMusic().getTitle());
    }

    @Test
    public void listOfUnknownSongsIsAnError() throws Exception {
        // Gson builds a single SongBean holding only songid "404", a song the server does not
        // know.
        List<com.jieli.jlAI.bean.bdmusic.SongBean> songs = new com.google.gson.Gson().fromJson(
                "[{\"songid\":\"404\"}]", new com.google.gson.reflect.TypeToken<List<com.jieli.jlAI.bean.bdmusic.SongBean>>() {
                }.getType());
        AtomicReference<Object> list = new AtomicReference<>();
        new GetBaiduMusicList(songs, into(list)).start();
        TestSupport.idleMainUntil(() -> list.get() != null);
        // The error path stores the int code, so the result is compared with a boxed 60981 and not
        // with a string.
        assertEquals(60981, list.get());
    }
}
