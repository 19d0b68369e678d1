/*
 * Drives the file-transfer test activity against a fake device connected through shadowed
 * Bluetooth natives, GATT and device classes. The read button fills the list with the device's
 * file names. A first crc check then shows a single success row. After a name is added on the
 * device side, a second check shows a single failure row. rows collects the text1 text of each
 * child of the RecyclerView, and each step runs the main looper until the expected rows appear.
 */
package com.jieli.test;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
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

import java.util.ArrayList;
import java.util.List;

import standin.FakeDevices;
import standin.FakeJlDevice;

/**
 * The file-transfer test screen reads the device's file list and checks it is still current.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {standin.ShadowJlBluetoothNatives.class, standin.ShadowFakeGatt.class, standin.ShadowFakeBluetoothDevice.class})
public class FileTransTestActivityTest {
    private FakeJlDevice fake;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.startApp();
        // The app is started before the fake device is connected, and the activity is built only
        // inside the test, after both.
        fake = TestSupport.connectFake(1);
    }

    @After
    public void tearDown() {
        TestSupport.reset();
        // The fake devices are reset after each test as well as the shared state, so a connection
        // does not carry into the next test.
        FakeDevices.reset();
    }

    // getChildCount covers only the children the RecyclerView has laid out, so rows reflects the
    // rows created on screen, not the adapter's full data.
    private static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rc_file_trans_test);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        return rows;
    }

    @Test
    public void readsTheDeviceFileListAndChecksItsCrc() {
        Activity activity = Robolectric.buildActivity(FileTransTestActivity.class).setup().get();
        activity.findViewById(R.id.btn_start_read_file).performClick();
        // Reading is asynchronous, so the main looper runs until the rows equal the fake device's
        // file names.
        TestSupport.runMainUntil(() -> rows(activity).equals(fake.fileList.names));
        assertEquals(fake.fileList.names, rows(activity));

        activity.findViewById(R.id.btn_src_check).performClick();
        TestSupport.runMainUntil(() -> rows(activity).size() == 1);
        // When the list is unchanged, the check replaces the rows with a single message saying the
        // crc cache check passed and no re-read is needed.
        assertEquals("[crc 缓存校验成功，不需要重新读取]", rows(activity).toString());

        // Adding a name on the device changes its list, so the next check must report that the
        // cache check failed and the list needs to be read again.
        fake.fileList.names.add("Night.mp3");
        activity.findViewById(R.id.btn_src_check).performClick();
        TestSupport.runMainUntil(() -> rows(activity).toString().contains("失败"));
        assertEquals("[crc 缓存校验失败，需要重新读取]", rows(activity).toString());
    }
}
