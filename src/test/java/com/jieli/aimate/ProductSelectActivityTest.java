/*
 * Drives the product choice screen: it opens the screen with the back extra, taps confirm and
 * reads the saved type from shared preferences. The single test goes through no choice, then the
 * BT box choice, then the AI box choice on a second opening, which also shows the saved choice
 * checked. setUp restarts the application and installs the device objects.
 */
package com.jieli.aimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import com.jieli.aimate.home.MainActivity;
import com.jieli.btmate.BtMateMainActivity;
import com.jieli.component.utils.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.FakeDevices;

/**
 * The product choice saves 1 or 2 and opens that home; without a choice it asks for one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {standin.ShadowJlBluetoothNatives.class, standin.ShadowFakeGatt.class, standin.ShadowFakeBluetoothDevice.class})
public class ProductSelectActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.startApp();
        FakeDevices.install(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TestSupport.reset();
        FakeDevices.reset();
    }

    private static Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductSelectActivity.class)
                .putExtra("KEY_PRODUCT_SHOW_BACK", true);
        return Robolectric.buildActivity(ProductSelectActivity.class, intent).setup().get();
    }

    private static int savedType() {
        // -1 is the default for an absent key, so it means nothing is saved.
        return PreferencesHelper.getSharedPreferences(RuntimeEnvironment.getApplication()).getInt("KEY_PRODUCT_TYPE", -1);
    }

    @Test
    public void choiceIsSavedAndOpensThatHome() {
        Activity first = open();
        first.findViewById(R.id.btn_product_confirm).performClick();
        // Runs what the click posted before the toast and the saved value are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择版本类型", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());
        // Without a choice, the screen stays open and nothing is stored.
        assertEquals(-1, savedType());

        ((RadioButton) first.findViewById(R.id.rbtn_bt_box)).setChecked(true);
        first.findViewById(R.id.btn_product_confirm).performClick();
        // The BT box choice saves 2, starts BtMateMainActivity and finishes this screen.
        assertEquals(2, savedType());
        assertEquals(BtMateMainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        Activity second = open();
        // The second opening reads the saved 2 and checks the BT box.
        assertTrue(((RadioButton) second.findViewById(R.id.rbtn_bt_box)).isChecked());
        ((RadioButton) second.findViewById(R.id.rbtn_ai_box)).setChecked(true);
        second.findViewById(R.id.btn_product_confirm).performClick();
        // The AI box choice saves 1 and opens MainActivity.
        assertEquals(1, savedType());
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
