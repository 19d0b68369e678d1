/*
 * Robolectric tests of the launcher screen. A first run keeps the start button disabled until the
 * agreement box is ticked. The agreement page loads its bundled HTML. With agreement stored,
 * permissions granted, GPS on and the player service bindable, the launcher hands off to the
 * Bluetooth connect screen. setUp resets shared app state, starts the app and installs FakeDevices
 * before each test builds a fresh WelcomeActivity. tearDown clears both again, so one test's
 * stored agreement or devices cannot leak into the next.
 */
package com.jieli.aimate.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.aimate.TestSupport;
import com.jieli.aimate.bluetooth.connect.BluetoothConnectActivity;
import com.jieli.audio.media_player.JL_MediaPlayerService;
import com.jieli.component.utils.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import standin.FakeDevices;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {standin.ShadowJlBluetoothNatives.class, standin.ShadowFakeGatt.class, standin.ShadowFakeBluetoothDevice.class})
public class WelcomeActivityTest {
    // The application Robolectric runs in, used for preferences, permission grants and system
    // services.
    private Application app;

    @Before
    public void setUp() {
        // The reset comes before startApp so the app starts from cleared shared state.
        TestSupport.reset();
        TestSupport.startApp();
        app = RuntimeEnvironment.getApplication();
        FakeDevices.install(app);
    }

    @After
    public void tearDown() {
        TestSupport.reset();
        FakeDevices.reset();
    }

    // Writes the "user_agree" flag straight into preferences, so a test can begin past the
    // agreement step without clicking through it.
    private void agree() {
        PreferencesHelper.putBooleanValue(app, "user_agree", true);
    }

    @Test
    public void firstRunShowsTheAgreementAndStartWaitsForTheTick() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.agreement_layout).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.iv_launcher).getVisibility());
        Button start = welcome.findViewById(R.id.start_button);
        assertFalse(start.isEnabled());
        // No permission request may happen while the agreement is still pending.
        assertTrue(shadowOf(welcome).getLastRequestedPermission() == null);

        // getNextStartedActivity pops the intent it returns, so the later check sees only what the
        // start button launched.
        welcome.findViewById(R.id.user_agreement_text).performClick();
        assertEquals(UserAgreementActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        ((CheckBox) welcome.findViewById(R.id.agreement_checkbox)).setChecked(true);
        assertTrue(start.isEnabled());
        start.performClick();
        // Start relaunches WelcomeActivity itself and finishes the current instance, rather than
        // going straight on.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // A new instance now shows the launcher image instead of the agreement, so the tick was
        // kept beyond the first activity.
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.iv_launcher).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.agreement_layout).getVisibility());
    }

    @Test
    public void agreementPageShowsTheTextShippedInTheApp() throws Exception {
        UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webview_user_agreement)).getLastLoadedUrl();
        assertEquals("file:///android_asset/user_agreement.html", url);
        try (InputStream in = app.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // The \A delimiter makes Scanner return the whole stream as a single token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("User agreement"));
        }
        assertEquals("User agreement", ((TextView) page.findViewById(R.id.top_center_tv)).getText().toString());
    }

    @Test
    public void withPermissionsAndThePlayerReadyTheConnectScreenOpens() {
        agree();
        // These are the three preconditions for moving on: every required permission granted, the
        // GPS provider on, and bindService for JL_MediaPlayerService answered with a real service
        // binder.
        shadowOf(app).grantPermissions(WelcomeActivity.requiredPermissions);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, JL_MediaPlayerService.class),
                new ComponentName(app, JL_MediaPlayerService.class),
                Robolectric.buildService(JL_MediaPlayerService.class).create().get().onBind(null));

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.iv_launcher).getVisibility());
        // Advances main-looper time by four seconds so that navigation the launcher posts with a
        // delay has run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(BluetoothConnectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
