package standin;

import com.jieli.bluetooth.bean.command.CustomCmd;
import com.jieli.bluetooth.bean.parameter.CustomCommonParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for a speaker's file-list service over custom data (255, payload 00 01 18 sub),
 * used by the fake device. Sub 0 asks for the list: the device answers, then pushes the zipped
 * JSON list with a 16-byte header (check value u16, version, zip flag, length u32, time u64) in
 * fragments (sub 1) and an end mark (sub 2). Sub 3 [check value u16] asks whether a cached list is
 * still current: status 0 yes, 1 no.
 */
public class DeviceFileList {
    private static final int FRAGMENT = 120;

    public final List<String> names = new ArrayList<>(Arrays.asList("Music", "Morning.mp3", "Evening.mp3", "Notes.wav"));
    private final DeviceFunctions.Pusher pusher;

    public DeviceFileList(DeviceFunctions.Pusher pusher) {
        this.pusher = pusher;
    }

    /** Handles a custom-data request; false when it is not for the file-list service. */
    public synchronized boolean handle(int opCode, byte[] p, DeviceFunctions.Replier replier) {
        if (opCode != 255 || p.length < 4 || p[2] != 0x18) return false;
        switch (p[3]) {
            case 0: {
                replier.reply(0, new byte[0]);
                byte[] packet = packet();
                for (int i = 0; i < packet.length; i += FRAGMENT) {
                    push(1, Arrays.copyOfRange(packet, i, Math.min(packet.length, i + FRAGMENT)));
                }
                push(2, new byte[0]);
                return true;
            }
            case 3: {
                int crc = p.length < 6 ? -1 : (p[4] & 0xff) << 8 | (p[5] & 0xff);
                replier.reply(crc == checkValue(json()) ? 0 : 1, new byte[0]);
                return true;
            }
            default:
                return false;
        }
    }

    private void push(int sub, byte[] data) {
        byte[] payload = new byte[4 + data.length];
        payload[1] = 1;
        payload[2] = 0x18;
        payload[3] = (byte) sub;
        System.arraycopy(data, 0, payload, 4, data.length);
        CustomCmd cmd = new CustomCmd(new CustomCommonParam(payload));
        cmd.setType(2);
        pusher.push(cmd);
    }

    private byte[] json() {
        StringBuilder sb = new StringBuilder("[");
        for (String name : names) {
            if (sb.length() > 1) sb.append(',');
            sb.append("{\"name\":\"").append(name).append("\"}");
        }
        return sb.append(']').toString().getBytes(StandardCharsets.UTF_8);
    }

    private static int checkValue(byte[] data) {
        int sum = 0;
        for (byte b : data) sum += b & 0xff;
        return sum & 0xffff;
    }

    private byte[] packet() {
        byte[] json = json();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("json3"));
            out.write(json);
            out.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        byte[] body = zip.toByteArray();
        byte[] packet = new byte[16 + body.length];
        int crc = checkValue(json);
        packet[0] = (byte) (crc >> 8);
        packet[1] = (byte) crc;
        packet[2] = 1;
        packet[3] = 1;
        for (int i = 0; i < 4; i++) packet[4 + i] = (byte) (body.length >> (24 - 8 * i));
        long time = System.currentTimeMillis();
        for (int i = 0; i < 8; i++) packet[8 + i] = (byte) (time >> (56 - 8 * i));
        System.arraycopy(body, 0, packet, 16, body.length);
        return packet;
    }
}
