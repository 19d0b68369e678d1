/*
 * Drives the earphone settings screen against a connected device object and reads its list back as
 * "title=value" strings. setUp connects device type 2, writes the product design whose names the
 * list shows, opens the screen and waits for three rows. Each test clicks a row, follows the
 * dialog or the started screen, and runs the main looper until the device or the list changes.
 * rows() and row() lay the list out again on every call, and the list field is pointed at another
 * screen's list when a test moves on.
 */
package com.jieli.ac693x.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.aimate.TestSupport;
import com.jieli.aimate.ui.widget.InputTextDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.FakeDevices;
import standin.FakeJlDevice;
import standin.ShadowFakeBluetoothDevice;
import standin.ShadowFakeGatt;
import standin.ShadowJlBluetoothNatives;

/**
 * The earphone settings screen against the earphone stand-in: the list read from the device and
 * renaming it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class})
public class DeviceSettingsActivityTest {
    // The device object the app is connected to; tests read what the app wrote to it through its
    // functions.
    private FakeJlDevice earphones;
    private DeviceSettingsActivity activity;
    // The RecyclerView that rows() reads; the LED test points it at the LED screen's list.
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        earphones = TestSupport.connectFake(2);
        // Written before the activity is built; the value "Normal" in the list is the title of
        // work_mode value 1 in this design.
        TestSupport.earphoneDesign();
        activity = Robolectric.buildActivity(DeviceSettingsActivity.class).setup().get();
        list = activity.findViewById(R.id.device_settings_content_view);
        // The three rows are name, work mode and LED; the slow wait allows for the first test of
        // the class loading the app's classes.
        TestSupport.runMainUntilSlow(() -> rows().size() >= 3);
    }

    @After
    public void tearDown() {
        TestSupport.reset();
        FakeDevices.reset();
    }

    @Test
    public void listShowsNameWorkModeAndLedFromTheDevice() {
        assertEquals(activity.getString(R.string.named) + "=Earphones", rows().get(0));
        assertEquals(activity.getString(R.string.work_mode) + "=Normal", rows().get(1));
        assertEquals(activity.getString(R.string.led_settings) + "=", rows().get(2));
    }

    @Test
    public void renameReachesTheDeviceAndTheListReReadShowsIt() {
        rename("My Buds");
        // The list shows the new name only after re-reading it, so the device field can then be
        // checked.
        TestSupport.runMainUntil(() -> rows().get(0).endsWith("=My Buds"));

        assertEquals("My Buds", earphones.functions.advName);
        assertEquals(activity.getString(R.string.named) + "=My Buds", rows().get(0));
    }

    @Test
    public void aNameTooLongForTheDevicesBufferIsRefusedWithTheFailureToast() {
        // This name is 29 characters long, against 7 for "My Buds"; the device refuses it, so the
        // failure toast shows and the stored name stays "Earphones".
        rename("A name longer than the buffer");
        TestSupport.runMainUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("\u8bbe\u7f6e\u8bbe\u5907\u540d\u5931\u8d25", ShadowToast.getTextOfLatestToast());
        assertEquals("Earphones", earphones.functions.advName);
    }

    @Test
    public void ledEntryOpensTheLedScreenWithEachSceneAndItsEffect() {
        row(2).performClick();
        android.content.Intent led = Shadows.shadowOf(activity).getNextStartedActivity();
        // The click only records the started intent; the test builds the LED screen from that
        // intent itself.
        assertEquals(LedSettingsActivity.class.getName(), led.getComponent().getClassName());

        LedSettingsActivity ledActivity = Robolectric.buildActivity(LedSettingsActivity.class, led).setup().get();
        list = ledActivity.findViewById(R.id.led_settings_contain_view);
        // In the design, scene 1 is "Charging" and effect 2 "Blinking", and scene 2 is "Pairing"
        // and effect 1 "Steady", which gives the two expected rows.
        TestSupport.runMainUntil(() -> rows().size() == 2);
        // leds [scene, effect]: (1, 2) and (2, 1)
        assertEquals(java.util.Arrays.asList("Charging=Blinking", "Pairing=Steady"), rows());
    }

    private void rename(String name) {
        row(0).performClick();
        // Idling runs the fragment transaction that shows the dialog, so findFragmentByTag can see
        // it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        InputTextDialog dialog = (InputTextDialog) activity.getSupportFragmentManager().findFragmentByTag("input_text_dialog");
        assertNotNull(dialog);
        assertTrue(dialog.isShow());
        View root = dialog.getDialog().getWindow().getDecorView();
        // A null text makes find return the first EditText under the decor view, which must
        // already hold the current name.
        EditText input = find(root, EditText.class, null);
        assertEquals("Earphones", input.getText().toString());
        input.setText(name);
        find(root, Button.class, activity.getString(R.string.confirm)).performClick();
    }

    private View row(int position) {
        rows();
        return list.getChildAt(position);
    }

    private List<String> rows() {
        // Measuring and laying out at a fixed 1080 x 1920 makes the RecyclerView bind its children
        // to the current data; only rows that fit in that height become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row with no value text yields "title=".
            rows.add(((TextView) row.findViewById(R.id.item_settings_one_title_tv)).getText() + "="
                    + ((TextView) row.findViewById(R.id.item_settings_one_value_tv)).getText());
        }
        return rows;
    }

    // Depth-first search, parent before children, returning the first view of the given type whose
    // text equals text (any text when null), or null. A non-null text casts the view to TextView,
    // so it suits only TextView types such as Button.
    private static <V extends View> V find(View view, Class<V> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
