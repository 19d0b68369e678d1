/*
 * Runs MainActivity under MainApplication with fake devices, checking that the pager grows from
 * one page to three once a device connects, and covering the talk button, drawer items, themes,
 * protocol switch, skills page and AI platform switch. Setup prepares the phone host and player
 * binding before it installs the devices and builds the activity. Teardown takes the activity
 * through pause, stop and destroy before the resets. Drawer items go through pick. The AI tests
 * start a TuringServer as proxy and release the speech AI and stop the server in finally, even
 * when an assertion fails.
 */
package com.jieli.aimate.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jieli.aimate.MainApplication;
import com.jieli.aimate.ParamSettingActivity;
import com.jieli.aimate.ProductSelectActivity;
import com.jieli.aimate.R;
import com.jieli.aimate.TestSupport;
import com.jieli.aimate.about.AboutActivity;
import com.jieli.aimate.ai.AiManager;
import com.jieli.aimate.ai.TuringSpeechAiHandler;
import com.jieli.aimate.alarm.AlarmListActivity;
import com.jieli.aimate.tool.SkillsFragment;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.connect.BluetoothConnectActivity;
import com.jieli.aimate.music.MusicFragment;
import com.jieli.aimate.utils.ParamSettings;
import com.jieli.bluetooth.tool.DeviceAddrManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.FakeDevices;
import standin.FakeJlDevice;
import standin.ShadowFakeBluetoothDevice;
import standin.ShadowFakeGatt;
import standin.ShadowJlBluetoothNatives;
import standin.TuringServer;

/** The AI speaker's home: its tabs, the talk button, the drawer and its themes and protocol switch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class,
        shadows = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class})
public class MainActivityTest {
    // The device at index 0 of the installed list.
    private FakeJlDevice fake;
    // The controller is kept so that teardown can run the rest of the lifecycle.
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.phoneHost();
        TestSupport.bindPlayer();
        fake = FakeDevices.install(app).get(0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        TestSupport.reset();
        FakeDevices.reset();
    }

    // Connects the client to the device's BLE address, then waits first for the connection and
    // then for the pager to reach three pages.
    private void connect() {
        BluetoothClient.getInstance().connectToDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(fake.bleAddr));
        TestSupport.runMainUntil(() -> BluetoothClient.getInstance().isConnected());
        TestSupport.runMainUntil(() -> activity.pagerAdapter.getCount() == 3);
        assertEquals(3, activity.pagerAdapter.getCount());
    }

    // Returns the resource id the talk tab's drawable was created from, which is what tells the
    // themes apart.
    private int micIcon() {
        Drawable drawable = activity.tabSpeech.getDrawable();
        return shadowOf(drawable).getCreatedFromResId();
    }

    // Runs the drawer menu item, idles the main looper so posted work runs, then consumes and
    // returns the next started activity intent, or null if none was started.
    private Intent pick(int itemId) {
        activity.navView.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensOnSkillsAndShowsMusicAndRecordsOnceADeviceConnects() {
        // Before any connection there is one page and the skills tab is selected.
        assertEquals(1, activity.pagerAdapter.getCount());
        assertTrue(activity.tabSkill.isSelected());

        connect();
        // After connecting, the pager stays on page 2, the skills page, while music is page 0.
        assertEquals(2, activity.mainPager.getCurrentItem());
        assertEquals(activity.getString(R.string.tab_skill), activity.topCenterTv.getText().toString());
        activity.tabMusic.performClick();
        assertEquals(0, activity.mainPager.getCurrentItem());
        assertTrue(activity.tabMusic.isSelected());
    }

    @Test
    public void talkButtonOpensTheDialoguePage() {
        connect();
        // A down and an up 10 ms apart at the origin, then idle so the release is handled.
        activity.tabSpeech.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        activity.tabSpeech.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Page 1 is the dialogue page, and the title switches to speech_record.
        assertEquals(1, activity.mainPager.getCurrentItem());
        assertTrue(activity.tabSpeech.isSelected());
        assertEquals(activity.getString(R.string.speech_record), activity.topCenterTv.getText().toString());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        assertEquals(BluetoothConnectActivity.class.getName(), pick(R.id.connect_device).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), pick(R.id.about).getComponent().getClassName());
        Intent product = pick(R.id.product_chose);
        assertEquals(ProductSelectActivity.class.getName(), product.getComponent().getClassName());
        assertTrue(product.getBooleanExtra("KEY_PRODUCT_SHOW_BACK", false));
        // The settings screen is started for a result, with request code 546.
        pick(R.id.param);
        ShadowActivity.IntentForResult param = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ParamSettingActivity.class.getName(), param.intent.getComponent().getClassName());
        assertEquals(546, param.requestCode);
    }

    @Test
    public void blueAndDefaultThemesSwitchTheHomeColours() {
        pick(R.id.theme_blue);
        assertEquals(R.drawable.ic_bottom_bar_mic_blue, micIcon());
        pick(R.id.theme);
        assertEquals(R.drawable.ic_bottom_bar_mic, micIcon());
    }

    @Test
    public void protocolItemSwitchesBetweenSppAndBle() {
        // The flag is read first, so the test holds whichever way it starts.
        boolean before = DeviceAddrManager.getInstance().isChangeBleForUpgrade();
        pick(R.id.change_protocol);
        assertEquals(!before, DeviceAddrManager.getInstance().isChangeBleForUpgrade());
        String title = activity.navView.getMenu().findItem(R.id.change_protocol).getTitle().toString();
        // The title after a toggle uses the old state: false before gives true now and the title
        // with "BLE".
        assertEquals(String.format(activity.getString(R.string.protocol_settings), before ? "SPP" : "BLE"), title);
        pick(R.id.change_protocol);
        assertEquals(before, DeviceAddrManager.getInstance().isChangeBleForUpgrade());
        // A second toggle restores the flag, and the title must change again.
        assertFalse(title.equals(activity.navView.getMenu().findItem(R.id.change_protocol).getTitle().toString()));
    }

    @Test
    public void skillsTabListsSkillsAndOpensAlarmsWhenTheDeviceHasAClock() {
        connect();
        shadowOf(Looper.getMainLooper()).idle();
        SkillsFragment skills = (SkillsFragment) activity.pagerAdapter.getItem(2);
        assertEquals(activity.getResources().getStringArray(R.array.skill_list).length, skills.skillTipView.getAdapter().getCount());
        // With the clock bit set there is exactly one grid entry, and tapping position 0 opens the
        // alarm list.
        assertEquals(1, skills.skillGridView.getAdapter().getCount());
        skills.skillGridView.performItemClick(null, 0, 0);
        Intent alarms = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmListActivity.class.getName(), alarms.getComponent().getClassName());
    }

    @Test
    public void skillsTabHasNoAlarmEntryWithoutAClock() {
        // Clearing bit 2, value 4, in the function mask before connecting is what removes the
        // clock here.
        fake.functionMask &= ~(1 << 2);
        connect();
        shadowOf(Looper.getMainLooper()).idle();
        SkillsFragment skills = (SkillsFragment) activity.pagerAdapter.getItem(2);
        assertEquals(0, skills.skillGridView.getAdapter().getCount());
    }

    @Test
    public void returningFromAiSettingsStartsTheChosenDialoguePlatform() throws Exception {
        TuringServer server = new TuringServer();
        server.start();
        // The server is used as a proxy for the whole test and stopped in finally.
        server.useAsProxy();
        try {
            connect();
            // No dialogue handler exists before the AI settings return.
            assertNull(AiManager.getInstance().getSpeechAiHandler());
            // App parameters and platform 0 are set directly instead of through the settings
            // screen.
            ParamSettings.getInstance().setEnableAppParam(true);
            ParamSettings.getInstance().setNlpPlatform(0);
            pick(R.id.param);
            ShadowActivity.IntentForResult param = shadowOf(activity).getNextStartedActivityForResult();
            // Delivering RESULT_OK with the request's intent makes the home apply the chosen
            // platform.
            shadowOf(activity).receiveResult(param.intent, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
            // Platform 0 is expected to give a TuringSpeechAiHandler, and the pager keeps its
            // three pages.
            assertTrue(AiManager.getInstance().getSpeechAiHandler() instanceof TuringSpeechAiHandler);
            assertEquals(3, activity.pagerAdapter.getCount());
        } finally {
            AiManager.getInstance().releaseSpeechAi();
            server.stop();
        }
    }

    /** Ticks app parameters and the NLP platform (radio id) in the AI settings, then returns home. */
    private void chooseInAiSettings(int platformId) {
        pick(R.id.param);
        ShadowActivity.IntentForResult param = shadowOf(activity).getNextStartedActivityForResult();
        // The settings screen is built from the intent the home sent and is closed when the block
        // ends, before the result is delivered.
        try (ActivityController<ParamSettingActivity> c = Robolectric.buildActivity(ParamSettingActivity.class, param.intent).setup()) {
            ((CheckBox) c.get().findViewById(R.id.app_enable)).setChecked(true);
            c.get().findViewById(platformId).performClick();
        }
        shadowOf(activity).receiveResult(param.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void afterSwitchingDeepbrainToTuringEachMusicTabShowsItsOwnPage() throws Exception {
        TuringServer server = new TuringServer();
        server.start();
        server.useAsProxy();
        try {
            connect();
            // One platform is chosen and then the other, so the home goes through a switch between
            // them.
            chooseInAiSettings(R.id.rb_platform_deepbrain);
            chooseInAiSettings(R.id.rb_platform_oldtree);
            activity.tabMusic.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            MusicFragment music = (MusicFragment) activity.pagerAdapter.getItem(0);
            // Each tab click should scroll the music pager to its own page; a page is showing when
            // its left edge equals the pager's scroll offset.
            for (int i = 0; i < music.tabViews.size(); i++) {
                music.tabViews.get(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                View page = music.pagerAdapter.getItem(i).getView();
                assertTrue(((TextView) music.tabViews.get(i)).getText() + " shows another page", page != null && page.getLeft() == music.viewPager.getScrollX());
            }
        } finally {
            AiManager.getInstance().releaseSpeechAi();
            server.stop();
        }
    }
}
