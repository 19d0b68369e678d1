package com.jieli.ai.deepbrain.mpush.jieli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jieli.ai.deepbrain.mpush.android.MPush;
import com.jieli.aimate.TestSupport;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.util.CommonUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        MPush.I.stopPush();
        MPushReceiver.cleanMPushCallback();
        servers.stop();
    }

    @Test
    public void boundDeviceConnectsToTheAllottedPushServer() {
        MPushManager manager = new MPushManager("user-1", "device-1", "sn-1");
        manager.bindDevice();
        TestSupport.idleMainUntil(() -> servers.pushBytes > 0);
        assertTrue(manager.isBind());
        assertEquals("[/DeviceServer/app, /open-api/fetchMessageServers]", servers.requests.toString());
        assertTrue(servers.pushBytes > 0);
    }

    @Test
    public void refusedBindIsNotSavedAsBound() {
        servers.refusedSn.add("sn-2");
        MPushManager manager = new MPushManager("user-2", "device-2", "sn-2");
        manager.bindDevice();
        TestSupport.idleMainUntil(() -> servers.requests.size() >= 6);
        assertFalse(manager.isBind());
        assertFalse(servers.requests.contains("/open-api/fetchMessageServers"));
    }

    @Test
    public void pushedPlaylistReachesTheReceiversCallback() {
        List<String> titles = new ArrayList<>();
        MPushReceiver.registerMPushCallback(new MPushCallback() {
            @Override
            public void onMusicPush(List<JL_Music> musics) {
                for (JL_Music music : musics) titles.add(music.getTitle() + " " + music.getUrl());
            }
        });
        String message = "{\"content\":\"{\\\"msgType\\\":\\\"cmd\\\",\\\"data\\\":\\\"{\\\\\\\"command\\\\\\\":\\\\\\\"playList\\\\\\\","
                + "\\\\\\\"data\\\\\\\":[{\\\\\\\"name\\\\\\\":\\\\\\\"晴天\\\\\\\",\\\\\\\"url\\\\\\\":\\\\\\\"http://m.example/1.mp3\\\\\\\"}]}\\\"}\"}";
        MPush.I.checkInit(RuntimeEnvironment.getApplication());
        MPush.I.onReceivePush(null, message.getBytes(StandardCharsets.UTF_8));
        TestSupport.idleMainUntil(() -> !titles.isEmpty());
        assertEquals("[晴天 http://m.example/1.mp3]", titles.toString());
    }
}
