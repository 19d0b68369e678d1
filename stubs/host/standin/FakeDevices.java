/*
 * Builds a simulated Bluetooth environment for the app: install clears earlier state, grants the
 * Bluetooth and location permissions, turns the adapter on and registers three devices. Each
 * device gets an LE address that appears as a scan result with its advertisement, and a classic
 * address that is bonded and connected on the A2DP and headset proxies. A new GATT connection goes
 * through attachGatt, which publishes the data service and gives the device a Link that sends
 * notifications in chunks of MTU minus 3 bytes, never under 20. App writes reach the device
 * through onGattWrite, and closes reach it through onGattClosed; both look the device up in static
 * maps guarded by the class lock. An SPP socket gets a daemon thread that waits up to 10 seconds
 * for the connection, polls the app's output every 5 ms and ends the link when the socket closes.
 * reset closes the devices and the SPP feeders, then pauses 100 ms so the app's readers see their
 * streams end.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.constant.BluetoothConstant;
import com.jieli.bluetooth.impl.BluetoothBase;
import com.jieli.bluetooth.utils.CommonUtil;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the radio world around the phone: three fake devices (AI speaker sdkType 0, BT
 * speaker 1, earphones 2) that advertise over BLE with the project's advertisement layout, offer
 * the data service over GATT and SPP, are bonded on their classic side with A2DP and HFP up, and
 * a Bluetooth adapter that is on. Tests and RunApp call install(app) before the app's bluetooth
 * manager is made, with the shadows of SHADOWS in their @Config.
 */
public final class FakeDevices {
    public static final Class<?>[] SHADOWS = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class};
    public static final String SCAN_FILTER = "JLAISDK";
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** onCharacteristicWrite and connection events come from here, as from the phone's stack. */
    public static final ExecutorService callbackThread = Executors.newSingleThreadExecutor();
    public static final List<FakeJlDevice> devices = new ArrayList<>();
    public static final Map<BluetoothGatt, FakeJlDevice.Link> gattLinks = new HashMap<>();
    public static final Map<BluetoothGatt, FakeJlDevice> gattDevices = new HashMap<>();
    /** The device ends of open SPP links. */
    public static final List<OutputStream> sppFeeders = new ArrayList<>();
    public static BluetoothA2dp a2dp;
    public static BluetoothHeadset headset;

    private FakeDevices() {
    }

    public static synchronized List<FakeJlDevice> install(Application app) {
        reset();
        com.jieli.aimate.TestSupport.resetBluetooth();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        BluetoothBase.librariesLoaded = true;
        CommonUtil.setMainContext(app);

        a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);

        devices.add(new FakeJlDevice("AI Speaker", 0, "10:00:00:00:00:01", "20:00:00:00:00:01"));
        devices.add(new FakeJlDevice("BT Speaker", 1, "10:00:00:00:00:02", "20:00:00:00:00:02"));
        devices.add(new FakeJlDevice("Earphones", 2, "10:00:00:00:00:03", "20:00:00:00:00:03"));
        Set<BluetoothDevice> bonded = new HashSet<>();
        for (int i = 0; i < devices.size(); i++) {
            final FakeJlDevice fake = devices.get(i);
            BluetoothDevice ble = adapter.getRemoteDevice(fake.bleAddr);
            shadowOf(ble).setType(BluetoothDevice.DEVICE_TYPE_LE);
            shadowOf(ble).setName(fake.name);
            shadowOf(ble).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
                @Override
                public void onNewGattConnection(BluetoothGatt gatt) {
                    attachGatt(fake, gatt);
                }
            });
            BluetoothDevice edr = adapter.getRemoteDevice(fake.edrAddr);
            shadowOf(edr).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
            shadowOf(edr).setName(fake.name);
            shadowOf(edr).setCreatedBond(true);
            shadowOf(edr).setBondState(BluetoothDevice.BOND_BONDED);
            shadowOf(edr).setUuids(new ParcelUuid[]{
                    ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB"),
                    ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB")});
            shadowOf(a2dp).addDevice(edr, BluetoothProfile.STATE_CONNECTED);
            shadowOf(headset).addDevice(edr, BluetoothProfile.STATE_CONNECTED);
            bonded.add(edr);
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(ble,
                    ScanRecord.parseFromBytes(advertisement(fake, i + 1)), -50 - i, SystemClock.elapsedRealtimeNanos()));
        }
        shadowOf(adapter).setBondedDevices(bonded);
        return devices;
    }

    public static synchronized void reset() {
        for (FakeJlDevice device : devices) device.close();
        devices.clear();
        // the devices go away: the app's SPP readers see their streams end now, not in a later test
        for (OutputStream feeder : sppFeeders) {
            try {
                feeder.close();
            } catch (IOException e) {
                // already closed
            }
        }
        if (!sppFeeders.isEmpty()) sleep(100);
        sppFeeders.clear();
        gattLinks.clear();
        gattDevices.clear();
    }

    public static synchronized FakeJlDevice find(String address) {
        for (FakeJlDevice device : devices) {
            if (device.bleAddr.equals(address) || device.edrAddr.equals(address)) return device;
        }
        return null;
    }

    /** Flags, name, then manufacturer data: the scan filter marker and a BleScanMessage. */
    public static byte[] advertisement(FakeJlDevice fake, int seq) {
        BleScanMessage msg = new BleScanMessage();
        msg.setEnableConnect(true);
        msg.setSeq(seq);
        msg.setVid(0x05D6);
        msg.setUid(1);
        msg.setPid(fake.sdkType + 1);
        msg.setEdrAddr(fake.edrAddr);
        msg.setLeftDeviceQuantity(fake.functions.left);
        msg.setRightDeviceQuantity(fake.functions.right);
        msg.setChargingBinQuantity(fake.functions.caseQuantity);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        byte[] name = fake.name.getBytes();
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        byte[] marker = SCAN_FILTER.getBytes();
        byte[] data = msg.toBytes();
        out.write(3 + marker.length + data.length);
        out.write(0xFF);
        out.write(0xFF);
        out.write(0xFF);
        out.write(marker, 0, marker.length);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    /** The device's GATT server: the data service, then the link comes up. */
    static void attachGatt(final FakeJlDevice fake, final BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(BluetoothConstant.UUID_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BluetoothConstant.UUID_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BluetoothConstant.UUID_NOTIFICATION,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        final ShadowFakeGatt shadowGatt = (ShadowFakeGatt) Shadow.extract(gatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);
        FakeJlDevice.Link link = new FakeJlDevice.Link() {
            @Override
            public void send(byte[] data) {
                if (!shadowGatt.isConnected() || shadowGatt.isClosed()) return;
                int block = Math.max(20, shadowGatt.mtu - 3);
                for (int i = 0; i < data.length; i += block) {
                    byte[] chunk = Arrays.copyOfRange(data, i, Math.min(data.length, i + block));
                    synchronized (notify) {
                        notify.setValue(chunk);
                        shadowGatt.getGattCallback().onCharacteristicChanged(gatt, notify);
                    }
                }
            }
        };
        synchronized (FakeDevices.class) {
            gattLinks.put(gatt, link);
            gattDevices.put(gatt, fake);
        }
        fake.onConnected(link);
        callbackThread.execute(new Runnable() {
            @Override
            public void run() {
                gatt.connect();
            }
        });
    }

    static void onGattClosed(BluetoothGatt gatt) {
        FakeJlDevice fake;
        FakeJlDevice.Link link;
        synchronized (FakeDevices.class) {
            fake = gattDevices.remove(gatt);
            link = gattLinks.remove(gatt);
        }
        if (fake != null && link != null) fake.onDisconnected(link);
    }

    /** A real sleep (Robolectric's SystemClock.sleep moves the looper clock instead). */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Hands the write to the device of this GATT; false for a GATT no fake device serves (now). */
    static boolean onGattWrite(BluetoothGatt gatt, byte[] value) {
        FakeJlDevice fake;
        synchronized (FakeDevices.class) {
            fake = gattDevices.get(gatt);
        }
        if (fake != null) {
            fake.onBytesFromApp(value);
            return true;
        }
        return false;
    }

    /** The device's SPP server on a new socket: reads what the app writes until it closes. */
    static void onRfcommSocket(BluetoothDevice device, final BluetoothSocket socket) {
        final FakeJlDevice fake = find(device.getAddress());
        if (fake == null) return;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + 10000;
                while (!socket.isConnected()) {
                    if (System.currentTimeMillis() > end) return;
                    sleep(5);
                }
                final OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
                synchronized (FakeDevices.class) {
                    sppFeeders.add(toApp);
                }
                InputStream fromApp = shadowOf(socket).getOutputStreamSink();
                FakeJlDevice.Link link = new FakeJlDevice.Link() {
                    @Override
                    public void send(byte[] data) {
                        try {
                            toApp.write(data);
                            toApp.flush();
                        } catch (IOException e) {
                            // the app's reader is gone
                        }
                    }
                };
                fake.onConnected(link);
                byte[] buffer = new byte[4096];
                try {
                    while (socket.isConnected()) {
                        int n = fromApp.available() > 0 ? fromApp.read(buffer) : 0;
                        if (n > 0) {
                            fake.onBytesFromApp(Arrays.copyOf(buffer, n));
                        } else {
                            sleep(5);
                        }
                    }
                } catch (IOException e) {
                    // the app closed its end
                }
                fake.onDisconnected(link);
                try {
                    toApp.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }, "FakeSpp-" + fake.edrAddr);
        thread.setDaemon(true);
        thread.start();
    }
}
