/*
 * Exercises BluetoothClient and FileBrowseManager end to end against a fake speaker reached
 * through shadowed Bluetooth and GATT classes. setUp installs the fakes, connects to fake 1 and
 * waits for the connection event. Each test then makes a request and waits until the answer shows
 * up in the events list, in the file or lyrics observers, or in the fake's own state. waitFor
 * drives the main looper in real time while it waits. Events are kept in arrival order as strings
 * or as the info objects themselves, and last picks the newest of a type, so tests that need a
 * fresh answer clear the list first.
 */
package com.jieli.aimate.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.jieli.aimate.TestSupport;
import com.jieli.aimate.alarm.AlarmBean;
import com.jieli.aimate.bluetooth.bean.AlarmListInfo;
import com.jieli.aimate.bluetooth.bean.Channel;
import com.jieli.aimate.bluetooth.bean.FmStatusInfo;
import com.jieli.aimate.bluetooth.bean.MusicNameInfo;
import com.jieli.aimate.bluetooth.bean.MusicStatusInfo;
import com.jieli.aimate.bluetooth.bean.VolumeInfo;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.GetADVInfoCmd;
import com.jieli.bluetooth.bean.command.SetADVInfoCmd;
import com.jieli.bluetooth.bean.parameter.GetADVInfoParam;
import com.jieli.bluetooth.bean.parameter.SetADVInfoParam;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.ParseDataUtil;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.bean.SDCardBean;
import com.jieli.filebrowse.interfaces.FileObserver;
import com.jieli.filebrowse.interfaces.lrc.LrcReadObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.FakeDevices;
import standin.FakeJlDevice;
import standin.ShadowFakeBluetoothDevice;
import standin.ShadowFakeGatt;
import standin.ShadowJlBluetoothNatives;

/**
 * The device jobs as the screens call BluetoothClient, against the fake speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class})
public class BluetoothClientTest {
    private FakeJlDevice fake;
    private BluetoothClient client;
    // Everything the client reports, in arrival order: plain strings for simple events and the
    // info objects for the rest.
    private final List<Object> events = new ArrayList<>();
    // Records each client callback in events; tests look for strings such as connection=1 or fetch
    // objects with last.
    private final BluetoothEventCallbackImpl listener = new BluetoothEventCallbackImpl() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            events.add("connection=" + status);
        }

        @Override
        public void onVolumeChange(VolumeInfo volumeInfo) {
            events.add(volumeInfo);
        }

        @Override
        public void onDeviceFunChange(byte deviceFun) {
            events.add("fun=" + deviceFun);
        }

        @Override
        public void onMusicNameChange(MusicNameInfo musicNameInfo) {
            events.add(musicNameInfo);
        }

        @Override
        public void onMusicStatusChange(MusicStatusInfo musicStatusInfo) {
            events.add(musicStatusInfo);
        }

        @Override
        public void onAlarmListChange(AlarmListInfo alarmListInfo) {
            events.add(alarmListInfo);
        }

        @Override
        public void onAlarmNotify(AlarmListInfo alarmListInfo) {
            // Only the first alarm's name is kept; the ringing test has just one alarm on the
            // device.
            events.add("ringing=" + alarmListInfo.getAlarmBeans().get(0).getName());
        }

        @Override
        public void onAlarmStop() {
            events.add("alarm stopped");
        }

        @Override
        public void onFmChannelsChange(List<Channel> channels) {
            // The channel list is the only List put into events, so last(List.class) finds it.
            events.add(channels);
        }

        @Override
        public void onFmStatusChange(FmStatusInfo fmStatusInfo) {
            events.add(fmStatusInfo);
        }

        @Override
        public void onAuxStatusChange(boolean isPlaying) {
            events.add("aux=" + isPlaying);
        }
    };

    // Files delivered by browse reads, across pages and folders, until a test clears it.
    private final List<FileStruct> received = new ArrayList<>();
    // Read stops and play callbacks as strings, e.g. end=true when a listing finishes and playing
    // when a file starts.
    private final List<String> stops = new ArrayList<>();
    private final FileObserver fileObserver = new FileObserver() {
        @Override
        public void onSdCardStatusChange(List<SDCardBean> sdCardBeans) {
        }

        @Override
        public void onFileReceiver(List<FileStruct> data) {
            received.addAll(data);
        }

        // Any play callback is recorded as playing, whatever the cancel flag.
        @Override
        public void OnFlayCallback(boolean cancel) {
            stops.add("playing");
        }

        @Override
        public void onFileReadStart() {
        }

        @Override
        public void onFileReadStop(boolean isEnd) {
            stops.add("end=" + isEnd);
        }

        @Override
        public void onFileReadFailed(int reason) {
            stops.add("failed=" + reason);
        }
    };
    // Either the path of the lyrics file that was written or failed= with the error code.
    private final List<String> lyrics = new ArrayList<>();
    private final LrcReadObserver lrcObserver = new LrcReadObserver() {
        @Override
        public void onLrcReadStart() {
        }

        @Override
        public void onLrcReadFailed(int errorCode) {
            lyrics.add("failed=" + errorCode);
        }

        @Override
        public void onLrcReadStop(String path) {
            lyrics.add(path);
        }
    };

    @Before
    public void setUp() {
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        ContextUtil.setContext(app);
        // Takes fake 1 of those installed; the listener is registered before connecting so the
        // connection event is captured.
        fake = FakeDevices.install(app).get(1);
        client = BluetoothClient.getInstance();
        client.registerEventListener(listener);
        client.connectToDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(fake.bleAddr));
        waitFor(() -> events.contains("connection=1"));
        // The events are printed on failure to show how far the connection got.
        assertTrue(events.toString(), client.isConnected());
    }

    @After
    public void tearDown() {
        TestSupport.reset();
        FakeDevices.reset();
    }

    /**
     * Runs the main looper in step with real time (its timers, such as the auth retries, keep
     * their real length while the device answers from its own thread) until done holds, at most
     * 20 s.
     */
    private static void waitFor(BooleanSupplier done) {
        // Gives up after 20 s and returns either way; callers assert afterwards, so a timeout
        // shows up as a failed assertion.
        long end = System.currentTimeMillis() + 20000;
        long last = System.currentTimeMillis();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                // Short sleeps let the device thread answer between looper passes.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            long now = System.currentTimeMillis();
            // Advances the main looper by the real time that passed since the last pass, e.g. the
            // 5 ms sleep plus the check, so delayed posts fire after their real delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    // Scans from newest to oldest and returns the latest event of the type, or null if there is
    // none.
    private <T> T last(Class<T> type) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.isInstance(events.get(i))) return type.cast(events.get(i));
        }
        return null;
    }

    // Sends one command and waits for its callback; an error arrives as BaseError and fails the
    // assert with its text, so callers only get responses.
    private CommandBase send(CommandBase command) {
        final List<Object> result = new ArrayList<>();
        client.sendCommandAsync(command, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase cmd) {
                result.add(cmd);
            }

            @Override
            public void onErrCode(BaseError error) {
                result.add(error);
            }
        });
        waitFor(() -> !result.isEmpty());
        assertTrue(result.toString(), result.get(0) instanceof CommandBase);
        return (CommandBase) result.get(0);
    }

    @Test
    public void deviceInfoAndBatteryComeFromTheDevice() {
        DeviceInfo info = client.getDeviceInfo();
        // Version and volumes are the values the fake reported while connecting.
        assertEquals(fake.versionName, info.getVersion());
        assertEquals(fake.functions.maxVolume, info.getMaxVolume());
        assertEquals(fake.functions.volume, info.getVolume());
        assertTrue(client.isFmEnable() && client.isRtcEnable() && client.isAuxEnable());

        // The fake's battery changes, then getSysInfoCmd asks the device again and the test waits
        // for 42 in DeviceInfo.
        fake.functions.battery = 42;
        client.getSysInfoCmd();
        waitFor(() -> client.getDeviceInfo().getBattery() == 42);
        assertEquals(42, client.getDeviceInfo().getBattery());
    }

    @Test
    public void volumeIsSetOnTheDeviceAndComesBackAsAnEvent() {
        // Setting 5 must reach the fake and come back as a VolumeInfo carrying the fake's maximum.
        client.adjustVolme(5);
        waitFor(() -> last(VolumeInfo.class) != null);

        assertEquals(5, fake.functions.volume);
        assertEquals(5, last(VolumeInfo.class).getVolume());
        assertEquals(fake.functions.maxVolume, last(VolumeInfo.class).getMax());
        assertEquals(5, client.getDeviceInfo().getVolume());
        // One step up from 5 is expected to give 6 on the fake.
        client.adjustVolmeUp();
        waitFor(() -> fake.functions.volume == 6);
        assertEquals(6, fake.functions.volume);
    }

    @Test
    public void switchingModeMovesTheDeviceAndDeviceInfo() {
        // The reply is expected to carry status 0, and the change to mode 4 then arrives as an
        // event and is stored in DeviceInfo.
        assertEquals(0, send(CommandBuilder.buildSwitchFMModeCmd()).getStatus());
        waitFor(() -> events.contains("fun=4"));

        assertEquals(4, fake.functions.mode);
        assertEquals(4, client.getDeviceInfo().getDeviceFun());
    }

    @Test
    public void browseOpenFolderPlayFileAndReadItsLyrics() throws Exception {
        FileBrowseManager browse = FileBrowseManager.getInstance();
        browse.addFileObserver(fileObserver);
        // The storage list fills after connecting, so the test waits for the first entry, the
        // fake's SD card.
        waitFor(() -> !browse.getOnlineDev().isEmpty());
        SDCardBean sd = browse.getOnlineDev().get(0);
        assertEquals("SD card", sd.getName());

        // The first loadMore is expected to return 1 and start reading the root; a second call
        // after the listing has ended is expected to return 3.
        assertEquals(1, browse.loadMore(sd));
        waitFor(() -> stops.contains("end=true"));
        assertEquals("Music", received.get(0).getName());
        assertFalse(received.get(0).isFile());
        assertEquals(3, browse.loadMore(sd));

        received.clear();
        stops.clear();
        // Opens the first child of the current folder, Music, and waits for its listing; the path
        // then joins the names with a slash.
        browse.appenBrowse(browse.getCurrentReadFile(sd).getChildFileStructs().get(0), sd);
        waitFor(() -> stops.contains("end=true"));
        assertEquals("SD card/Music", browse.getCurrentReadFile(sd).getPathString());
        assertEquals("Morning.mp3", received.get(0).getName());

        // Playing must reach the fake and come back as a play callback, a name event with the
        // file's cluster, and a playing status on the file's storage.
        browse.playFile(received.get(0), sd);
        waitFor(() -> stops.contains("playing") && last(MusicNameInfo.class) != null);
        assertEquals("Morning.mp3", fake.functions.playing.name);
        assertEquals(received.get(0).getCluster(), last(MusicNameInfo.class).getCluster());
        assertEquals("Morning.mp3", last(MusicNameInfo.class).getName());
        waitFor(() -> last(MusicStatusInfo.class) != null);
        assertTrue(last(MusicStatusInfo.class).isPlay());
        assertEquals(received.get(0).getDevIndex(), last(MusicStatusInfo.class).getCurrentDev());

        browse.addLrcReadObserver(lrcObserver);
        // The song is given by name alone, without .mp3; the file the observer gets must hold the
        // fake's lyrics, read back as UTF-8.
        FileStruct song = new FileStruct();
        song.setName("Morning");
        browse.startLrcRead(song);
        waitFor(() -> !lyrics.isEmpty());
        String text = new String(Files.readAllBytes(new File(lyrics.get(0)).toPath()), StandardCharsets.UTF_8);
        assertEquals(fake.functions.playing.lyrics, text);
    }

    @Test
    public void aSongWithoutLyricsFailsAndGoingUpShowsTheParentAgain() {
        FileBrowseManager browse = FileBrowseManager.getInstance();
        browse.addFileObserver(fileObserver);
        browse.addLrcReadObserver(lrcObserver);
        waitFor(() -> !browse.getOnlineDev().isEmpty());
        SDCardBean sd = browse.getOnlineDev().get(0);
        browse.loadMore(sd);
        waitFor(() -> stops.contains("end=true"));
        browse.appenBrowse(received.get(0), sd);
        // Two root entries plus Music's two make four, so index 3 is Evening.mp3.
        waitFor(() -> received.size() == 4);
        browse.playFile(received.get(3), sd);
        waitFor(() -> stops.contains("playing"));
        assertEquals("Evening.mp3", fake.functions.playing.name);

        FileStruct song = new FileStruct();
        song.setName("Evening");
        browse.startLrcRead(song);
        // A song without lyrics ends in failed=1 instead of a path.
        waitFor(() -> !lyrics.isEmpty());
        assertEquals("failed=1", lyrics.get(0));

        received.clear();
        // Going up is asserted without waiting, so the parent's two entries are expected to arrive
        // during the call.
        browse.backBrowse(sd);
        assertEquals("SD card", browse.getCurrentReadFile(sd).getPathString());
        assertEquals("Music", received.get(0).getName());
        assertEquals(2, received.size());
    }

    @Test
    public void aFolderOpenedWhileAPageIsReadIsReadAfterIt() {
        FileBrowseManager browse = FileBrowseManager.getInstance();
        browse.addFileObserver(fileObserver);
        waitFor(() -> !browse.getOnlineDev().isEmpty());
        SDCardBean sd = browse.getOnlineDev().get(0);
        // The Music folder is built by hand, with cluster 2, since no listing has arrived yet to
        // take it from.
        FileStruct music = new FileStruct();
        music.setName("Music");
        music.setCluster(2);

        assertEquals(1, browse.loadMore(sd));
        // Opened before the root page finishes; once reading ends, the observer holds only Music's
        // two files.
        browse.appenBrowse(music, sd);
        waitFor(() -> stops.contains("end=true"));

        assertEquals(2, received.size());
        assertEquals("Morning.mp3", received.get(0).getName());
        assertEquals("Evening.mp3", received.get(1).getName());
        // Going back then delivers the root listing after those two, which puts Notes.wav at
        // position 3.
        browse.backBrowse(sd);
        assertEquals("Notes.wav", received.get(3).getName());
    }

    @Test
    public void disconnectForgetsTheDeviceInfoAndTheStorages() {
        FileBrowseManager browse = FileBrowseManager.getInstance();
        waitFor(() -> !browse.getOnlineDev().isEmpty());
        // After the disconnect event, version, function mask and storage list are all back to
        // empty.
        client.disconnectDevice();
        waitFor(() -> events.contains("connection=0"));

        assertFalse(client.isConnected());
        assertNull(client.getDeviceInfo().getVersion());
        assertEquals(0, client.getDeviceInfo().getFuctionMask());
        assertTrue(browse.getOnlineDev().isEmpty());
    }

    // Builds an alarm repeating Monday to Friday (62, bits 1 to 5).
    private AlarmBean alarm(int index, String name, int hour, int min) {
        AlarmBean bean = new AlarmBean();
        bean.setIndex((byte) index);
        bean.setName(name);
        bean.setHour((byte) hour);
        bean.setMin((byte) min);
        bean.setRepeatMode((byte) 62);
        return bean;
    }

    // Waits for a list of count alarms, then clears events so the next call cannot match this same
    // list.
    private List<AlarmBean> waitForAlarms(int count) {
        waitFor(() -> last(AlarmListInfo.class) != null
                && last(AlarmListInfo.class).getAlarmBeans().size() == count);
        List<AlarmBean> list = last(AlarmListInfo.class).getAlarmBeans();
        assertEquals(count, list.size());
        events.clear();
        return list;
    }

    @Test
    public void alarmsAreListedAddedChangedAndDeleted() {
        // The fake starts with no alarms.
        client.readAlarmList(null);
        waitForAlarms(0);

        // Two adds go out back to back, and one list of two confirms both.
        client.addAndChangeAlarm(AlarmBean.toAttrbean(alarm(0, "Work", 7, 30), false), null);
        client.addAndChangeAlarm(AlarmBean.toAttrbean(alarm(1, "Gym", 18, 0), false), null);
        List<AlarmBean> list = waitForAlarms(2);
        assertEquals("Gym", list.get(1).getName());
        assertEquals(18, list.get(1).getHour());
        assertEquals(62, list.get(1).getRepeatMode());
        assertTrue(list.get(1).isOpen());

        // Changes a copy so the bean from the last list stays as it was, then switches it off and
        // moves it to :45.
        AlarmBean changed = list.get(0).copy();
        changed.setOpen(false);
        changed.setMin((byte) 45);
        client.addAndChangeAlarm(AlarmBean.toAttrbean(changed, false), null);
        list = waitForAlarms(2);
        assertFalse(list.get(0).isOpen());
        assertEquals(45, list.get(0).getMin());

        // Delete uses toAttrbean with true; afterwards only Work remains, both in the event and in
        // DeviceInfo.
        client.delAlarm(AlarmBean.toAttrbean(list.get(1), true), null);
        list = waitForAlarms(1);
        assertEquals("Work", list.get(0).getName());
        assertEquals(1, client.getDeviceInfo().getAlarmListInfo().getAlarmBeans().size());
    }

    @Test
    public void alarmRingsAtItsTimeAndStops() {
        // Moves the fake clock to second 59.000 of its minute, e.g. 10:15:12.300 gains (59 - 12) *
        // 1000 - 300 = 46700 ms, so the alarm set for the next minute rings about a second later,
        // well inside the 20 s wait.
        Calendar clock = fake.functions.clock();
        fake.functions.clockOffsetMs += (59 - clock.get(Calendar.SECOND)) * 1000L - clock.get(Calendar.MILLISECOND);
        clock = fake.functions.clock();
        clock.add(Calendar.MINUTE, 1);
        client.addAndChangeAlarm(AlarmBean.toAttrbean(alarm(2, "Wake up",
                clock.get(Calendar.HOUR_OF_DAY), clock.get(Calendar.MINUTE)), false), null);
        waitForAlarms(1);

        waitFor(() -> events.contains("ringing=Wake up"));
        assertTrue(events.toString(), events.contains("ringing=Wake up"));

        // Stopping must reach the fake, leaving ringing at 0, and come back as the stop event.
        client.stopAlarm(null);
        waitFor(() -> events.contains("alarm stopped"));
        assertEquals(0, fake.functions.ringing);
    }

    @Test
    public void fmScanFindsTheStationsAndAChannelIsTuned() {
        // Switches to FM mode before scanning; the stations found arrive as the channel-list
        // event.
        send(CommandBuilder.buildSwitchFMModeCmd());
        send(CommandBuilder.buildFmScanCmd((byte) 0));
        waitFor(() -> last(List.class) != null);
        @SuppressWarnings("unchecked")
        List<Channel> channels = last(List.class);
        assertEquals(4, channels.size());
        assertEquals(95.5f, channels.get(1).getFreq(), 0.01f);

        // Selecting channel 3 is expected to tune to 101.7 and play.
        send(CommandBuilder.buildFmSelChannelCmd((byte) 3));
        waitFor(() -> last(FmStatusInfo.class) != null && last(FmStatusInfo.class).getChannle() == 3);
        assertEquals(101.7f, last(FmStatusInfo.class).getFreq(), 0.01f);
        assertTrue(last(FmStatusInfo.class).isPlay());
    }

    @Test
    public void lineInPlaysAndPauses() {
        // Switching to line-in starts it playing on the fake; each auxPlayOrPause then flips it
        // and reports the new state.
        send(CommandBuilder.buildSwitchAuxModeCmd());
        assertTrue(fake.functions.auxPlaying);

        client.auxPlayOrPause(null);
        waitFor(() -> events.contains("aux=false"));
        assertFalse(fake.functions.auxPlaying);

        client.auxPlayOrPause(null);
        waitFor(() -> events.contains("aux=true"));
        assertTrue(fake.functions.auxPlaying);
    }

    @Test
    public void advSettingsAreReadAndSet() {
        // Reads the ADV info with a mask of -1; the name and left quantity must match the fake.
        GetADVInfoCmd get = (GetADVInfoCmd) send(new GetADVInfoCmd(new GetADVInfoParam(-1)));
        assertEquals(fake.functions.advName, get.getResponse().getDeviceName());
        assertEquals(fake.functions.left, get.getResponse().getLeftDeviceQuantity());

        // Writes one LTV item, type 5 with value 2, which the fake keeps as its work mode; a read
        // with only bit 5 set then returns 2.
        SetADVInfoCmd set = (SetADVInfoCmd) send(new SetADVInfoCmd(new SetADVInfoParam(
                ParseDataUtil.packLTVPacket(5, new byte[]{2}))));
        assertEquals(0, set.getResponse().getResult());
        assertEquals(2, fake.functions.workMode);
        get = (GetADVInfoCmd) send(new GetADVInfoCmd(new GetADVInfoParam(1 << 5)));
        assertEquals(2, get.getResponse().getWorkModel());
    }
}
