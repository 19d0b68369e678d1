package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

/**
 * Stand-in for the system's side of a remote device: each RFCOMM socket is a new one, handed to
 * the fake device that owns the address (Robolectric shares one socket among all devices), and
 * bonding sends ACTION_BOND_STATE_CHANGED as the system does.
 */
@Implements(BluetoothDevice.class)
public class ShadowFakeBluetoothDevice extends ShadowBluetoothDevice {
    @RealObject
    protected BluetoothDevice realDevice;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        FakeDevices.onRfcommSocket(realDevice, socket);
        return socket;
    }

    @Implementation
    @Override
    protected boolean createBond() {
        int before = getBondState();
        boolean ret = super.createBond();
        if (getBondState() != before) sendBondState();
        return ret;
    }

    @Implementation
    @Override
    protected boolean removeBond() {
        int before = getBondState();
        boolean ret = super.removeBond();
        if (getBondState() != before) sendBondState();
        return ret;
    }

    private void sendBondState() {
        Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, realDevice);
        intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, getBondState());
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }
}
