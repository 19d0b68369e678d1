/*
 * Opens AdvAboutActivity with the device set up by TestSupport.connectFake(2). It checks the
 * title, checks the version line built from the installed package's versionName, and checks that
 * the back control finishes the activity with RESULT_OK.
 */
package com.jieli.ac693x.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.aimate.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ShadowFakeBluetoothDevice;
import standin.ShadowFakeGatt;
import standin.ShadowJlBluetoothNatives;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class})
public class AdvAboutActivityTest {

    // Clears shared TestSupport state before connecting; tearDown clears it again and also resets
    // FakeDevices.
    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.connectFake(2);
    }

    @After
    public void tearDown() {
        TestSupport.reset();
        standin.FakeDevices.reset();
    }

    @Test
    public void showsTheVersionUnderItsTitleAndBackCloses() throws Exception {
        AdvAboutActivity activity = Robolectric.buildActivity(AdvAboutActivity.class).setup().get();
        // The version is read from the package manager so the test does not hard-code a version.
        String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;

        assertEquals(activity.getString(R.string.about), ((TextView) activity.findViewById(R.id.top_center_tv)).getText().toString());
        // app_version_name is a format string that is filled with that version name.
        assertEquals(activity.getString(R.string.app_version_name, versionName),
                ((TextView) activity.findViewById(R.id.adb_about_device_version_tv)).getText().toString());

        activity.findViewById(R.id.top_left_view).performClick();
        assertTrue(activity.isFinishing());
        // shadowOf exposes the result code the activity set before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
