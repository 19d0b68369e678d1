/*
 * Robolectric tests that drive WelcomeActivity's permission result by hand. Each test reads the
 * request the activity made through ShadowActivity, builds a matching result array and calls
 * onRequestPermissionsResult itself, since Robolectric only records the request. A denial must
 * leave the "request_permission" dialog fragment showing, and its settings button launches the
 * app-details screen. A grant given while the activity is paused must start the connect screen
 * exactly once after it resumes. findContaining walks a dialog's view tree to find text and
 * buttons by their content.
 */
package com.jieli.aimate.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.aimate.TestSupport;
import com.jieli.aimate.bluetooth.connect.BluetoothConnectActivity;
import com.jieli.audio.media_player.JL_MediaPlayerService;
import com.jieli.component.utils.PreferencesHelper;
import com.jieli.jl_dialog.Jl_Dialog;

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

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The launcher's agreement and permission steps: the one preference store, PermissionManager's
 * refusal path and the Jl_Dialog it shows, and a grant leading to one connect screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomePermissionTest {

    @Before
    public void setUp() {
        // Only shared state is reset here; the test that needs devices installs FakeDevices
        // itself, and tearDown clears them after each test.
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        TestSupport.reset();
        standin.FakeDevices.reset();
    }

    @Test
    public void agreementTickedOnThePageIsReadByStart() {
        // No agreement is stored, so the agreement layout comes up and start stays disabled until
        // the box is ticked.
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

        // With agreement stored, the activity must already have asked for exactly
        // requiredPermissions, in the same order, during setup.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(WelcomeActivity.requiredPermissions), Arrays.asList(request.requestedPermissions));
        // The result array is sized from the request so that every requested permission gets an
        // entry, all of them denied.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Runs posted work so the dialog fragment's transaction has committed before it is looked
        // up by tag.
        shadowOf(Looper.getMainLooper()).idle();

        Jl_Dialog dialog = (Jl_Dialog) activity.getSupportFragmentManager().findFragmentByTag("request_permission");
        assertNotNull(dialog);
        assertTrue(dialog.isShow());
        View root = dialog.getDialog().getWindow().getDecorView();
        // The dialog body must carry the expected permission explanation text.
        assertNotNull(findContaining(root, "\u5141\u8bb8\u6587\u4ef6\u8bfb\u5199"));
        // The button is found by the to_setting string rather than by an id, then clicked.
        findContaining(root, activity.getString(R.string.to_setting)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        // It must open this app's page in system settings through a package: URI built from the
        // package name, and the dialog must be dismissed.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertFalse(dialog.isShow());
    }

    @Test
    @Config(shadows = standin.ShadowJlBluetoothNatives.class)
    public void grantInTheSystemDialogOpensOneConnectScreen() {
        Application app = RuntimeEnvironment.getApplication();
        standin.FakeDevices.install(app);
        PreferencesHelper.putBooleanValue(app, "user_agree", true);
        // GPS on and the player service bindable, as the launcher needs before moving on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, JL_MediaPlayerService.class),
                new ComponentName(app, JL_MediaPlayerService.class), Robolectric.buildService(JL_MediaPlayerService.class).create().get().onBind(null));
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity activity = controller.get();

        // The system dialog covers the screen: pause, the user grants, the result, resume.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        controller.pause();
        // The grant is made in the shadow application before the result arrives, so any permission
        // check the activity makes afterwards sees the permissions granted.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.resume();
        // Five seconds of main-looper time let both the result handler and the resume run whatever
        // they posted.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);

        int connectScreens = 0;
        // Each call removes the intent it returns, so the loop drains every started activity; a
        // count above one means the connect screen was opened twice.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (new ComponentName(app, BluetoothConnectActivity.class).equals(next.getComponent())) connectScreens++;
        }
        assertEquals(1, connectScreens);
    }

    /**
     * Searches depth-first in child order and checks a view before its children. It returns the
     * first TextView whose text contains the substring, or null when none matches. Button extends
     * TextView, so buttons are found too.
     */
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
