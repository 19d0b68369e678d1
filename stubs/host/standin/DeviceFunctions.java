/*
 * Keeps the speaker's state in memory and computes every answer and push from it. No sound is
 * produced here. The storage is a fixed tree of three files whose play lengths are set numbers
 * rather than read from audio, and only Morning.mp3 has lyrics.
 */
package standin;

import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.DataCmd;
import com.jieli.bluetooth.bean.command.StopFileBrowseCmd;
import com.jieli.bluetooth.bean.command.UpdateSysInfoCmd;
import com.jieli.bluetooth.bean.parameter.StopFileBrowseParam;
import com.jieli.bluetooth.bean.parameter.UpdateSysInfoParam;
import com.jieli.bluetooth.utils.ParseDataUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the functions of a speaker (its firmware), used by the fake device: battery,
 * volume, device mode, EQ (a preset's own bands; custom bands as sent), a storage with folders,
 * music files (each its own length) and a lyric file, the music player (its play time moving
 * while it plays), up to five alarms that ring at their time on the device clock, an FM band
 * with a few stations, line-in, and the earphone (ADV) settings.
 * Every answer is computed from this state; every change is pushed to the app as the real device
 * would (UpdateSysInfo, file and lyric data).
 * <p>
 * Requests: GetSysInfo (7) [function, mask], SetSysInfo (8) [function, LTV attrs], file browse
 * (12) [type, readNum, startIndex u16, devHandler u32, count, clusters u32...], Function (14)
 * [function, cmd, extra...], lyrics (15), GetADVInfo (193) [mask], SetADVInfo (195) [LTV...].
 */
public class DeviceFunctions {
    /** Sends a device request or push to the app. */
    public interface Pusher {
        void push(CommandBase cmd);
    }

    /** Answers the request being handled. */
    public interface Replier {
        void reply(int status, byte[] data);
    }

    private static final byte PUBLIC = (byte) 0xFF, MUSIC = 1, RTC = 2, AUX = 3, FM = 4;
    private static final Charset UTF16 = Charset.forName("UTF-16LE");
    /** The band values of the EQ presets (modes 0-5: Normal, Rock, Pop, Classic, Jazz, Country); mode 6 is custom. */
    public static final byte[][] PRESETS = {
            {50, 50, 50, 50, 50, 50, 50, 50, 50, 50},
            {70, 65, 55, 45, 40, 45, 55, 65, 70, 70},
            {40, 50, 60, 70, 70, 60, 50, 45, 40, 40},
            {65, 60, 55, 50, 45, 45, 50, 55, 60, 65},
            {60, 55, 50, 55, 45, 45, 50, 55, 60, 60},
            {55, 55, 50, 50, 55, 60, 60, 55, 50, 50}};

    /** A file or folder of the storage; clusters are unique on it. A song lasts its seconds. */
    public static class Node {
        public final String name;
        public final int cluster;
        public final boolean file;
        public final String lyrics;
        public final int seconds;
        public final List<Node> children = new ArrayList<>();

        Node(String name, int cluster, boolean file, String lyrics, int seconds) {
            this.name = name;
            this.cluster = cluster;
            this.file = file;
            this.lyrics = lyrics;
            this.seconds = seconds;
        }

        Node add(Node child) {
            children.add(child);
            return child;
        }
    }

    private final Pusher pusher;
    private final ScheduledExecutorService clockThread = Executors.newSingleThreadScheduledExecutor();

    // public state
    public int battery = 80;
    public int maxVolume = 16;
    public int volume = 8;
    public byte mode = 1;
    public byte eqMode = 0;
    public byte[] eqValues = new byte[10];
    public String format = "MP3,WAV,WMA";
    public String calledNumber;
    public int ttsPlays;
    // storage
    public final int sdHandler = 0x1000;
    public final byte sdIndex = 1;
    public final Node root = new Node("SD card", 0, false, null, 0);
    // music player
    public Node playing;
    public boolean musicPlaying;
    public int musicSeconds;
    public byte playMode = 1;
    // RTC: device clock = phone time + offset
    public long clockOffsetMs;
    public final TreeMap<Integer, byte[]> alarms = new TreeMap<>();
    public int ringing;
    private long lastRingMinute = -1;
    // FM: 87.5 - 108.0 MHz in tenths, the stations on air and the channels found by a scan
    public final int[] stations = {881, 955, 1017, 1063};
    public final List<Integer> channels = new ArrayList<>();
    public int fmFreq = 875;
    public int fmChannel;
    public boolean fmPlaying;
    // line-in
    public boolean auxPlaying;
    // earphones
    public String advName = "Earphones";
    public int left = 90, right = 85, caseQuantity = 60;
    public byte[] keys = {1, 1, 2, 2, 1, 3};
    public byte[] leds = {1, 2, 2, 1};
    public int micChannel;
    public int workMode = 1;

    public DeviceFunctions(Pusher pusher) {
        this.pusher = pusher;
        Node music = root.add(new Node("Music", 2, false, null, 0));
        music.add(new Node("Morning.mp3", 10, true, "[00:00.00]Morning comes\n[00:05.00]Light on the hill\n", 215));
        music.add(new Node("Evening.mp3", 11, true, null, 187));
        root.add(new Node("Notes.wav", 3, true, null, 42));
        clockThread.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                checkAlarms();
            }
        }, 200, 200, TimeUnit.MILLISECONDS);
        clockThread.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    public void close() {
        clockThread.shutdownNow();
    }

    /** Handles a request of the app; false when the opcode is not a function request. */
    public synchronized boolean handle(int opCode, byte[] p, Replier replier) {
        switch (opCode) {
            case 7:
                replier.reply(0, concat(new byte[]{p[0]}, ParseDataUtil.packAttrBeans(attrs(p[0], readInt(p, 1)))));
                return true;
            case 8:
                replier.reply(setAttrs(p[0], ParseDataUtil.parseAttrBeans(p, 1)), new byte[0]);
                return true;
            case 12:
                browse(p, replier);
                return true;
            case 14:
                replier.reply(function(p[0], p[1], Arrays.copyOfRange(p, 2, p.length)), new byte[0]);
                return true;
            case 15:
                sendLyrics(replier);
                return true;
            case 193:
                replier.reply(0, ParseDataUtil.packAttrBeans(advAttrs(readInt(p, 0))));
                return true;
            case 195:
                int result = 0;
                for (AttrBean attr : ParseDataUtil.parseAttrBeans(p, 0)) result |= setAdv(attr);
                replier.reply(0, new byte[]{(byte) result});
                return true;
            default:
                return false;
        }
    }

    /* ---------------- attributes ---------------- */

    private List<AttrBean> attrs(byte function, int mask) {
        List<AttrBean> list = new ArrayList<>();
        for (int type = 0; type < 8; type++) {
            if (((mask >> type) & 1) == 0) continue;
            byte[] data = attr(function, type);
            if (data != null) list.add(new AttrBean((byte) type, data));
        }
        return list;
    }

    private byte[] attr(byte function, int type) {
        switch (function) {
            case PUBLIC:
                switch (type) {
                    case 0: return new byte[]{(byte) battery};
                    case 1: return new byte[]{(byte) volume};
                    case 2: return storages();
                    case 4: return concat(new byte[]{eqMode}, eqValues);
                    case 5: return format.getBytes();
                    case 6: return new byte[]{mode};
                }
                return null;
            case MUSIC:
                if (playing == null) return null;
                switch (type) {
                    case 0: return musicStatus();
                    case 1: return concat(concat(intBytes(playing.cluster), new byte[]{0}), playing.name.getBytes(UTF16));
                    case 2: return new byte[]{playMode};
                }
                return null;
            case RTC:
                if (type == 1) return alarmList();
                return null;
            case AUX:
                return type == 0 ? new byte[]{(byte) (auxPlaying ? 1 : 0)} : null;
            case FM:
                if (type == 0) return new byte[]{(byte) (fmPlaying ? 1 : 0), (byte) fmChannel, (byte) (fmFreq >> 8), (byte) fmFreq, 0};
                if (type == 1) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    out.write(channels.size());
                    for (int i = 0; i < channels.size(); i++) {
                        out.write(i + 1);
                        out.write(channels.get(i) >> 8);
                        out.write(channels.get(i));
                    }
                    return out.toByteArray();
                }
                return null;
        }
        return null;
    }

    /** Each online entry: [index, type, devHandler u32, name length, name (UTF-8)]. */
    private byte[] storages() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeStorage(out, sdIndex, 0, sdHandler, root.name);
        writeStorage(out, 4, 3, 0, "Line in");
        return out.toByteArray();
    }

    private static void writeStorage(ByteArrayOutputStream out, int index, int type, int handler, String name) {
        byte[] n = name.getBytes(Charset.forName("UTF-8"));
        out.write(index);
        out.write(type);
        out.write(intBytes(handler), 0, 4);
        out.write(n.length);
        out.write(n, 0, n.length);
    }

    private byte[] musicStatus() {
        return concat(concat(new byte[]{(byte) (musicPlaying ? 1 : 0)}, intBytes(musicSeconds)),
                concat(intBytes(playing.seconds), new byte[]{sdIndex}));
    }

    private byte[] alarmList() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(alarms.size());
        for (byte[] alarm : alarms.values()) out.write(alarm, 0, alarm.length);
        return out.toByteArray();
    }

    private int setAttrs(byte function, List<AttrBean> list) {
        for (AttrBean attr : list) {
            byte[] v = attr.getAttrData();
            if (function == PUBLIC && attr.getType() == 1) {
                setVolume(v[0]);
            } else if (function == PUBLIC && attr.getType() == 4) {
                eqMode = v[0];
                eqValues = eqMode >= 0 && eqMode < PRESETS.length ? PRESETS[eqMode].clone() : Arrays.copyOfRange(v, 1, 11);
                push(PUBLIC, 4);
            } else if (function == RTC && attr.getType() == 0) {
                Calendar c = Calendar.getInstance();
                c.set(((v[0] & 0xff) << 8) | (v[1] & 0xff), v[2] - 1, v[3], v[4], v[5], v[6]);
                clockOffsetMs = c.getTimeInMillis() - System.currentTimeMillis();
            } else if (function == RTC && attr.getType() == 1) {
                if (!alarms.containsKey((int) v[0]) && alarms.size() >= 5) return 1;
                alarms.put((int) v[0], v);
                push(RTC, 1);
            } else if (function == RTC && attr.getType() == 2) {
                if (alarms.remove((int) v[0]) == null) return 1;
                push(RTC, 1);
            } else {
                return 1;
            }
        }
        return 0;
    }

    /* ---------------- actions ---------------- */

    private int function(byte function, byte cmd, byte[] extra) {
        switch (function) {
            case PUBLIC:
                if (cmd == 0) {
                    setMode(extra[0]);
                } else if (cmd == 1) {
                    calledNumber = new String(extra);
                } else if (cmd == 2) {
                    ttsPlays++;
                } else {
                    return 1;
                }
                return 0;
            case MUSIC:
                if (playing == null) return 1;
                List<Node> songs = playing == null ? null : parentOf(root, playing).children;
                int i = songs.indexOf(playing);
                switch (cmd) {
                    case 1: musicPlaying = !musicPlaying; break;
                    case 2: play(songs.get((i + songs.size() - 1) % songs.size())); break;
                    case 3: play(songs.get((i + 1) % songs.size())); break;
                    case 4: playMode = (byte) (playMode % 4 + 1); push(MUSIC, 2); return 0;
                    case 5: musicSeconds += (extra[0] << 8) | (extra[1] & 0xff); break;
                    case 6: musicSeconds = Math.max(0, musicSeconds - ((extra[0] << 8) | (extra[1] & 0xff))); break;
                    case 7: musicPlaying = true; break;
                    case 8: musicPlaying = false; break;
                    default: return 1;
                }
                push(MUSIC, 0);
                return 0;
            case RTC:
                if (cmd != 1 || ringing == 0) return 1;
                ringing = 0;
                push(RTC, 3);
                return 0;
            case AUX:
                if (cmd != 1 || mode != 3) return 1;
                auxPlaying = !auxPlaying;
                push(AUX, 0);
                return 0;
            case FM:
                if (mode != 4) return 1;
                fm(cmd, extra);
                return 0;
        }
        return 1;
    }

    private void setMode(byte newMode) {
        mode = newMode;
        musicPlaying = newMode == 1 && playing != null;
        auxPlaying = newMode == 3;
        fmPlaying = newMode == 4;
        push(PUBLIC, 6);
    }

    private void fm(byte cmd, byte[] extra) {
        switch (cmd) {
            case 1: fmPlaying = !fmPlaying; break;
            case 2: fmFreq = fmFreq <= 875 ? 1080 : fmFreq - 1; break;
            case 3: fmFreq = fmFreq >= 1080 ? 875 : fmFreq + 1; break;
            case 4: selectChannel(fmChannel <= 1 ? channels.size() : fmChannel - 1); break;
            case 5: selectChannel(fmChannel >= channels.size() ? 1 : fmChannel + 1); break;
            case 6:
                if (extra[0] == 0) {
                    channels.clear();
                    for (int s : stations) channels.add(s);
                    push(FM, 1);
                    selectChannel(1);
                } else if (extra[0] == 1 || extra[0] == 2) {
                    int next = extra[0] == 1 ? stations[0] : stations[stations.length - 1];
                    for (int s : stations) {
                        if (extra[0] == 1 && s > fmFreq) { next = s; break; }
                        if (extra[0] == 2 && s < fmFreq) next = s;
                    }
                    fmFreq = next;
                }
                break;
            case 7: selectChannel(extra[0]); break;
            case 8: fmFreq = ((extra[0] & 0xff) << 8) | (extra[1] & 0xff); fmChannel = 0; break;
        }
        push(FM, 0);
    }

    private void selectChannel(int channel) {
        if (channel < 1 || channel > channels.size()) return;
        fmChannel = channel;
        fmFreq = channels.get(channel - 1);
        fmPlaying = true;
    }

    /* ---------------- storage ---------------- */

    private void browse(byte[] p, Replier replier) {
        int type = p[0], readNum = p[1] & 0xff, start = ((p[2] & 0xff) << 8) | (p[3] & 0xff);
        int count = p[8] & 0xff;
        Node node = readInt(p, 4) == sdHandler ? root : null;
        for (int i = 1; node != null && i < count; i++) node = child(node, readInt(p, 9 + 4 * i));
        if (node == null || (type == 0) == node.file) {
            replier.reply(1, new byte[0]);
            return;
        }
        replier.reply(0, new byte[0]);
        if (type == 1) {
            play(node);
            if (mode != 1) setMode((byte) 1);
            pusher.push(new StopFileBrowseCmd(stopParam(2)));
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int end = Math.min(node.children.size(), start - 1 + readNum);
        for (int i = start - 1; i < end; i++) {
            Node c = node.children.get(i);
            byte[] name = c.name.getBytes(UTF16);
            out.write(c.file ? 1 : 0);
            out.write(sdIndex);
            out.write(intBytes(c.cluster), 0, 4);
            out.write(0);
            out.write(name.length);
            out.write(name, 0, name.length);
        }
        if (out.size() > 0) pusher.push(new DataCmd(12, out.toByteArray()));
        pusher.push(new StopFileBrowseCmd(stopParam(end >= node.children.size() ? 1 : 0)));
    }

    private static StopFileBrowseParam stopParam(int reason) {
        StopFileBrowseParam param = new StopFileBrowseParam();
        param.value = reason;
        return param;
    }

    private void play(Node song) {
        playing = song;
        musicPlaying = true;
        musicSeconds = 0;
        push(MUSIC, 1);
        push(MUSIC, 0);
    }

    /** Lyric data packets of at most 64 bytes, [last flag, bytes...], then the stop request. */
    private void sendLyrics(Replier replier) {
        replier.reply(0, new byte[0]);
        int reason = playing == null || playing.lyrics == null ? 1 : 0;
        if (reason == 0) {
            byte[] lrc = playing.lyrics.getBytes(Charset.forName("UTF-8"));
            for (int i = 0; i < lrc.length; i += 64) {
                int end = Math.min(lrc.length, i + 64);
                pusher.push(new DataCmd(15, concat(new byte[]{(byte) (end == lrc.length ? 1 : 0)}, Arrays.copyOfRange(lrc, i, end))));
            }
        }
        final byte[] stop = {(byte) reason};
        pusher.push(new CommandBase(16, "StopLrcGetCmd") {
            @Override
            public byte[] getParamData() {
                return stop;
            }
        });
    }

    /** A second of the player: the play time moves on; at the song's end the next one plays. */
    private synchronized void tick() {
        if (!musicPlaying || playing == null) return;
        if (++musicSeconds >= playing.seconds) function(MUSIC, (byte) 3, new byte[0]);
        else push(MUSIC, 0);
    }

    private static Node child(Node node, int cluster) {
        for (Node c : node.children) if (c.cluster == cluster) return c;
        return null;
    }

    private static Node parentOf(Node node, Node target) {
        if (node.children.contains(target)) return node;
        for (Node c : node.children) {
            Node p = parentOf(c, target);
            if (p != null) return p;
        }
        return null;
    }

    /* ---------------- alarms ---------------- */

    /** The device clock as a Calendar. */
    public Calendar clock() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + clockOffsetMs);
        return c;
    }

    /** Rings the open alarms set to the clock's hour and minute, once in that minute. */
    private synchronized void checkAlarms() {
        Calendar c = clock();
        long minute = c.getTimeInMillis() / 60000;
        if (minute == lastRingMinute) return;
        int bits = 0;
        for (byte[] a : alarms.values()) {
            if (a[1] == 1 && a[3] == c.get(Calendar.HOUR_OF_DAY) && a[4] == c.get(Calendar.MINUTE)) bits |= 1 << a[0];
        }
        if (bits == 0) return;
        lastRingMinute = minute;
        ringing = bits;
        pushAttr(RTC, 2, new byte[]{(byte) bits});
    }

    /* ---------------- earphones ---------------- */

    private List<AttrBean> advAttrs(int mask) {
        List<AttrBean> list = new ArrayList<>();
        byte[][] values = {
                {(byte) left, (byte) right, (byte) caseQuantity},
                advName.getBytes(Charset.forName("UTF-8")),
                keys, leds, {(byte) micChannel}, {(byte) workMode},
                {0x05, (byte) 0xD6, 0, 1, 0, 2}};
        for (int type = 0; type < values.length; type++) {
            if (((mask >> type) & 1) == 1) list.add(new AttrBean((byte) type, values[type]));
        }
        return list;
    }

    /** The earphones keep their name in a buffer of {@link #NAME_BUFFER} bytes. */
    public static final int NAME_BUFFER = 20;

    /** Result 0 = set; 1 = refused (a name that is empty or does not fit the name buffer). */
    private int setAdv(AttrBean attr) {
        byte[] v = attr.getAttrData();
        switch (attr.getType()) {
            case 1:
                if (v == null || v.length == 0 || v.length > NAME_BUFFER) return 1;
                advName = new String(v, Charset.forName("UTF-8"));
                break;
            case 2:
                for (int i = 0; i + 2 < keys.length; i += 3) {
                    if (keys[i] == v[0] && keys[i + 1] == v[1]) keys[i + 2] = v[2];
                }
                break;
            case 3:
                for (int i = 0; i + 1 < leds.length; i += 2) if (leds[i] == v[0]) leds[i + 1] = v[1];
                break;
            case 4: micChannel = v[0]; break;
            case 5: workMode = v[0]; break;
        }
        return 0;
    }

    /** A volume set from the app or with the keys on the speaker itself; the new volume is pushed. */
    public synchronized void setVolume(int value) {
        volume = Math.max(0, Math.min(value, maxVolume));
        push(PUBLIC, 1);
    }

    /* ---------------- pushes ---------------- */

    private void push(byte function, int type) {
        byte[] data = attr(function, type);
        if (function == RTC && type == 3) data = new byte[0];
        if (data != null) pushAttr(function, type, data);
    }

    private void pushAttr(byte function, int type, byte[] data) {
        List<AttrBean> list = new ArrayList<>();
        list.add(new AttrBean((byte) type, data));
        UpdateSysInfoCmd cmd = new UpdateSysInfoCmd(new UpdateSysInfoParam(function, list));
        cmd.setType(1);
        pusher.push(cmd);
    }

    private static int readInt(byte[] p, int offset) {
        return ((p[offset] & 0xff) << 24) | ((p[offset + 1] & 0xff) << 16) | ((p[offset + 2] & 0xff) << 8) | (p[offset + 3] & 0xff);
    }

    private static byte[] intBytes(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
