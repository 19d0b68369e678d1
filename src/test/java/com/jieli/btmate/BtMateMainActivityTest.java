/*
 * Connects the second FakeJlDevice from FakeDevices and opens BtMateMainActivity under
 * MainApplication, with native and GATT calls shadowed. It checks the bottom tabs, the right-hand
 * music menu, the settings rows and the reconnect flow. setUp only prepares the phone host, the
 * media player and the devices. Each test calls connectAndOpen itself, so it can change the
 * device's functions or current track first. tearDown takes the activity down only if one was
 * built.
 */
package com.jieli.btmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jieli.aimate.MainApplication;
import com.jieli.aimate.ProductSelectActivity;
import com.jieli.aimate.about.AboutActivity;
import com.jieli.aimate.alarm.AlarmListActivity;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.utils.AppUtil;
import com.jieli.aimate.R;
import com.jieli.aimate.TestSupport;
import com.roughike.bottombar.BottomBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.DeviceFunctions;
import standin.FakeDevices;
import standin.FakeJlDevice;
import standin.ShadowFakeBluetoothDevice;
import standin.ShadowFakeGatt;
import standin.ShadowJlBluetoothNatives;

/** The BT speaker's home: tabs by the device's functions, the right-hand menu, the settings tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class,
        shadows = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class})
public class BtMateMainActivityTest {
    private FakeJlDevice fake;
    private ActivityController<BtMateMainActivity> controller;
    private BtMateMainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.phoneHost();
        TestSupport.bindPlayer();
        fake = FakeDevices.install(app).get(1);
    }

    @After
    public void tearDown() throws Exception {
        // controller stays null when a test fails before connectAndOpen runs.
        if (controller != null) controller.pause().stop().destroy();
        TestSupport.reset();
        FakeDevices.reset();
    }

    // The device is connected before the activity is built, so the activity is created with a
    // connected device whose functions decide the tabs.
    private void connectAndOpen() {
        TestSupport.connectFake(fake);
        controller = Robolectric.buildActivity(BtMateMainActivity.class).setup();
        activity = controller.get();
    }

    private BottomBar bar() {
        return activity.findViewById(R.id.bar_btmate_main);
    }

    @Test
    public void showsOnlyTheTabsTheDeviceSupports() {
        fake.functionMask = 0x3F & ~(1 << 4); // no FM
        connectAndOpen();
        // With the FM bit cleared, the bar holds four tabs with no FM tab, and device music sits
        // at position 1.
        BottomBar bar = bar();
        assertEquals(4, bar.getChildCount());
        assertNull(bar.getTabWithId(R.id.bar_fm));
        assertEquals(activity.getString(R.string.bar_device_music), bar.getTabAtPosition(1).getTitle());
    }

    // Depth-first search that returns the first file node reached through the children in order,
    // or null when the subtree has none.
    private DeviceFunctions.Node firstSong(DeviceFunctions.Node node) {
        if (node.file) return node;
        for (DeviceFunctions.Node child : node.children) {
            DeviceFunctions.Node song = firstSong(child);
            if (song != null) return song;
        }
        return null;
    }

    @Test
    public void rightMenuPlayPauseAndNextReachTheDevice() {
        // The first song becomes the device's current track before connecting, so the next key can
        // be checked by the track changing.
        DeviceFunctions.Node song = firstSong(fake.functions.root);
        fake.functions.playing = song;
        connectAndOpen();
        // taken off its parent and put back, the menu binds its rows again
        View rightMenu = activity.findViewById(R.id.right_menu_view);
        ViewGroup parent = (ViewGroup) rightMenu.getParent();
        int at = parent.indexOfChild(rightMenu);
        parent.removeViewAt(at);
        parent.addView(rightMenu, at);
        View menu = activity.findViewById(R.id.ll_right_menu_music);
        assertEquals(View.VISIBLE, menu.getVisibility());

        // The centre button toggles playback on the device: the first tap starts it and the second
        // stops it.
        click(R.id.ibtn_right_menu_music_center);
        TestSupport.runMainUntil(() -> fake.functions.musicPlaying);
        assertTrue(fake.functions.musicPlaying);
        click(R.id.ibtn_right_menu_music_center);
        TestSupport.runMainUntil(() -> !fake.functions.musicPlaying);
        assertFalse(fake.functions.musicPlaying);

        // Next moves the device to another track and leaves it playing.
        click(R.id.ibtn_right_menu_music_next);
        TestSupport.runMainUntil(() -> fake.functions.playing != song);
        assertTrue(fake.functions.playing != song);
        assertTrue(fake.functions.musicPlaying);
    }

    @Test
    public void settingsTabOpensConnectAboutProductAndAlarms() {
        connectAndOpen();
        TestSupport.tap(bar().getTabWithId(R.id.bar_setting));
        // The settings tab is the last page, so the pager's item is one less than the tab count.
        assertEquals(bar().getChildCount() - 1, ((ViewPager) activity.findViewById(R.id.viewpage_btmate_main)).getCurrentItem());
        assertEquals(activity.getString(R.string.bar_settings),
                ((TextView) activity.findViewById(R.id.tv_btmate_common_title)).getText().toString());

        // Each settings row is tapped and the class of the activity it starts is checked. The
        // product row also passes KEY_PRODUCT_SHOW_BACK as true.
        assertEquals(AppUtil.getConnectActivityClass().getName(), open(R.id.tv_btmate_connect).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), open(R.id.tv_btmate_about).getComponent().getClassName());
        Intent product = open(R.id.tv_btmate_product_chose);
        assertEquals(ProductSelectActivity.class.getName(), product.getComponent().getClassName());
        assertTrue(product.getBooleanExtra("KEY_PRODUCT_SHOW_BACK", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_btmate_alarm).getVisibility());
        assertEquals(AlarmListActivity.class.getName(), open(R.id.tv_btmate_alarm).getComponent().getClassName());
    }

    @Test
    public void reconnectFromTheSettingsConnectScreenRebuildsTheHome() {
        connectAndOpen();
        TestSupport.tap(bar().getTabWithId(R.id.bar_setting));
        Intent connect = open(R.id.tv_btmate_connect);
        // The connect screen is built from the intent the settings row started, so it runs as it
        // would after that tap.
        android.app.Activity screen = Robolectric.buildActivity(AppUtil.getConnectActivityClass(), connect).setup().get();
        // The first tap on the connected device's row takes the home down to one tab. The second
        // tap brings the device tabs back, with device music at position 1.
        tapRow(screen, fake.name);
        TestSupport.runMainUntil(() -> bar().getChildCount() == 1);
        tapRow(screen, fake.name);
        TestSupport.runMainUntil(() -> bar().getChildCount() > 1);
        assertEquals(activity.getString(R.string.bar_device_music), bar().getTabAtPosition(1).getTitle());
    }

    /** Taps the row of the named device on the connect screen once the scan has listed it. */
    private void tapRow(android.app.Activity screen, String name) {
        // Each pass measures and lays out the list at 1080 by 1920 so the RecyclerView creates
        // rows for newly listed devices before the name is searched. The click goes to the parent
        // of the matched text.
        RecyclerView list = screen.findViewById(R.id.rc_default_bluetooth);
        TestSupport.runMainUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return TestSupport.findText(list, name) != null;
        });
        ((View) TestSupport.findText(list, name).getParent()).performClick();
    }

    /** A finger's tap, and the frame after it (ButterKnife takes the next tap only after that). */
    private void click(int id) {
        TestSupport.tap(activity.findViewById(id));
    }

    // getNextStartedActivity takes the intent off the shadow's queue, so each call reads the
    // activity started by its own tap.
    private Intent open(int rowId) {
        click(rowId);
        return shadowOf(activity).getNextStartedActivity();
    }
}
