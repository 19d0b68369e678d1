/*
 * Checks the alarm bell from end to end on a connected device of type 1. Phone music plays, an
 * alarm is written to the device, and the device clock is moved past it. The bell dialog must then
 * show over the screen in front, and its stop button must end the ringing without stopping the
 * music. setUp restarts the application, adds one phone track, binds the player, connects the
 * device and runs the application's init.
 */
package com.jieli.aimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.jieli.aimate.about.AboutActivity;
import com.jieli.aimate.alarm.AlarmBean;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.jl_dialog.Jl_Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import standin.FakeDevices;
import standin.FakeJlDevice;

/**
 * The alarm bell: a device alarm ringing shows its dialog over the screen in front, and its stop
 * button stops it on the device and lets the phone's music go on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {standin.ShadowJlBluetoothNatives.class, standin.ShadowFakeGatt.class, standin.ShadowFakeBluetoothDevice.class})
public class MainApplicationTest {
    private FakeJlDevice fake;
    private JL_MediaPlayer player;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.startApp();
        // One phone track of 180000 ms for the player.
        TestSupport.addPhoneMusic("Alpha", 180000);
        player = TestSupport.bindPlayer();
        fake = TestSupport.connectFake(1);
        MainApplication.getApplication().init();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
        FakeDevices.reset();
    }

    @Test
    public void ringingAlarmShowsTheBellAndItsStopButtonStopsItOnTheDevice() {
        // The bell is looked up in this screen's fragment manager, as the screen in front.
        FragmentActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        PlayControlImpl.getInstance().updateMode((byte) 0);
        player.setData(player.getPhoneMusicList());
        player.play(0);
        // Waits for the play controller to report playing, which the stop button must leave in
        // place.
        TestSupport.runMainUntil(() -> PlayControlImpl.getInstance().isPlay());

        // an alarm five minutes ahead on the device clock; the device pushes its new list, and
        // only once the app holds it (a ring is matched against that list) the clock reaches it
        Calendar at = fake.functions.clock();
        at.add(Calendar.MINUTE, 5);
        // Seconds and milliseconds are zeroed because the alarm holds only an hour and a minute.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        AlarmBean bean = new AlarmBean();
        bean.setIndex((byte) 0);
        bean.setOpen(true);
        bean.setName("Wake up");
        bean.setHour((byte) at.get(Calendar.HOUR_OF_DAY));
        bean.setMin((byte) at.get(Calendar.MINUTE));
        BluetoothClient.getInstance().addAndChangeAlarm(AlarmBean.toAttrbean(bean, false), null);
        TestSupport.runMainUntil(() -> BluetoothClient.getInstance().getDeviceInfo().getAlarmListInfo() != null
                && !BluetoothClient.getInstance().getDeviceInfo().getAlarmListInfo().getAlarmBeans().isEmpty());
        // Puts the device clock one second past the alarm: at 10:02:30 with no earlier offset, the
        // alarm is 10:07:00, the offset 4 min 31 s, and the device clock reads 10:07:01.
        fake.functions.clockOffsetMs = at.getTimeInMillis() + 1000 - System.currentTimeMillis();
        TestSupport.runMainUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("alarm_tag") != null);

        Jl_Dialog bell = (Jl_Dialog) screen.getSupportFragmentManager().findFragmentByTag("alarm_tag");
        assertTrue(bell.isShow());
        // The dialog shows the alarm name followed by a newline.
        assertTrue(TestSupport.findText(bell.getView(), "Wake up\n") instanceof TextView);

        TestSupport.clickText(bell.getView(), screen.getString(R.string.stop_alarm));
        TestSupport.runMainUntil(() -> !bell.isShow());
        // The device's ringing field is back to 0 after the stop.
        assertEquals(0, fake.functions.ringing);
        assertTrue(PlayControlImpl.getInstance().isPlay());
    }
}
