/*
 * Runs whole voice-dialogue turns end to end under Robolectric. setUp grants permissions, writes
 * speech keys into the manifest metadata, starts a TuringServer as proxy, adds a contact and two
 * phone songs, connects the first fake device and waits for AiManager's speech handler. Each turn
 * presses a TalkButton, waits for the Speex stream, streams PCM, releases, and reads the record
 * list: type 0 holds the user's words, type 1 the reply. pickInAiSettings switches platforms
 * mid-test. Two tests rebuild the records screen in a plain FragmentActivity.
 */
package com.jieli.aimate.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.jieli.aimate.MainApplication;
import com.jieli.aimate.TestSupport;
import com.jieli.aimate.bean.SpeechRecord;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.utils.ParamSettings;
import com.jieli.aimate.utils.RecordUtil;
import com.jieli.bluetooth.tool.SpeexHandler;
import com.jieli.bluetooth.tool.VoiceManager;
import com.jieli.jlAI.impl.ifly.IFlyConfig;
import com.jieli.jlAI.impl.ifly.IflyAsrActionImpl;
import com.jieli.audio.media_player.JL_MediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.FakeDevices;
import standin.FakeJlDevice;
import standin.PhoneContactsProvider;
import standin.ShadowFakeBluetoothDevice;
import standin.ShadowFakeGatt;
import standin.ShadowJlBluetoothNatives;
import standin.ShadowSpeexNatives;
import standin.TalkButton;
import standin.TuringServer;

/**
 * The voice dialogue from the AI speaker's talk button: the spoken audio goes through recognition,
 * the understanding server and the spoken reply to the action, and every turn is in the record list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class, ShadowSpeexNatives.class})
public class VoiceDialogueTest {
    private TuringServer server;
    private JL_MediaPlayer player;
    private FakeJlDevice speaker;
    private TalkButton talkButton;
    // The application's own metadata Bundle, kept so a test can change a key after setUp and have
    // the app see it.
    private android.os.Bundle metaData;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the package requests, so no permission check stops recording or
        // calling.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        metaData = info.metaData;
        // Each speech engine key gets a non-empty value; the iFly error test blanks its id again.
        info.metaData.putString("com.baidu.speech.APP_ID", "host-app");
        info.metaData.putString("com.baidu.speech.API_KEY", "host-key");
        info.metaData.putString("com.baidu.speech.SECRET_KEY", "host-secret");
        info.metaData.putString("IFLYKEY_APP_ID_KEY", "host-ifly");
        server = new TuringServer();
        server.start();
        server.useAsProxy();
        PhoneContactsProvider.install().addContact("张三", "zhang san", "13800138000");
        List<FakeJlDevice> fakes = FakeDevices.install(app);
        speaker = fakes.get(0);
        talkButton = new TalkButton(speaker);
        TestSupport.addPhoneMusic("Song A", 60000, "Song B", 60000);
        player = TestSupport.bindPlayer();
        MainApplication.getApplication().init();
        BluetoothClient.getInstance().connectToDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(speaker.bleAddr));
        idleUntil(() -> BluetoothClient.getInstance().isConnected() && BluetoothClient.getInstance().getDeviceInfo() != null);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        idleUntil(() -> AiManager.getInstance().getSpeechAiHandler() != null);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSupport.reset();
        FakeDevices.reset();
    }

    // runMainUntil can return without the condition holding, so it is checked again to turn a
    // timeout into a failure.
    private static void idleUntil(BooleanSupplier done) {
        TestSupport.runMainUntil(done);
        assertTrue("timed out", done.getAsBoolean());
    }

    // Sets the recogniser's text and presses the button. It waits until the decoder's stream state
    // reads 1 before sending audio, waits until all audio is sent, and lets 200 ms pass before the
    // release.
    private void talk(String text, byte[] pcm) {
        System.setProperty("stub.asr.text", text);
        talkButton.press();
        SpeexHandler decoder = VoiceManager.getInstance().speexHandler;
        idleUntil(() -> decoder.speexManager != null && decoder.speexManager.getStreamState() == 1);
        talkButton.speak(pcm);
        idleUntil(() -> !talkButton.isSpeaking());
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        talkButton.release();
    }

    private static byte[] voice(int ms) {
        // ms * 32 bytes is 16 samples per millisecond at two bytes each, matching the 16000 Hz
        // rate below; 400 ms gives 12800 bytes.
        byte[] pcm = new byte[ms * 32];
        for (int i = 0; i < pcm.length / 2; i++) {
            // A 300 Hz tone at amplitude 6000, stored little-endian, low byte first.
            short s = (short) (6000 * Math.sin(2 * Math.PI * 300 * i / 16000.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    private static List<String> records() {
        List<String> list = new ArrayList<>();
        // Each record becomes "type:text", so a test checks both in one string.
        for (SpeechRecord r : RecordUtil.getInstance().getRecordList(Long.MAX_VALUE, 50)) {
            list.add(r.getType() + ":" + r.getText());
        }
        return list;
    }

    private static byte[] silence(int ms) {
        // All-zero PCM with the same length voice gives for the same duration.
        return new byte[ms * 32];
    }

    /** One dialogue turn: the user holds the talk button, says the text, and the reply is spoken. */
    private void turn(String said, String reply) {
        // Counted first so the turn's two new records are found by index after earlier turns; the
        // user's words must sit directly before the reply.
        int before = records().size();
        talk(said, voice(400));
        idleUntil(() -> records().size() >= before + 2);
        assertEquals("0:" + said, records().get(before));
        assertEquals("1:" + reply, records().get(before + 1));
        // Three simulated seconds let the spoken reply and its action finish before the next turn
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
    }

    /** The phone's own songs play (the phone is the player: mode 0). */
    private void playPhoneMusic() {
        PlayControlImpl.getInstance().updateMode((byte) 0);
        player.setData(player.getPhoneMusicList());
        player.play(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** App parameters on in the AI settings, with the platforms picked; the dialogue is set up again. */
    private static void pickInAiSettings(int nlpPlatform, int asrAndTtsPlatform) {
        ParamSettings.getInstance().setEnableAppParam(true);
        ParamSettings.getInstance().setNlpPlatform(nlpPlatform);
        ParamSettings.getInstance().setAsrAnaTtsPlatform(asrAndTtsPlatform);
        // The platform read back from settings, not the argument, is passed on, so the stored
        // value takes effect; the device id is empty.
        AiManager.getInstance().initSpeechAiManager(ParamSettings.getInstance().getNlpPlatform(), "");
    }

    @Test
    public void playPauseAndNextSongChangeThePlayback() {
        playPhoneMusic();

        // Pause, resume and next run in this order, each checked against the player's state.
        turn("暂停", "好的");
        assertFalse(player.isPlaying());
        turn("继续播放", "好的");
        assertTrue(player.isPlaying());
        turn("下一首", "好的");
        assertEquals("Song B", player.getCurrentMusicName());
        assertTrue(player.isPlaying());
    }

    /** Picked in the AI settings (app parameters on), iFly recognises and speaks the same dialogue. */
    @Test
    public void theIflyPlatformCarriesTheSameDialogue() {
        pickInAiSettings(1, 1);
        // Platform 1 puts the iFly recogniser in the manager; its engine starts asynchronously,
        // hence the wait on isInit.
        assertTrue(AiManager.getInstance().asrAction instanceof IflyAsrActionImpl);
        idleUntil(() -> ((IflyAsrActionImpl) AiManager.getInstance().asrAction).isInit());
        playPhoneMusic();

        turn("下一首", "好的");
        assertEquals("Song B", player.getCurrentMusicName());
        assertTrue(player.isPlaying());
    }

    /** A config handed to the iFly recogniser before its engine exists is kept and applied once it is created. */
    @Test
    public void theIflyRecogniserKeepsAConfigSetBeforeItsEngineExists() {
        // With the recogniser singleton cleared, no engine exists when setParams runs, which is
        // the case under test.
        TestSupport.clearStatic("com.iflytek.cloud.SpeechRecognizer", "recognizer");
        IflyAsrActionImpl asr = new IflyAsrActionImpl();
        IFlyConfig config = IFlyConfig.createDefaultConfig();
        asr.setParams(config);
        asr.init();
        idleUntil(asr::isInit);
        // The very object passed in, not an equal copy.
        assertSame(config, asr.getParams());
    }

    /** With the iFly app id as the manifest ships it (empty) its engine is not created: the talk button gets an error reply. */
    @Test
    public void theIflyPlatformWithoutItsAppIdRepliesWithAnError() {
        // The blank id in the shared metadata, with both static engine objects cleared, makes the
        // next initialisation run without an app id.
        metaData.putString("IFLYKEY_APP_ID_KEY", "");
        TestSupport.clearStatic("com.iflytek.cloud.SpeechUtility", "utility");
        TestSupport.clearStatic("com.iflytek.cloud.SpeechRecognizer", "recognizer");
        pickInAiSettings(1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        talk("下一首", voice(400));
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // The error reply is recorded and the speaker stays connected.
        assertTrue(records().toString(), records().contains("1:对不起，义语听不清楚你说什么"));
        assertTrue(BluetoothClient.getInstance().isConnected());
    }

    /** On the Turing platform the play-control requests act on the phone's player too. */
    @Test
    public void theTuringPlatformMovesToTheNextSongAndPauses() {
        pickInAiSettings(0, 0);
        playPhoneMusic();

        // The platform's reply is spoken (on other threads) before its instruction runs.
        turn("下一首", "好的");
        // The song change comes after the reply, so it is awaited rather than checked at once.
        idleUntil(() -> "Song B".equals(player.getCurrentMusicName()));
        assertTrue(player.isPlaying());
        turn("暂停", "好的");
        // The handler's wasPlaying flag drops once the pause instruction has run.
        idleUntil(() -> !AiManager.getInstance().getSpeechAiHandler().wasPlaying);
        assertFalse(player.isPlaying());
    }

    @Test
    public void askingForASongPlaysItsTrackList() {
        // Registers tracks 101 to 103, 30 seconds each, on the music server; only two of them end
        // up in the list asserted below.
        for (int id = 101; id <= 103; id++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.deepbrain.ai:8383/music/" + id + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
        turn("我想听儿歌", "为你找到:小星星");
        List<String> titles = new ArrayList<>();
        for (com.jieli.audio.media_player.Music music : player.getData()) titles.add(music.getTitle());
        assertEquals(java.util.Arrays.asList("小星星", "两只老虎"), titles);
        assertEquals("小星星", player.getCurrentMusicName());
        // The first record returned must be of type 2 and carry the two tracks of the list.
        SpeechRecord list = RecordUtil.getInstance().getRecordList(Long.MAX_VALUE, 1).get(0);
        assertEquals(2, list.getType());
        assertEquals(2, list.getMusicList().size());
    }

    @Test
    public void callingAContactDialsTheirNumber() {
        turn("打电话给张三", "正在呼叫张三");
        // Dialling happens after the reply, so the number is polled for on the fake speaker.
        idleUntil(() -> "13800138000".equals(speaker.functions.calledNumber));
    }

    @Test
    public void aReminderIsStoredAndFiresAsTheAlarm() {
        turn("3秒后提醒我开会", "义语已为您记录日程");
        // Four simulated seconds pass the 3-second reminder, after which its alarm line is awaited
        // in the records.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        idleUntil(() -> records().contains("1:义语提醒你,该开会了"));
    }

    @Test
    public void silenceGivesTheNoSpeechReply() {
        talk("暂停", silence(400));
        idleUntil(() -> records().contains("1:没有听到你说话"));
        // With silence only the reply is stored; no user record is added.
        assertEquals(1, records().size());
    }

    @Test
    public void anUnreachableServiceIsToldAloud() throws Exception {
        // With the server down the turn's reply is the network failure line; the server is started
        // again before tearDown stops it.
        server.stop();
        turn("暂停", "网络连接失败");
        server.start();
    }

    @Test
    public void everyTurnIsInTheRecordListAlsoAfterARestart() {
        turn("今天天气怎么样", "你说的是今天天气怎么样");
        // Clearing the database helper and the RecordUtil singleton makes the next read come from
        // storage, as after a restart.
        TestSupport.clearStatic("org.litepal.LitePal", "helper");
        TestSupport.clearStatic("com.jieli.aimate.utils.RecordUtil", "instance");
        org.robolectric.android.controller.ActivityController<android.support.v4.app.FragmentActivity> host =
                org.robolectric.Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, com.jieli.aimate.speech.SpeechFragment.newInstance()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.widget.RecyclerView list = host.get().findViewById(com.jieli.aimate.R.id.speech_default_record);
        // The turn's two records, with one adapter item beyond the records.
        assertEquals(2, list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void scrollingTheRecordListUpShowsEachOlderTurnOnceInItsRow() {
        List<String> turns = new ArrayList<>();
        for (int i = 1; i <= 30; i++) {
            // Thirty user records, the last argument running from 1 to 30.
            RecordUtil.getInstance().addRecord(0, "user", "turn " + i, i);
            turns.add("turn " + i);
        }
        org.robolectric.android.controller.ActivityController<android.support.v4.app.FragmentActivity> host =
                org.robolectric.Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup();
        com.jieli.aimate.speech.SpeechFragment fragment = com.jieli.aimate.speech.SpeechFragment.newInstance();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        android.support.v7.widget.RecyclerView list = fragment.recyclerView;
        // Each step lays the list out at 1080 by 400 pixels, checks every visible row's text
        // against the adapter item at that row's position, then scrolls up 60 pixels; 100 steps
        // make 6000 pixels.
        for (int step = 0; step < 100; step++) {
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 400);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                android.view.View row = list.getChildAt(c);
                int position = list.getChildAdapterPosition(row);
                android.widget.TextView text = row.findViewById(com.jieli.aimate.R.id.item_default_record_tv);
                // Rows without the record text view and positions outside the data are skipped.
                if (text != null && position >= 0 && position < fragment.adapter.getData().size()) {
                    assertEquals(fragment.adapter.getData().get(position).getText(), text.getText().toString());
                }
            }
            list.scrollBy(0, -60);
        }
        List<String> shown = new ArrayList<>();
        for (SpeechRecord record : fragment.adapter.getData()) {
            shown.add(record.getText());
        }
        // After scrolling, the adapter must hold all thirty turns in order, once each, so loading
        // older turns neither drops nor repeats any.
        assertEquals(turns, shown);
    }
}
