package standin;

import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.tool.ParseHelper;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.ParseDataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for one speaker or earphone of the product range (sdkType 0 AI speaker, 1 BT speaker,
 * 2 earphones): a BLE side and a classic (EDR) side, the auth exchange (JlAuth), then the
 * project's framing (ParseHelper). It answers target info, communication way, MTU, classic
 * link and custom commands from its own state, hands firmware update requests to its
 * DeviceUpgrade, the file-list service to its DeviceFileList, and every function request
 * (attributes, files, alarms, FM, EQ, ADV ...) to its DeviceFunctions. Transport-agnostic: a Link carries
 * its bytes (FakeDevices wires GATT and SPP). All its output goes out on one device thread.
 */
public class FakeJlDevice {
    public static final byte[] PASS = {2, 112, 97, 115, 115};

    /** Where the device's bytes go (a GATT notification or the SPP stream). */
    public interface Link {
        void send(byte[] data);
    }

    public final String name;
    public final int sdkType;
    public final String bleAddr;
    public final String edrAddr;
    public final DeviceFunctions functions;
    public final DeviceUpgrade upgrade = new DeviceUpgrade();
    public final DeviceFileList fileList;
    public final ExecutorService io = Executors.newSingleThreadExecutor();
    public final ParseHelper.PacketFinder finder = new ParseHelper.PacketFinder();

    public String versionName = "1.0.2";
    public int edrStatus = 1;
    public int edrProfile = 0;
    public int functionMask;
    /** The AI platform the speaker reports (target info type): 0 Turing, 1 the default platform. */
    public int aiType = 1;
    public int communicationWay = -1;
    public boolean notifyAdvInfo = true;
    /** A device out of reach: it takes requests and answers none. */
    public volatile boolean mute;
    /** Replies to this opCode go out in pairs, the second request's first (-1: none). */
    public volatile int swapRepliesOf = -1;

    private Link link;
    private int authStep;
    private byte[] challenge;
    private boolean authed;
    private int sn;
    private byte[] heldReply;

    public FakeJlDevice(String name, int sdkType, String bleAddr, String edrAddr) {
        this.name = name;
        this.sdkType = sdkType;
        this.bleAddr = bleAddr;
        this.edrAddr = edrAddr;
        this.functionMask = sdkType == 2 ? 0 : 0x3F;
        DeviceFunctions.Pusher pusher = new DeviceFunctions.Pusher() {
            @Override
            public void push(CommandBase cmd) {
                FakeJlDevice.this.push(cmd);
            }
        };
        this.functions = new DeviceFunctions(pusher);
        this.fileList = new DeviceFileList(pusher);
    }

    public synchronized boolean isConnected() {
        return link != null;
    }

    public synchronized boolean isAuthed() {
        return authed;
    }

    /** A new link: the exchange starts over. */
    public void onConnected(final Link newLink) {
        io.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (FakeJlDevice.this) {
                    link = newLink;
                    authStep = 0;
                    authed = false;
                    challenge = null;
                    heldReply = null;
                    finder.clear();
                }
            }
        });
    }

    /** The given link went down (an older link going down later leaves the current one alone). */
    public void onDisconnected(final Link oldLink) {
        io.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (FakeJlDevice.this) {
                    if (link != oldLink) return;
                    link = null;
                    authed = false;
                }
            }
        });
    }

    public void onBytesFromApp(final byte[] data) {
        final byte[] copy = data.clone();
        io.execute(new Runnable() {
            @Override
            public void run() {
                receive(copy);
            }
        });
    }

    /** Sends a request or push of the device (its own SN). */
    public void push(final CommandBase cmd) {
        io.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (FakeJlDevice.this) {
                    if (!authed) return;
                    sn = (sn + 1) & 0xff;
                    cmd.setOpCodeSn(sn);
                    BasePacket packet = ParseHelper.convert2BasePacket(cmd, 1);
                    if (packet != null) send(ParseHelper.packSendBasePacket(packet));
                }
            }
        });
    }

    public void close() {
        functions.close();
        io.shutdownNow();
    }

    private synchronized void send(byte[] data) {
        if (link != null) link.send(data);
    }

    private synchronized void receive(byte[] data) {
        if (link == null) return;
        if (!authed) {
            auth(data);
            return;
        }
        for (BasePacket packet : finder.find(data)) {
            if (packet.getType() == 1 && !mute) request(packet);
        }
    }

    /** App challenge -> our answer; app pass -> our challenge; app answer -> pass. */
    private void auth(byte[] data) {
        if (authStep == 2 && Arrays.equals(data, JlAuth.encrypt(challenge))) {
            authed = true;
            send(PASS);
        } else if (authStep == 1 && Arrays.equals(data, PASS)) {
            authStep = 2;
            challenge = new byte[17];
            System.arraycopy(JlAuth.random(16), 0, challenge, 1, 16);
            send(challenge);
        } else if (data.length == 16) {
            authStep = 1;
            send(JlAuth.encrypt(data));
        }
    }

    private void request(final BasePacket packet) {
        final byte[] p = packet.getParamData() == null ? new byte[0] : packet.getParamData();
        DeviceFunctions.Replier replier = new DeviceFunctions.Replier() {
            @Override
            public void reply(int status, byte[] data) {
                if (packet.getHasResponse() == 1) replyTo(packet, status, data);
            }
        };
        switch (packet.getOpCode()) {
            case 3:
                replier.reply(0, ParseDataUtil.packAttrBeans(targetInfo(CHexConver.bytesToInt(p))));
                break;
            case 11:
                communicationWay = p.length > 0 ? p[0] : -1;
                replier.reply(0, new byte[0]);
                break;
            case 196:
                notifyAdvInfo = p.length > 0 && p[0] != 0;
                replier.reply(0, new byte[0]);
                break;
            case 209:
                int mtu = Math.min(CHexConver.bytesToInt(p), 512);
                replier.reply(0, new byte[]{(byte) (mtu >> 8), (byte) mtu});
                break;
            case 4:
            case 5:
            case 6:
            case 10:
                replier.reply(0, new byte[0]);
                break;
            case 255:
                if (!fileList.handle(255, p, replier)) replier.reply(0, p);
                break;
            default:
                if (!upgrade.handle(packet.getOpCode(), p, replier)
                        && !functions.handle(packet.getOpCode(), p, replier)) {
                    replier.reply(2, new byte[0]);
                }
        }
    }

    private void replyTo(BasePacket request, int status, byte[] data) {
        BasePacket reply = new BasePacket();
        reply.setType(0);
        reply.setOpCode(request.getOpCode());
        reply.setOpCodeSn(request.getOpCodeSn());
        reply.setStatus(status);
        reply.setParamData(data);
        byte[] frame = ParseHelper.packSendBasePacket(reply);
        boolean swap = request.getOpCode() == swapRepliesOf;
        if (swap && heldReply == null) {
            heldReply = frame;
            return;
        }
        send(frame);
        if (swap && heldReply != null) {
            send(heldReply);
            heldReply = null;
        }
    }

    private List<AttrBean> targetInfo(int mask) {
        byte[] edr = Arrays.copyOf(CHexConver.addressToBytes(edrAddr), 8);
        edr[6] = (byte) edrStatus;
        edr[7] = (byte) edrProfile;
        byte[][] values = new byte[11][];
        values[TargetInfoResponse.ATTR_VERSION_NAME] = (upgrade.installed != null ? upgrade.version : versionName).getBytes();
        values[TargetInfoResponse.ATTR_PROTOCOL_VERSION] = "2.0".getBytes();
        values[TargetInfoResponse.ATTR_SDK_TYPE] = new byte[]{(byte) sdkType};
        values[TargetInfoResponse.ATTR_VOLUME] = new byte[]{(byte) functions.maxVolume, (byte) functions.volume};
        values[TargetInfoResponse.ATTR_CUR_FUNCTION] = new byte[]{functions.mode};
        values[TargetInfoResponse.ATTR_FUNCTION_MASK] = CHexConver.intToBytes(functionMask);
        values[TargetInfoResponse.ATTR_EDR] = edr;
        values[TargetInfoResponse.ATTR_BLE_ADDR] = CHexConver.addressToBytes(bleAddr);
        values[TargetInfoResponse.ATTR_LICENSE] = new byte[0];
        values[TargetInfoResponse.ATTR_TYPE] = new byte[]{(byte) aiType};
        values[TargetInfoResponse.ATTR_UPGRADE] = new byte[]{0, 1}; // double backup: updates in place
        List<AttrBean> list = new ArrayList<>();
        for (int type = 0; type < values.length; type++) {
            if (((mask >> type) & 1) == 1) list.add(new AttrBean((byte) type, values[type]));
        }
        return list;
    }
}
