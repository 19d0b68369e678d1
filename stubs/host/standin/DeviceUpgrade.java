package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for a speaker's firmware updater, used by the fake device. It takes in an upgrade
 * file and checks it as the real device would: the header must carry the {@link #MAGIC} and a
 * version, the blocks must arrive in order, and the CRC16 sent at the end must match what came in.
 * Only then is the file installed (the firmware version changes) and the reboot accepted.
 * <p>
 * Requests: 226 inquire [header] -> [0 ok / 1 refused]; 227 enter update mode [length u32];
 * 228 block [offset u32, data]; 229 exit update mode [crc16] (empty: cancel); 231 reboot.
 * Upgrade file: "JLFW", version (12 bytes, zero padded), then the firmware body.
 */
public class DeviceUpgrade {
    public static final byte[] MAGIC = "JLFW".getBytes(StandardCharsets.US_ASCII);

    public String version = "1.0.0";
    public byte[] installed;
    public boolean updating;
    public boolean rebooted;
    public int blocks;
    private int expected;
    private String newVersion;
    private ByteArrayOutputStream buffer;

    /** Builds an upgrade file this device accepts. */
    public static byte[] buildFile(String version, byte[] body) {
        byte[] file = new byte[16 + body.length];
        System.arraycopy(MAGIC, 0, file, 0, 4);
        byte[] v = version.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(v, 0, file, 4, Math.min(12, v.length));
        System.arraycopy(body, 0, file, 16, body.length);
        return file;
    }

    /** Handles an update request; false when the opcode is not one. */
    public synchronized boolean handle(int opCode, byte[] p, DeviceFunctions.Replier replier) {
        switch (opCode) {
            case 226: {
                boolean ok = p.length >= 16 && Arrays.equals(Arrays.copyOf(p, 4), MAGIC);
                if (ok) newVersion = new String(p, 4, 12, StandardCharsets.US_ASCII).trim();
                replier.reply(0, new byte[]{(byte) (ok ? 0 : 1)});
                return true;
            }
            case 227:
                expected = readInt(p, 0);
                buffer = new ByteArrayOutputStream();
                updating = newVersion != null && expected > 0;
                replier.reply(updating ? 0 : 1, new byte[0]);
                return true;
            case 228: {
                boolean ok = updating && p.length > 4 && readInt(p, 0) == buffer.size()
                        && buffer.size() + p.length - 4 <= expected;
                if (ok) {
                    buffer.write(p, 4, p.length - 4);
                    blocks++;
                }
                replier.reply(ok ? 0 : 1, new byte[0]);
                return true;
            }
            case 229: {
                boolean ok = false;
                if (updating && p.length == 2) {
                    byte[] data = buffer.toByteArray();
                    int crc = (p[0] & 0xff) << 8 | (p[1] & 0xff);
                    ok = data.length == expected && crc16(data) == crc;
                    if (ok) {
                        installed = data;
                        version = newVersion;
                    }
                } else if (p.length == 0) {
                    ok = true; // cancelled: what came in is dropped
                }
                updating = false;
                buffer = null;
                newVersion = null;
                replier.reply(ok ? 0 : 1, new byte[0]);
                return true;
            }
            case 231:
                rebooted = true;
                replier.reply(0, new byte[0]);
                return true;
            default:
                return false;
        }
    }

    private static int readInt(byte[] p, int i) {
        return p.length < i + 4 ? -1 : (p[i] & 0xff) << 24 | (p[i + 1] & 0xff) << 16 | (p[i + 2] & 0xff) << 8 | (p[i + 3] & 0xff);
    }

    private static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }
}
