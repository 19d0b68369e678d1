package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the phone's GATT client towards a fake device: a characteristic write reaches the
 * device (FakeDevices) and its onCharacteristicWrite comes later from another thread, as on a
 * phone (Robolectric's own shadow answers on the writing thread, which the app's send thread is
 * not built for), and so does onMtuChanged, after the writes issued before it. The negotiated MTU
 * is kept for the device's notifications.
 */
@Implements(BluetoothGatt.class)
public class ShadowFakeGatt extends ShadowBluetoothGatt {
    @RealObject
    protected BluetoothGatt realGatt;
    public volatile int mtu = 23;

    @Implementation
    @Override
    protected boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
        final byte[] value = characteristic.getValue();
        if (value == null || !FakeDevices.onGattWrite(realGatt, value)) {
            return super.writeCharacteristic(characteristic);
        }
        FakeDevices.callbackThread.execute(new Runnable() {
            @Override
            public void run() {
                getGattCallback().onCharacteristicWrite(realGatt, characteristic, BluetoothGatt.GATT_SUCCESS);
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean requestMtu(final int mtu) {
        this.mtu = mtu;
        if (getGattCallback() == null) return false;
        // The exchange follows the writes already issued, so onMtuChanged comes after their
        // onCharacteristicWrite, from the same thread.
        FakeDevices.callbackThread.execute(new Runnable() {
            @Override
            public void run() {
                getGattCallback().onMtuChanged(realGatt, mtu, BluetoothGatt.GATT_SUCCESS);
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected void disconnect() {
        super.disconnect();
        FakeDevices.onGattClosed(realGatt);
    }
}
