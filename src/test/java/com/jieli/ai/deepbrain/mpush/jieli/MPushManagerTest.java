/*
 * Runs the push manager against local servers that record each request path and count the bytes
 * reaching the push connection. setUp clears the singletons, gives the AI utilities the
 * application context and starts the servers as the route for the client's HTTP requests. The
 * tests check a bind that reaches the push server, a refused bind, and a pushed playlist that the
 * media player plays.
 */
package com.jieli.ai.deepbrain.mpush.jieli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jieli.ai.deepbrain.mpush.android.MPush;
import com.jieli.aimate.TestSupport;
import com.jieli.aimate.ai.AiManager;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.jlAI.util.CommonUtil;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.MPushServers;

@RunWith(RobolectricTestRunner.class)
public class MPushManagerTest {
    private MPushServers servers;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        CommonUtil.setMainContext(RuntimeEnvironment.getApplication());
        servers = new MPushServers();
        servers.start();
        servers.useAsProxy();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the push client and clears the receiver callback before the servers stop, so no
        // push connection outlives this test.
        MPush.I.stopPush();
        MPushReceiver.cleanMPushCallback();
        servers.stop();
    }

    @Test
    public void boundDeviceConnectsToTheAllottedPushServer() {
        MPushManager manager = new MPushManager("user-1", "device-1", "sn-1");
        manager.bindDevice();
        // Bytes arriving at the push server end the wait.
        TestSupport.idleMainUntil(() -> servers.pushBytes > 0);
        assertTrue(manager.isBind());
        // The bind request comes first and the push server fetch second, with no other request
        // between or after them.
        assertEquals("[/DeviceServer/app, /open-api/fetchMessageServers]", servers.requests.toString());
        assertTrue(servers.pushBytes > 0);
    }

    @Test
    public void refusedBindIsNotSavedAsBound() {
        servers.refusedSn.add("sn-2");
        MPushManager manager = new MPushManager("user-2", "device-2", "sn-2");
        manager.bindDevice();
        // Waits for six recorded requests; a refused bind never goes on to fetch the push servers.
        TestSupport.idleMainUntil(() -> servers.requests.size() >= 6);
        assertFalse(manager.isBind());
        assertFalse(servers.requests.contains("/open-api/fetchMessageServers"));
    }

    @Test
    public void pushedPlaylistPlaysOnTheDefaultPlatform() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        TestSupport.phoneHost();
        android.content.pm.ApplicationInfo info = org.robolectric.Shadows.shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // Meta-data entries put into the application info before the AI manager starts.
        info.metaData.putString("com.baidu.speech.APP_ID", "host-app");
        info.metaData.putString("com.baidu.speech.API_KEY", "host-key");
        info.metaData.putString("com.baidu.speech.SECRET_KEY", "host-secret");
        // Gives the media player a 60000 ms track at the pushed URL, so it can prepare and play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://m.example/1.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        JL_MediaPlayer player = TestSupport.bindPlayer();
        // A device of type 1 runs the default platform, which binds the device and joins the push server.
        AiManager.getInstance().initSpeechAiManager(1, "licence-1");
        TestSupport.idleMainUntil(() -> servers.pushBytes > 0);

        // Three levels of JSON: the outer content string holds a cmd message, and its data string
        // holds the playList command with one track's name and url.
        String message = "{\"content\":\"{\\\"msgType\\\":\\\"cmd\\\",\\\"data\\\":\\\"{\\\\\\\"command\\\\\\\":\\\\\\\"playList\\\\\\\","
                + "\\\\\\\"data\\\\\\\":[{\\\\\\\"name\\\\\\\":\\\\\\\"晴天\\\\\\\",\\\\\\\"url\\\\\\\":\\\\\\\"http://m.example/1.mp3\\\\\\\"}]}\\\"}\"}";
        // What the push client hands on when the server pushes a playlist.
        MPush.I.onReceivePush(null, message.getBytes(StandardCharsets.UTF_8));
        TestSupport.idleMainUntil(() -> player.getCurrentPlayMusic() != null && player.isPlaying());
        // The playing track's title is the name given in the push.
        assertEquals("晴天", player.getCurrentPlayMusic().getTitle());
        assertTrue(player.isPlaying());
        AiManager.getInstance().releaseSpeechAi();
    }
}
