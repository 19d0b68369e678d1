package com.jieli.JLTuringAi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jieli.JLTuringAi.iot.MQTTCallbcak;
import com.jieli.aimate.TestSupport;
import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.AsrResult;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.impl.baidu.asr.BaiduAsrActionImpl;
import com.jieli.jlAI.interfaces.SpeechAiListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TuringServer;

@RunWith(RobolectricTestRunner.class)
public class SpeechAiManagerTest {
    private TuringServer server;
    private SpeechAiManager manager;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private SpeechAiResult result;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = new TuringServer();
        server.start();
        server.useAsProxy();
        manager = new SpeechAiManager(RuntimeEnvironment.getApplication(),
                new SpeechAiFactory(RuntimeEnvironment.getApplication(), new BaiduAsrActionImpl(), "dev-1"), "dev-1");
        manager.registerSpeechAiListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("stub.asr.text");
        manager.release();
        server.stop();
    }

    @Test
    public void spokenRequestIsUnderstoodAndItsReplySpoken() {
        System.setProperty("stub.asr.text", "我想听两只老虎");
        manager.startAsr("stream");
        byte[] pcm = TestSupport.utterancePcm();
        for (int off = 0; off < pcm.length; off += 640) {
            byte[] frame = new byte[640];
            System.arraycopy(pcm, off, frame, 0, 640);
            manager.writeData(frame);
        }
        TestSupport.idleMainUntil(() -> result != null);

        assertTrue(events.toString(), events.contains("asr 我想听两只老虎"));
        assertEquals(31, result.getInstruction().getCode());
        JL_Music music = ((List<JL_Music>) result.getObject()).get(0);
        assertEquals("两只老虎", music.getTitle());
        assertTrue(music.getUrl().endsWith("/music/102.mp3"));

        manager.speak(result.getMessage(), "0");
        TestSupport.idleMainUntil(() -> events.contains("speech 8234 0"));
        assertTrue(events.toString(), events.indexOf("speech 8233 0") < events.indexOf("speech 8234 0"));
    }

    @Test
    public void platformPlayAndNextReachTheMqttCallback() {
        List<String> changes = new CopyOnWriteArrayList<>();
        manager.registerMQTTCallbcak(new MQTTCallbcak() {
            @Override
            public void onMusicInfoChange(JL_Music music, boolean isPlay) {
                changes.add(music.getTitle() + " " + isPlay);
            }
        });
        TestSupport.idleMainUntil(() -> server.broker.subscribers(TuringServer.topicOf("dev-1")) == 1);
        assertTrue(manager.getPushManager().isConnected());

        server.pushPlay("dev-1", server.catalogue.get(0), true);
        TestSupport.idleMainUntil(() -> changes.size() == 1);
        assertTrue(manager.getPushManager().playNext());
        TestSupport.idleMainUntil(() -> changes.size() == 2);
        assertEquals("[小星星 true, 两只老虎 true]", changes.toString());
    }

    private final SpeechAiListener listener = new SpeechAiListener() {
        @Override
        public void changeAsrStatus(int status) {
        }

        @Override
        public void handlerNluResult(NluResult r) {
        }

        @Override
        public void onWakeUpSuccess(String isReady) {
        }

        @Override
        public void onWakeUpStop() {
        }

        @Override
        public void onAsrResult(String asrText) {
            events.add("asr " + asrText);
        }

        @Override
        public void onAsrFinishError(AISpeechError error) {
            events.add("asr error " + error);
        }

        @Override
        public void onAsrAudio(byte[] data, int offset, int length) {
        }

        @Override
        public void onAsrVolume(int volume, int percent) {
        }

        @Override
        public void onAsrResult(AsrResult asrResult) {
        }

        @Override
        public void onSpeechAiResult(SpeechAiResult r) {
            result = r;
        }

        @Override
        public void onSpeechStatus(int status, String speakId) {
            events.add("speech " + status + " " + speakId);
        }

        @Override
        public void onSynthesizeProgress(String speakId, byte[] data, int progress) {
        }

        @Override
        public void onSynthesizeStatus(int status, String speakId) {
        }

        @Override
        public void onSpeechProgress(String speakId, int progress) {
        }

        @Override
        public void onSpeechError(String speakId, AISpeechError error) {
            events.add("speech error " + error);
        }

        @Override
        public void onWakeUpAudio(byte[] data, int offset, int length) {
        }

        @Override
        public void onWakeUpError(AISpeechError error) {
        }
    };
}
