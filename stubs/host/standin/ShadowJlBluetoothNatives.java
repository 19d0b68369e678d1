package standin;

import com.jieli.bluetooth.impl.BluetoothOperationImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the four native methods of BluetoothOperationImpl (the maker's libjl_bluetooth),
 * using the keyed function shared with the fake device (JlAuth). Register it in
 * {@code @Config(shadows = ...)}; FakeDevices.install sets BluetoothBase.librariesLoaded so that
 * no System.loadLibrary runs.
 */
@Implements(BluetoothOperationImpl.class)
public class ShadowJlBluetoothNatives {
    @Implementation
    protected boolean nativeInit() {
        return true;
    }

    @Implementation
    protected byte[] getRandomAuthData() {
        return JlAuth.random(16);
    }

    @Implementation
    protected byte[] getEncryptedAuthData(byte[] data) {
        return JlAuth.encrypt(data);
    }

    @Implementation
    protected int setLinkKey(byte[] key) {
        return 0;
    }
}
