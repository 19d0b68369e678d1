/*
 * Drives BluetoothConnectActivity under Robolectric against FakeJlDevice instances from
 * FakeDevices, with the listed shadows replacing the Bluetooth natives, GATT and device classes.
 * Setup installs the devices, builds the activity and waits until the speaker's row is listed, so
 * every test starts from a filled scan list. Shared state is reset both before and after each
 * test, because BluetoothClient.getInstance() is shared across tests. Rows are found by their name
 * text through names() and row(), which lay the list out again on each call. The pairing-mode
 * tests push a NotifyAdvInfoCmd built by advInfo and find the prompt's views by their text through
 * find.
 */
package com.jieli.aimate.bluetooth.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.aimate.TestSupport;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.command.NotifyAdvInfoCmd;
import com.jieli.bluetooth.bean.parameter.NotifyAdvInfoParam;
import com.jieli.btmate.BtMateMainActivity;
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
import java.util.List;

import standin.FakeDevices;
import standin.FakeJlDevice;
import standin.ShadowFakeBluetoothDevice;
import standin.ShadowFakeGatt;
import standin.ShadowJlBluetoothNatives;

/**
 * The classic connect screen against the device stand-ins: scan, connect, Back to the device's
 * home, disconnect, and the fast-connect prompt of a device in pairing mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class})
public class BluetoothConnectActivityTest {
    private BluetoothConnectActivity activity;
    // The device at index 1 of the installed list; every test connects to it and pushes through
    // it.
    private FakeJlDevice speaker;

    @Before
    public void setUp() {
        // Reset runs before the activity is built so nothing left over from an earlier test
        // reaches its creation.
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        // The context and toast helpers get the application before the activity is built below.
        ContextUtil.setContext(app);
        ToastUtil.init(app);
        speaker = FakeDevices.install(app).get(1);
        activity = Robolectric.buildActivity(BluetoothConnectActivity.class).setup().get();
        // The tests tap the speaker's row right away, so setup waits until the scan has listed it.
        TestSupport.runMainUntilSlow(() -> names().contains(speaker.name));
    }

    @After
    public void tearDown() {
        TestSupport.reset();
        FakeDevices.reset();
    }

    // A RecyclerView creates its child rows only in a layout pass, so the list is measured and
    // laid out at 1080 by 1920 before its children are read. Only rows that fit in that height
    // become children, so a row laid out below it would not be found.
    private RecyclerView list() {
        RecyclerView rc = activity.findViewById(R.id.rc_default_bluetooth);
        rc.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rc.layout(0, 0, 1080, 1920);
        return rc;
    }

    // Collects the name text of every laid-out row in child order, so it reflects the adapter's
    // data at the moment of the call.
    private List<String> names() {
        List<String> names = new ArrayList<>();
        RecyclerView rc = list();
        for (int i = 0; i < rc.getChildCount(); i++) {
            names.add(((TextView) rc.getChildAt(i).findViewById(R.id.tv_default_bluetooth_name)).getText().toString());
        }
        return names;
    }

    // Returns the first laid-out row whose name text equals the given name, or null. contentEquals
    // compares against the CharSequence directly, and callers click the result without a null
    // check.
    private View row(String name) {
        RecyclerView rc = list();
        for (int i = 0; i < rc.getChildCount(); i++) {
            View child = rc.getChildAt(i);
            if (name.contentEquals(((TextView) child.findViewById(R.id.tv_default_bluetooth_name)).getText())) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void scannedDeviceTappedConnectsAndBackOpensItsHome() {
        // The failure message is the list of names actually shown.
        assertTrue(names().toString(), names().containsAll(java.util.Arrays.asList("AI Speaker", "BT Speaker", "Earphones")));

        row(speaker.name).performClick();
        // Both the client's connection and the row's selected state icon are awaited, so the
        // asserts below do not race either one.
        TestSupport.runMainUntil(() -> BluetoothClient.getInstance().isConnected()
                && row(speaker.name).findViewById(R.id.iv_default_bluetooth_state).isSelected());
        // The device side also has to report the connection, not just the client.
        assertTrue(speaker.isConnected());
        assertTrue(row(speaker.name).findViewById(R.id.iv_default_bluetooth_state).isSelected());

        // Back after a connection is expected to start the device's home and finish this screen.
        activity.onBackPressed();
        // getNextStartedActivity consumes the recorded intent.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(BtMateMainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingTheConnectedDeviceDisconnectsIt() {
        row(speaker.name).performClick();
        TestSupport.runMainUntil(() -> BluetoothClient.getInstance().isConnected());

        // A second tap on the row that is now connected must disconnect rather than connect again.
        row(speaker.name).performClick();
        TestSupport.runMainUntil(() -> !BluetoothClient.getInstance().isConnected()
                && !row(speaker.name).findViewById(R.id.iv_default_bluetooth_state).isSelected());
        assertFalse(BluetoothClient.getInstance().isConnected());
        assertFalse(row(speaker.name).findViewById(R.id.iv_default_bluetooth_state).isSelected());
    }

    @Test
    public void devicePushInPairingModeShowsTheFastConnectPromptAndDoneOpensItsHome() {
        row(speaker.name).performClick();
        // The connecting dialog must also be closed first, so the prompt is not raced against it.
        TestSupport.runMainUntil(() -> BluetoothClient.getInstance().isConnected() && !activity.connectingDialog.isShow());

        // Sequence 7 with the battery levels 80, 70 and 50 from advInfo.
        speaker.push(new NotifyAdvInfoCmd(advInfo(7)));
        TestSupport.runMainUntil(() -> activity.fastConnectDialog != null && activity.fastConnectDialog.isShowing());
        assertTrue(activity.fastConnectDialog != null && activity.fastConnectDialog.isShowing());
        // The prompt is read as the latest popup window the application has shown.
        View prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertNotNull(find(prompt, "BT Speaker"));
        // The three levels from advInfo appear in one line: 80, 70 and 50 become "Left 80%   Right
        // 70%   Case 50%".
        assertNotNull(find(prompt, "Left 80%   Right 70%   Case 50%"));

        find(prompt, activity.getString(R.string.fast_connect_done)).performClick();
        // peek leaves the intent in place, so getNextStartedActivity below can still read it.
        TestSupport.runMainUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertFalse(activity.fastConnectDialog != null && activity.fastConnectDialog.isShowing());
        assertEquals(BtMateMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the device is told to stop its pushes
        TestSupport.runMainUntil(() -> !speaker.notifyAdvInfo);
        assertFalse(speaker.notifyAdvInfo);
    }

    @Test
    public void withOverlaysAllowedButNoFloatingWindowDoneClosesTheUpdatedPromptAndBlacklistsItsPush() {
        // Overlays are allowed, but the floating-window flag stays off, so the prompt is still
        // expected in the popup.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        row(speaker.name).performClick();
        TestSupport.runMainUntil(() -> BluetoothClient.getInstance().isConnected() && !activity.connectingDialog.isShow());

        speaker.push(new NotifyAdvInfoCmd(advInfo(7)));
        TestSupport.runMainUntil(() -> activity.fastConnectDialog != null && activity.fastConnectDialog.isShowing());
        // The prompt's view is kept from the first push, so the wait below shows that this same
        // view is updated and not replaced.
        View prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A second push with sequence 8 and the left level lowered from 80 to 60.
        NotifyAdvInfoParam update = advInfo(8);
        update.msg.setLeftDeviceQuantity(60);
        speaker.push(new NotifyAdvInfoCmd(update));
        TestSupport.runMainUntil(() -> find(prompt, "Left 60%   Right 70%   Case 50%") != null);
        // The address is read while the dialog still shows, before Done closes it.
        String address = activity.fastConnectDialog.getBuilder().getBluetoothDevice().getAddress();

        find(prompt, activity.getString(R.string.fast_connect_done)).performClick();
        TestSupport.runMainUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertFalse(activity.fastConnectDialog != null && activity.fastConnectDialog.isShowing());
        // The blacklist key is built from the address and sequence 8, the latest push, not 7.
        assertTrue(activity.getBlacklistHandler().isContains(
                com.jieli.aimate.ui.widget.product_dialog.BlacklistHandler.getBlackFlag(address, 8)));
    }

    @Test
    public void withOverlaysAllowedThePromptIsTheFloatingWindow() {
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        // With the floating window also allowed, the prompt is expected to open through
        // FloatingViewService.
        com.jieli.aimate.utils.ProductUtil.setIsAllowFloatingWindow(true);
        row(speaker.name).performClick();
        TestSupport.runMainUntil(() -> BluetoothClient.getInstance().isConnected() && !activity.connectingDialog.isShow());

        speaker.push(new NotifyAdvInfoCmd(advInfo(8)));
        // The test waits for the service start, not for a dialog.
        TestSupport.runMainUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(com.jieli.aimate.ui.widget.product_dialog.FloatingViewService.class.getName(), start.getComponent().getClassName());
        // The start intent carries the pushed BleScanMessage, so its sequence must be 8.
        assertEquals(8, ((BleScanMessage) start.getSerializableExtra(BluetoothConnectActivity.KEY_BLE_SCAN_MESSAGE)).getSeq());

        // The service is built from that same intent and given one start command with flags 0 and
        // start id 1.
        com.jieli.aimate.ui.widget.product_dialog.FloatingViewService service = Robolectric
                .buildService(com.jieli.aimate.ui.widget.product_dialog.FloatingViewService.class, start).create().startCommand(0, 1).get();
        assertTrue(service.isFloatingWindowShowing());
        // The views added to the service's WindowManager come from its Robolectric shadow, and the
        // last one added is taken as the floating window.
        List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(service.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
        View window = windows.get(windows.size() - 1);
        assertNotNull(find(window, "BT Speaker"));
        // Close must hide the floating window at once, with no looper step needed.
        find(window, activity.getString(R.string.fast_connect_close)).performClick();
        assertFalse(service.isFloatingWindowShowing());
    }

    // Builds a push whose message allows connection, has action 1, the speaker's EDR address and
    // levels 80, 70 and 50. Only the sequence varies, so tests can tell pushes apart and check
    // that the latest one is used.
    private NotifyAdvInfoParam advInfo(int seq) {
        NotifyAdvInfoParam param = new NotifyAdvInfoParam();
        BleScanMessage msg = new BleScanMessage();
        msg.setEnableConnect(true);
        msg.setSeq(seq);
        msg.setAction(1);
        msg.setEdrAddr(speaker.edrAddr);
        msg.setLeftDeviceQuantity(80);
        msg.setRightDeviceQuantity(70);
        msg.setChargingBinQuantity(50);
        param.msg = msg;
        return param;
    }

    // Depth-first search that checks the view itself before its children and returns the first
    // TextView with exactly this text, or null.
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
