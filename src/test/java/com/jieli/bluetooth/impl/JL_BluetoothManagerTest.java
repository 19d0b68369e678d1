/*
 * Drives JL_BluetoothManager the way the app does: scanning, connecting over BLE or SPP,
 * disconnecting, reconnecting from history and exchanging commands. It runs against FakeJlDevice
 * objects installed by FakeDevices, with native, GATT and device calls shadowed. One
 * IBluetoothEventListener records scan results, connection changes, device commands and errors
 * into lists. Each test polls those lists through TestSupport.runMainUntil while the main looper
 * runs. Every test calls configure to pick the link priority before connecting or scanning, and
 * setUp and tearDown reset TestSupport and the installed devices around each test.
 */
package com.jieli.bluetooth.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.jieli.aimate.TestSupport;
import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.CustomDataCmd;
import com.jieli.bluetooth.bean.command.GetTargetInfoCmd;
import com.jieli.bluetooth.bean.parameter.CustomDataParam;
import com.jieli.bluetooth.bean.parameter.GetTargetInfoParam;
import com.jieli.bluetooth.interfaces.IActionCallback;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothEventListener;
import com.jieli.bluetooth.tool.DeviceStatusManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.FakeDevices;
import standin.FakeJlDevice;
import standin.ShadowFakeBluetoothDevice;
import standin.ShadowFakeGatt;
import standin.ShadowJlBluetoothNatives;

/**
 * The bluetooth jobs as the app drives them through JL_BluetoothManager, against the fake devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class})
public class JL_BluetoothManagerTest {
    private List<FakeJlDevice> fakes;
    private JL_BluetoothManager manager;
    // Keyed by device name, so a device reported twice replaces its earlier entry and the size
    // counts distinct names; insertion order is kept.
    private final Map<String, BleScanMessage> found = new LinkedHashMap<>();
    // Each entry is the device address, an equals sign and the status, for example the address
    // followed by =1 once connected or =0 once disconnected.
    private final List<String> connection = new ArrayList<>();
    // Holds commands the device sends without being asked, in arrival order; the custom-data test
    // expects exactly one.
    private final List<CommandBase> commands = new ArrayList<>();
    private final List<BaseError> errors = new ArrayList<>();

    // Only the scan-with-message, connection, command and error callbacks record anything; the
    // others are left empty because no test checks them.
    private final IBluetoothEventListener listener = new IBluetoothEventListener() {
        @Override
        public void onAdapterStatus(boolean enabled, boolean hasBle) {
        }

        @Override
        public void onDiscoveryStatus(boolean isBle, boolean scanning) {
        }

        @Override
        public void onDiscovery(BluetoothDevice device) {
        }

        @Override
        public void onDiscovery(BluetoothDevice device, BleScanMessage message) {
            found.put(device.getName(), message);
        }

        @Override
        public void onShowDialog(BluetoothDevice device, BleScanMessage message) {
        }

        @Override
        public void onBondStatus(BluetoothDevice device, int status) {
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            connection.add(device.getAddress() + "=" + status);
        }

        @Override
        public void onA2dpStatus(BluetoothDevice device, int status) {
        }

        @Override
        public void onHfpStatus(BluetoothDevice device, int status) {
        }

        @Override
        public void onSppStatus(BluetoothDevice device, int status) {
        }

        @Override
        public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
            commands.add(command);
        }

        @Override
        public void onDeviceData(BluetoothDevice device, byte[] data) {
        }

        @Override
        public void onDeviceVoiceData(BluetoothDevice device, byte[] data) {
        }

        @Override
        public void onDeviceVadEnd(BluetoothDevice device) {
        }

        @Override
        public void onError(BaseError error) {
            errors.add(error);
        }
    };

    @Before
    public void setUp() {
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        fakes = FakeDevices.install(app);
        manager = JL_BluetoothManager.getInstance(app);
        // The listener is added in setUp, so it sees events from each test's first scan or connect
        // onward.
        manager.addEventListener(listener);
    }

    @After
    public void tearDown() {
        TestSupport.reset();
        FakeDevices.reset();
    }

    // Priority 0 is used by the BLE tests and 1 by the SPP test. The MTU of 512, the 3000 ms
    // timeout and the FakeDevices scan filter are the same in every test.
    private void configure(int priority) {
        BluetoothOption option = new BluetoothOption();
        option.setPriority(priority);
        option.setMtu(512);
        option.setTimeoutMs(3000);
        option.setScanFilterData(FakeDevices.SCAN_FILTER);
        manager.configure(option);
    }

    // Looks up the adapter's device object for a BLE or EDR address, and which address a test
    // passes decides the link it tries.
    private BluetoothDevice remote(String address) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    // Runs the main looper until the listener has logged status 1 for this address. If that never
    // comes, it fails with the connection log and the errors in the message.
    private void connectAndWait(final BluetoothDevice device) {
        manager.connect(device);
        TestSupport.runMainUntil(() -> connection.contains(device.getAddress() + "=1"));
        assertTrue(connection + " " + errors, connection.contains(device.getAddress() + "=1"));
    }

    @Test
    public void scanFindsTheThreeDevicesWithTheirAdvertisement() {
        configure(0);
        // Starting an 8000 ms scan returns 0; the results arrive later through onDiscovery.
        assertEquals(0, manager.scan(8000));
        TestSupport.runMainUntil(() -> found.size() == 3);

        assertEquals(3, found.size());
        for (FakeJlDevice fake : fakes) {
            BleScanMessage message = found.get(fake.name);
            assertNotNull(fake.name, message);
            assertEquals(fake.edrAddr, message.getEdrAddr());
            // Each device advertises a pid one above its sdkType, so a device with sdkType 0 shows
            // pid 1.
            assertEquals(fake.sdkType + 1, message.getPid());
            assertTrue(message.isEnableConnect());
        }
        // The manager's own list of found devices has to agree with the three entries the listener
        // saw.
        assertEquals(3, manager.getFoundedBluetoothDevices().size());
    }

    @Test
    public void connectOverBleAuthenticatesAndReadsTargetInfo() {
        configure(0);
        FakeJlDevice fake = fakes.get(0);
        BluetoothDevice device = remote(fake.bleAddr);

        // The first device is reached by its BLE address with priority 0. The test then checks
        // that it authenticated and that the manager maps the BLE address to the device's EDR
        // address.
        connectAndWait(device);

        assertTrue(fake.isAuthed());
        assertEquals(device, manager.getConnectedDevice());
        assertEquals(0, DeviceStatusManager.getInstance().getDeviceInfo(device).getSdkType());
        assertEquals(fake.edrAddr, manager.getMappedDeviceAddress(fake.bleAddr));
        // The communication way is set by the connect's last request, which can land after status
        // 1 is reported, so the test waits for it separately.
        TestSupport.runMainUntil(() -> fake.communicationWay == 0);
        assertEquals(0, fake.communicationWay);
    }

    @Test
    public void connectOverSppAuthenticatesAndReadsTargetInfo() {
        configure(1);
        FakeJlDevice fake = fakes.get(1);
        // With priority 1, the second device is reached by its EDR address. The sdk type 1 and
        // version 1.0.2 read from it show that target info was fetched over that link.
        BluetoothDevice device = remote(fake.edrAddr);

        connectAndWait(device);

        assertTrue(fake.isAuthed());
        assertEquals(device, manager.getConnectedDevice());
        assertEquals(1, DeviceStatusManager.getInstance().getDeviceInfo(device).getSdkType());
        assertEquals("1.0.2", DeviceStatusManager.getInstance().getDeviceInfo(device).getVersionName());
    }

    @Test
    public void disconnectReportsDisconnectedAndEndsTheLink() {
        configure(0);
        FakeJlDevice fake = fakes.get(2);
        BluetoothDevice device = remote(fake.bleAddr);
        connectAndWait(device);

        manager.disconnect();
        // Waits for both the status 0 and the device's own disconnected state, since either can
        // arrive first.
        TestSupport.runMainUntil(() -> connection.contains(device.getAddress() + "=0") && !fake.isConnected());

        assertTrue(connection.toString(), connection.contains(device.getAddress() + "=0"));
        assertNull(manager.getConnectedDevice());
        assertFalse(fake.isConnected());
    }

    @Test
    public void historyDeviceReconnectsAndCanBeForgotten() {
        configure(0);
        FakeJlDevice fake = fakes.get(0);
        BluetoothDevice device = remote(fake.bleAddr);
        connectAndWait(device);
        manager.disconnect();
        TestSupport.runMainUntil(() -> connection.contains(device.getAddress() + "=0") && !fake.isConnected());
        // Lets half a second of wall-clock time pass with the main looper still running before the
        // history list is read.
        long later = System.currentTimeMillis() + 500;
        TestSupport.runMainUntil(() -> System.currentTimeMillis() > later);

        List<HistoryBluetoothDevice> history = manager.getHistoryBluetoothDeviceList();
        // One connection leaves one history entry, stored under the BLE address with chip type 0.
        assertEquals(1, history.size());
        assertEquals(fake.bleAddr, history.get(0).getAddress());
        assertEquals(0, history.get(0).getChipType());

        connection.clear();
        // The log is cleared first, so only a status 1 from this reconnect can end the wait.
        assertTrue(manager.fastConnect());
        TestSupport.runMainUntil(() -> connection.contains(device.getAddress() + "=1"));
        assertTrue(connection.toString(), connection.contains(device.getAddress() + "=1"));
        assertTrue(fake.isAuthed());

        final List<Object> result = new ArrayList<>();
        // The callback stores either the removed device or the error, so the type of the first
        // entry shows which path ran.
        manager.removeHistoryDevice(history.get(0), new IActionCallback<HistoryBluetoothDevice>() {
            @Override
            public void onSuccess(HistoryBluetoothDevice removed) {
                result.add(removed);
            }

            @Override
            public void onError(BaseError error) {
                result.add(error);
            }
        });
        TestSupport.runMainUntil(() -> !result.isEmpty());

        assertTrue(result.toString(), result.get(0) instanceof HistoryBluetoothDevice);
        assertTrue(manager.getHistoryBluetoothDeviceList().isEmpty());
        // Removing the history device also leaves the EDR address unbonded and no device
        // connected.
        assertEquals(BluetoothDevice.BOND_NONE, remote(fake.edrAddr).getBondState());
        assertNull(manager.getConnectedDevice());
    }

    // Keeps whichever of the response or the error a command ends with; tests read the fields only
    // after polling for them on the main looper.
    private static class Result implements CommandCallback {
        CommandBase command;
        BaseError error;

        @Override
        public void onCommandResponse(CommandBase command) {
            this.command = command;
        }

        @Override
        public void onErrCode(BaseError error) {
            this.error = error;
        }
    }

    @Test
    public void repliesAreMatchedToTheirCommandBySequenceNumber() {
        configure(0);
        FakeJlDevice fake = fakes.get(1);
        connectAndWait(remote(fake.bleAddr));
        fake.swapRepliesOf = 3;

        Result version = new Result();
        Result sdkType = new Result();
        // Two GetTargetInfoCmd requests go out back to back, with arguments 1 and 1 << 2. Each
        // callback must get the reply to its own request: the first gets version name 1.0.2, and
        // the second gets no version name and sdk type 1.
        manager.sendCommandAsync(new GetTargetInfoCmd(new GetTargetInfoParam(1)), 3000, version);
        manager.sendCommandAsync(new GetTargetInfoCmd(new GetTargetInfoParam(1 << 2)), 3000, sdkType);
        TestSupport.runMainUntil(() -> version.command != null && sdkType.command != null);

        assertEquals("1.0.2", ((GetTargetInfoCmd) version.command).getResponse().getVersionName());
        assertNull(((GetTargetInfoCmd) sdkType.command).getResponse().getVersionName());
        assertEquals(1, ((GetTargetInfoCmd) sdkType.command).getResponse().getSdkType());
    }

    @Test
    public void aCommandWithoutReplyEndsInATimeoutError() {
        configure(0);
        FakeJlDevice fake = fakes.get(0);
        connectAndWait(remote(fake.bleAddr));
        // The connect's own last request (the communication way) is answered before the device
        // goes mute; left unanswered, it would end the connection instead.
        TestSupport.runMainUntil(() -> fake.communicationWay == 0);
        fake.mute = true;

        Result result = new Result();
        // With the device muted and a 300 ms timeout, the callback gets an error instead of a
        // response. Its op code 3 is the one ParseHelperTest decodes from a GetTargetInfoCmd
        // frame.
        manager.sendCommandAsync(new GetTargetInfoCmd(new GetTargetInfoParam(-1)), 300, result);
        TestSupport.runMainUntil(() -> result.error != null);

        assertNull(result.command);
        assertEquals(12292, result.error.getSubCode());
        assertEquals(3, result.error.getOpCode());
    }

    @Test
    public void customDataOfTheDeviceReachesTheListeners() {
        configure(0);
        FakeJlDevice fake = fakes.get(0);
        connectAndWait(remote(fake.bleAddr));

        // The device pushes a CustomDataCmd built from the value 7 and the payload 1, 2, 3, with
        // type 1, without being asked.
        CustomDataCmd push = new CustomDataCmd(new CustomDataParam(7, new byte[]{1, 2, 3}));
        push.setType(1);
        fake.push(push);
        TestSupport.runMainUntil(() -> !commands.isEmpty());

        assertEquals(1, commands.size());
        // The listener receives the payload preceded by the bytes 1 and 7, five bytes in all.
        assertArrayEquals(new byte[]{1, 7, 1, 2, 3}, ((CustomDataCmd) commands.get(0)).getParam().getData());
    }
}
