/*
 * Connects the second FakeJlDevice in mode 4 and opens BtMateMainActivity under MainApplication.
 * It drives the FM page: scanning and picking a channel, dragging the frequency dial, moving the
 * volume bar, and following volume changes made on the device. Each change is checked on the
 * page's views and on the device's functions, with the main looper run until both agree. setUp
 * idles the main looper once after building the activity, so the page has handled what the device
 * reported on connect.
 */
package com.jieli.btmate.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jieli.aimate.MainApplication;
import com.jieli.aimate.R;
import com.jieli.aimate.TestSupport;
import com.jieli.btmate.BtMateMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.FakeDevices;
import standin.FakeJlDevice;
import standin.ShadowFakeBluetoothDevice;
import standin.ShadowFakeGatt;
import standin.ShadowJlBluetoothNatives;
import unnamed.SkinResources;

/** The FM page of the BT speaker's home against the fake speaker in FM mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class,
        shadows = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class})
public class RadioFragmentTest {
    private FakeJlDevice fake;
    private ActivityController<BtMateMainActivity> controller;
    private BtMateMainActivity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.phoneHost();
        TestSupport.bindPlayer();
        fake = FakeDevices.install(app).get(1);
        // The mode is set before connecting, so the home opens on the FM page, as the first test's
        // title check expects.
        fake.functions.mode = 4;
        TestSupport.connectFake(fake);
        controller = Robolectric.buildActivity(BtMateMainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        TestSupport.reset();
        FakeDevices.reset();
    }

    private String shownFreq() {
        return ((TextView) activity.findViewById(R.id.tv_cur_freq)).getText().toString();
    }

    @Test
    public void scanFillsTheChannelsAndPickingOneTunesTheDevice() {
        assertEquals(activity.getString(R.string.btmate_bar_fm),
                ((TextView) activity.findViewById(R.id.tv_btmate_common_title)).getText().toString());
        activity.findViewById(R.id.ibtn_radio_scan).performClick();
        final RecyclerView channels = activity.findViewById(R.id.rc_radio_channle);
        // The scan is finished when the list holds four channels, the same count the device now
        // stores.
        TestSupport.runMainUntil(() -> channels.getAdapter().getItemCount() == 4);
        assertEquals(4, channels.getAdapter().getItemCount());
        assertEquals(4, fake.functions.channels.size());

        // The list has no size in this test, so it is measured and laid out at 480 by 800 to
        // create child rows before one is clicked.
        channels.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        channels.layout(0, 0, 480, 800);
        // The third row, child index 2, is channel 3. Its frequency 1017 in tenths is shown as
        // 101.7.
        channels.getChildAt(2).performClick();
        TestSupport.runMainUntil(() -> fake.functions.fmChannel == 3);
        assertEquals(3, fake.functions.fmChannel);
        assertEquals(1017, fake.functions.fmFreq);
        assertEquals("101.7", shownFreq());

        // the channel passed to the selection setter is drawn in the selected colour
        ((ChannelAdapter) channels.getAdapter()).setSelectedIndexc(3);
        // setSelectedIndexc takes the channel number, so 3 marks child 2 while the first row keeps
        // black text. Measure and layout run again before the colours are read.
        channels.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        channels.layout(0, 0, 480, 800);
        int selected = SkinResources.getColor(activity, R.color.item_selected_color);
        assertEquals(selected, ((TextView) channels.getChildAt(2).findViewById(R.id.tv_channel_value)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) channels.getChildAt(0).findViewById(R.id.tv_channel_value)).getCurrentTextColor());
    }

    @Test
    public void turningTheDialAndTheVolumeReachTheDevice() {
        JL_ScrollRadioView dial = activity.findViewById(R.id.freq_view);
        // Starts from 88.0 so the drag has a known base.
        dial.setSelectedValue(88.0F);
        // One step is 10 dp in pixels. Dragging 15 steps to the left moves the shown value from
        // 88.0 to 89.5, 0.1 per step, and the device receives 895 in tenths.
        float step = 10 * activity.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 300 - 15 * step, 10, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 300 - 15 * step, 10, 0));
        assertEquals("89.5", shownFreq());
        TestSupport.runMainUntil(() -> fake.functions.fmFreq == 895);
        assertEquals(895, fake.functions.fmFreq);

        SeekBar volume = activity.findViewById(R.id.voice_seek_bar);
        // The bar's maximum comes from the device's maxVolume.
        assertEquals(fake.functions.maxVolume, volume.getMax());
        volume.setProgress(3);
        // The listener's onStopTrackingTouch is called directly after setProgress, as a finished
        // drag would call it, and the device volume must then become 3.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        TestSupport.runMainUntil(() -> fake.functions.volume == 3);
        assertEquals(3, fake.functions.volume);

        // the volume keys on the speaker: the page's bar follows
        fake.functions.setVolume(11);
        TestSupport.runMainUntil(() -> volume.getProgress() == 11);
        assertEquals(11, volume.getProgress());
    }
}
