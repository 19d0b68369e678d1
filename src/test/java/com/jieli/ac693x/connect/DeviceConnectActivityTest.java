/*
 * Drives DeviceConnectActivity under Robolectric with shadowed Bluetooth natives, GATT and
 * devices, reading the shown names off each RecyclerView after forcing a layout pass.
 */
package com.jieli.ac693x.connect;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.aimate.TestSupport;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.component.utils.ToastUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.FakeDevices;
import standin.ShadowFakeBluetoothDevice;
import standin.ShadowFakeGatt;
import standin.ShadowJlBluetoothNatives;

/**
 * The newer connect screen against the device stand-ins: other devices found by the scan, and a
 * swipe rescans.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class})
public class DeviceConnectActivityTest {

    @Before
    public void setUp() {
        // Sets the application into ContextUtil and ToastUtil and installs FakeDevices before any
        // activity is built.
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        ContextUtil.setContext(app);
        ToastUtil.init(app);
        FakeDevices.install(app);
    }

    @After
    public void tearDown() {
        TestSupport.reset();
        FakeDevices.reset();
    }

    @Test
    public void scanListsOtherDevicesAndASwipeScansAgain() {
        DeviceConnectActivity activity = Robolectric.buildActivity(DeviceConnectActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.device_connect_other_device_list);
        // Scan results arrive asynchronously, so the slow main-loop wait runs until the list shows
        // three names.
        TestSupport.runMainUntilSlow(() -> names(list).size() == 3);
        assertTrue(names(list).toString(), names(list).containsAll(Arrays.asList("AI Speaker", "BT Speaker", "Earphones")));

        android.support.v4.widget.SwipeRefreshLayout swipe = activity.findViewById(R.id.device_connect_other_device_swipe_layout);
        // The refresh listener is taken from the private mListener field by reflection and called
        // directly, since the test performs no real swipe gesture.
        org.robolectric.util.ReflectionHelpers.<android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertTrue(swipe.isRefreshing());
        // Waits until refreshing has stopped and the rescanned list shows three devices again.
        TestSupport.runMainUntil(() -> !swipe.isRefreshing() && names(list).size() == 3);
        assertTrue(names(list).containsAll(Arrays.asList("AI Speaker", "BT Speaker", "Earphones")));
    }

    @Test
    public void aConnectedDeviceIsListedAmongTheHistoryDevices() throws Exception {
        // The device is connected before the activity is built so that it can appear in the
        // history list.
        TestSupport.connectFake(2);
        DeviceConnectActivity activity = Robolectric.buildActivity(DeviceConnectActivity.class).setup().get();
        RecyclerView history = activity.findViewById(R.id.device_connect_history_device_list);
        TestSupport.runMainUntilSlow(() -> names(history, R.id.item_history_device_name_tv).contains("Earphones"));
        assertTrue(names(history, R.id.item_history_device_name_tv).contains("Earphones"));
    }

    private static List<String> names(RecyclerView rc) {
        return names(rc, R.id.item_scan_result_name_tv);
    }

    private static List<String> names(RecyclerView rc, int nameId) {
        // Without a measure and layout pass the RecyclerView creates no child rows and names would
        // be empty; 1080 by 1920 exactly gives room for every row.
        rc.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rc.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rc.getChildCount(); i++) {
            TextView name = rc.getChildAt(i).findViewById(nameId);
            // Rows that lack a view with this id are skipped instead of failing.
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }
}
