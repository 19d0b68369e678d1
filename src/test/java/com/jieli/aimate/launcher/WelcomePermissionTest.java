package com.jieli.aimate.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.aimate.TestSupport;
import com.jieli.component.utils.PreferencesHelper;
import com.jieli.jl_dialog.Jl_Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * The launcher's agreement and permission steps: the one preference store, PermissionManager's
 * refusal path and the Jl_Dialog it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomePermissionTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void agreementTickedOnThePageIsReadByStart() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View start = activity.findViewById(R.id.start_button);
        assertFalse(start.isEnabled());

        ((CheckBox) activity.findViewById(R.id.agreement_checkbox)).setChecked(true);
        start.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPermissionShowsTheSettingsDialogWhoseRightButtonOpensAppSettings() {
        Context app = RuntimeEnvironment.getApplication();
        PreferencesHelper.putBooleanValue(app, "user_agree", true);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(WelcomeActivity.requiredPermissions), Arrays.asList(request.requestedPermissions));
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();

        Jl_Dialog dialog = (Jl_Dialog) activity.getSupportFragmentManager().findFragmentByTag("request_permission");
        assertNotNull(dialog);
        assertTrue(dialog.isShow());
        View root = dialog.getDialog().getWindow().getDecorView();
        assertNotNull(findContaining(root, "\u5141\u8bb8\u6587\u4ef6\u8bfb\u5199"));
        findContaining(root, activity.getString(R.string.to_setting)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertFalse(dialog.isShow());
    }

    private static TextView findContaining(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findContaining(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
