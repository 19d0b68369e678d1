/*
 * Clicks choices on the AI settings page, then drops the settings singleton so getInstance builds
 * a new one. It checks the values that new object holds, then opens the page again and checks its
 * boxes show them.
 */
package com.jieli.aimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.RadioButton;

import com.jieli.aimate.utils.ParamSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The AI settings page keeps what the user picks, and shows it when opened again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ParamSettingActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void choicesAreSavedAndShownAgain() {
        // Closing the controller at the end of the block ends the first page before the settings
        // are read back.
        try (ActivityController<ParamSettingActivity> c = Robolectric.buildActivity(ParamSettingActivity.class).setup()) {
            ParamSettingActivity page = c.get();
            ((CheckBox) page.findViewById(R.id.app_enable)).performClick();
            ((RadioButton) page.findViewById(R.id.rb_platform_deepbrain)).performClick();
            ((RadioButton) page.findViewById(R.id.rb_platform_ifly)).performClick();
            ((RadioButton) page.findViewById(R.id.rb_tts_type_2)).performClick();
        }
        // a new start of the app reads the stored settings
        TestSupport.clearStatic("com.jieli.aimate.utils.ParamSettings", "instance");
        // Null in the field makes getInstance build a new object, which has to take these values
        // from storage.
        assertTrue(ParamSettings.getInstance().isEnableAppParam());
        // Both platform buttons read back as 1, and the deepbrain button is still checked after
        // ifly was clicked, so the two sit in different groups.
        assertEquals(1, ParamSettings.getInstance().getNlpPlatform());
        assertEquals(1, ParamSettings.getInstance().getAsrAnaTtsPlatform());
        // The tts_type_2 button reads back as type 2.
        assertEquals(2, ParamSettings.getInstance().getTtsType());

        try (ActivityController<ParamSettingActivity> c = Robolectric.buildActivity(ParamSettingActivity.class).setup()) {
            ParamSettingActivity page = c.get();
            assertTrue(((CheckBox) page.findViewById(R.id.app_enable)).isChecked());
            assertTrue(((RadioButton) page.findViewById(R.id.rb_platform_deepbrain)).isChecked());
            assertTrue(((RadioButton) page.findViewById(R.id.rb_tts_type_2)).isChecked());
        }
    }
}
