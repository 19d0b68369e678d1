/*
 * Starts SettingsSubActivity showing HistoryDeviceFragment for the first history device, taps
 * remove and confirms the dialog. It then waits until JL_BluetoothManager reports an empty history
 * list.
 */
package com.jieli.ac693x.connect;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jieli.ac693x.settings.SettingsSubActivity;
import com.jieli.aimate.R;
import com.jieli.aimate.TestSupport;
import com.jieli.bluetooth.impl.JL_BluetoothManager;
import com.jieli.jl_dialog.Jl_Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import standin.FakeDevices;
import standin.ShadowFakeBluetoothDevice;
import standin.ShadowFakeGatt;
import standin.ShadowJlBluetoothNatives;

/** Removing a history device from its sub screen drops it from the history. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class})
public class HistoryDeviceFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.connectFake(2);
    }

    @After
    public void tearDown() {
        TestSupport.reset();
        FakeDevices.reset();
    }

    @Test
    public void confirmingRemoveDropsTheDeviceFromTheHistory() {
        JL_BluetoothManager manager = JL_BluetoothManager.getInstance(RuntimeEnvironment.getApplication());
        Bundle bundle = new Bundle();
        // The device goes under history_device inside fragment_bundle, and the fragment is named
        // by its simple class name under fragment_tag.
        bundle.putParcelable("history_device", manager.getHistoryBluetoothDeviceList().get(0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsSubActivity.class)
                .putExtra("fragment_tag", HistoryDeviceFragment.class.getSimpleName())
                .putExtra("fragment_bundle", bundle);
        SettingsSubActivity activity = Robolectric.buildActivity(SettingsSubActivity.class, intent).setup().get();

        activity.findViewById(R.id.history_device_remove_tv).performClick();
        // Idling the main looper lets the dialog fragment be added before it is looked up by its
        // notify_dialog tag.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Jl_Dialog dialog = (Jl_Dialog) activity.getSupportFragmentManager().findFragmentByTag("notify_dialog");
        // The confirm button is found by its label text through a walk of the dialog window's view
        // tree.
        find(dialog.getDialog().getWindow().getDecorView(), activity.getString(R.string.confirm)).performClick();
        // Removal completes asynchronously, so the main looper runs until the history list is
        // empty.
        TestSupport.runMainUntil(() -> manager.getHistoryBluetoothDeviceList().isEmpty());

        assertTrue(manager.getHistoryBluetoothDeviceList().isEmpty());
    }

    // A depth-first search that returns the first TextView whose text equals the given string, or
    // null when none in the tree matches.
    private static View find(View view, String text) {
        // contentEquals compares character by character, so a styled CharSequence with the same
        // characters also matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
