/*
 * Opens a sub-setting from the earphone settings list, taps a choice by its shown title and waits
 * until the device object holds that choice's value. setUp connects device type 2 with mic channel
 * 1, writes the product design and waits for four rows. choose() follows the started intent into
 * SettingsSubActivity and points the list field at that screen's list, so count() reads whichever
 * list is current.
 */
package com.jieli.ac693x.settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.aimate.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import standin.FakeDevices;
import standin.FakeJlDevice;
import standin.ShadowFakeBluetoothDevice;
import standin.ShadowFakeGatt;
import standin.ShadowJlBluetoothNatives;

/** The work-mode and mic-channel sub-settings, opened from the earphone settings list, set the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class})
public class DeviceSettingsSubTest {
    private FakeJlDevice earphones;
    private DeviceSettingsActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        earphones = TestSupport.connectFake(2);
        // Set before the screen opens, so choosing "Both" (value 0) later is a change the test can
        // see.
        earphones.functions.micChannel = 1;
        TestSupport.earphoneDesign();
        activity = Robolectric.buildActivity(DeviceSettingsActivity.class).setup().get();
        list = activity.findViewById(R.id.device_settings_content_view);
        // Rows 1 and 2 are the work-mode and mic-channel entries that the tests open.
        TestSupport.runMainUntilSlow(() -> count() >= 4);
    }

    @After
    public void tearDown() {
        TestSupport.reset();
        FakeDevices.reset();
    }

    @Test
    public void choosingGameWorkModeReachesTheDevice() {
        choose(1, "Game");
        // "Game" is work_mode value 2 in the design, so the device's workMode becomes 2.
        TestSupport.runMainUntil(() -> earphones.functions.workMode == 2);
        assertEquals(2, earphones.functions.workMode);
    }

    @Test
    public void choosingBothMicsReachesTheDevice() {
        choose(2, "Both");
        // "Both" is mic_channel value 0, moved from the 1 set in setUp.
        TestSupport.runMainUntil(() -> earphones.functions.micChannel == 0);
        assertEquals(0, earphones.functions.micChannel);
    }

    /** Opens the settings row's sub screen and taps the choice with that title. */
    private void choose(int row, String choice) {
        // Lays the list out so getChildAt(row) finds the row.
        count();
        list.getChildAt(row).performClick();
        Intent sub = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsSubActivity.class.getName(), sub.getComponent().getClassName());
        SettingsSubActivity subActivity = Robolectric.buildActivity(SettingsSubActivity.class, sub).setup().get();
        list = subActivity.findViewById(R.id.device_settings_sub_content_view);
        TestSupport.runMainUntil(() -> count() >= 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i);
            // Matches with contains over all of the row's text, so the first row whose text
            // includes the title is tapped.
            if (text(view).contains(choice)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no choice " + choice);
    }

    private int count() {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildCount();
    }

    private static String text(View view) {
        // A TextView gives its own text; a group gives its children's texts, each followed by '|';
        // any other view gives an empty string.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(text(group.getChildAt(i))).append('|');
        }
        return out.toString();
    }
}
