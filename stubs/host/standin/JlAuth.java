package standin;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the keyed function of the maker's native bluetooth library: the phone and the
 * device each prove they hold the same key by answering the other's challenge with it. Here the
 * function is HMAC-SHA256 under a test key, cut to 16 bytes; the fake device and the natives
 * shadow (ShadowJlBluetoothNatives) share it, so the app's auth exchange runs unchanged.
 */
public final class JlAuth {
    private static final byte[] KEY = "standin-device-key".getBytes();
    private static final SecureRandom RANDOM = new SecureRandom();

    private JlAuth() {
    }

    public static byte[] encrypt(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            byte[] out = Arrays.copyOf(mac.doFinal(data), 16);
            // never 0x00 first: a 17-byte 0x00-led block is the device's challenge
            out[0] |= 0x01;
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] random(int length) {
        byte[] data = new byte[length];
        RANDOM.nextBytes(data);
        return data;
    }
}
