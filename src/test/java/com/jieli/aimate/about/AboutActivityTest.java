/*
 * Drives the About screen under Robolectric against a fake Bluetooth speaker that setUp connects.
 * Each test builds the activity, finds the firmware row in its list, clicks it, and runs the main
 * looper until FirmwareUpgradeManager no longer reports an OTA run. The success path first gets an
 * OTA description through JL_HttpClient from a local FirmwareServer acting as proxy, and downloads
 * the image into the upgrade file. The failure path writes junk bytes there directly. App and
 * device state live in TestSupport and FakeDevices statics, so tearDown resets both.
 */
package com.jieli.aimate.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.aimate.TestSupport;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.jl_http.JL_HttpClient;
import com.jieli.jl_http.JL_HttpClientTest;
import com.jieli.jl_http.bean.OtaMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import standin.FakeDevices;
import standin.FakeJlDevice;
import standin.FirmwareServer;

/**
 * About: the app's and the firmware's versions, and the firmware update run from its row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {standin.ShadowJlBluetoothNatives.class, standin.ShadowFakeGatt.class, standin.ShadowFakeBluetoothDevice.class})
public class AboutActivityTest {
    // Fake speaker connected by connectFake(1); its upgrade record captures the image, version and
    // block count the app sent, and whether it rebooted.
    private FakeJlDevice fake;
    // Serves the firmware list and image; only downloadFirmware starts it, and its first
    // firmware's data is compared with what the device installed.
    private final FirmwareServer server = new FirmwareServer();

    @Before
    public void setUp() {
        // Shared test state is cleared before the app starts, so the app starts and connects from
        // a known state.
        TestSupport.reset();
        TestSupport.startApp();
        fake = TestSupport.connectFake(1);
    }

    @After
    public void tearDown() {
        server.stop();
        // Both resets run after every test because the app singletons and the fake device registry
        // are static and would carry a finished upgrade into the next test.
        TestSupport.reset();
        FakeDevices.reset();
    }

    // Writes the bytes to the file named by FirmwareUpgradeManager.UPGRADE_FILE in the activity's
    // external files directory, creating parent directories first; it returns the same array.
    private static byte[] putUpgradeFile(Activity activity, byte[] file) throws Exception {
        File f = new File(activity.getExternalFilesDir(null), FirmwareUpgradeManager.UPGRADE_FILE);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(file);
        }
        return file;
    }

    /**
     * Asks the maker's server for the speaker's firmware and downloads it into the file About's
     * update reads, as a caller of the http library does.
     */
    private OtaMessage downloadFirmware(Activity activity) throws Exception {
        server.start();
        // Routes the app's HTTP through the local server so the OTA request below reaches it.
        server.useAsProxy();
        AtomicReference<Object> ota = new AtomicReference<>();
        // The callback stores its result in ota, and runMainUntil keeps the main looper running
        // until that value is set.
        JL_HttpClient.getInstance().requestOTAFile("speaker-uuid-0001", "1", fake.versionName, JL_HttpClientTest.into(ota));
        TestSupport.runMainUntil(() -> ota.get() != null);
        File f = new File(activity.getExternalFilesDir(null), FirmwareUpgradeManager.UPGRADE_FILE);
        f.getParentFile().mkdirs();
        // download returns the path it saved to; the check proves the image landed in the very
        // file the update reads.
        assertEquals(f.getPath(), JL_HttpClientTest.download(((OtaMessage) ota.get()).getUrl(), f.getPath(), new ArrayList<>()));
        return (OtaMessage) ota.get();
    }

    // Waits until the list has more than position children, so asking for row 1 needs two laid-out
    // rows; getChildAt indexes on-screen children, which match adapter positions only while the
    // list is unscrolled.
    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.about_function_view);
        TestSupport.runMainUntil(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsVersionsAndUpdatesTheFirmwareToTheEnd() throws Exception {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("App version V_0.0.1", text(activity, R.id.about_version_tv));
        assertEquals("Firmware version " + fake.versionName, text(activity, R.id.about_firmware_version_tv));
        // Row 1 must be the firmware update entry, checked by its label before it is clicked.
        View firmwareRow = row(activity, 1);
        assertEquals(activity.getString(R.string.firmware_update), ((TextView) firmwareRow.findViewById(R.id.item_about_name)).getText().toString());

        OtaMessage ota = downloadFirmware(activity);
        firmwareRow.performClick();
        // isOTA is already false before the run begins, so the reboot flag is required as well;
        // together they mark a finished update.
        TestSupport.runMainUntil(() -> fake.upgrade.rebooted && !FirmwareUpgradeManager.getInstance().isOTA());

        assertArrayEquals(server.firmwares.get(0).data, fake.upgrade.installed);
        assertEquals(ota.getVersion(), fake.upgrade.version);
        // More than ten blocks shows the image crossed to the device in many pieces, not in one
        // transfer.
        assertTrue(fake.upgrade.blocks > 10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The progress dialog is still up after the reboot, and its last message shows 100%.
        assertTrue(message, message.startsWith("升级进度 :100%"));
        // the app lets the rebooting speaker go; connected again, About shows the installed version
        TestSupport.runMainUntil(() -> !BluetoothClient.getInstance().isConnected());
        // Reconnects the same fake, which now reports the version it installed.
        TestSupport.connectFake(fake);
        assertEquals("Firmware version " + ota.getVersion(), text(activity, R.id.about_firmware_version_tv));
    }

    @Test
    public void aFileTheDeviceRefusesEndsTheUpdateWithAnError() throws Exception {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // 600 bytes all of one value, which the fake device refuses as an image.
        byte[] notFirmware = new byte[600];
        Arrays.fill(notFirmware, (byte) 7);
        putUpgradeFile(activity, notFirmware);
        row(activity, 1).performClick();
        // Only the OTA flag is awaited here, since a refused file never leads to a reboot.
        TestSupport.runMainUntil(() -> !FirmwareUpgradeManager.getInstance().isOTA());

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("升级出错"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Nothing is installed and the device is not left mid-update.
        assertEquals(null, fake.upgrade.installed);
        assertFalse(fake.upgrade.updating);
    }
}
