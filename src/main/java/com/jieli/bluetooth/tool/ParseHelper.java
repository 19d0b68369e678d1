/*
 * Frames commands into the byte packets described below and turns received bytes back into
 * commands. On the way out, convert2BasePacket copies a command's fields into a BasePacket and
 * rejects it when the frame from packSendBasePacket would exceed maxCommunicationMtu. On the way
 * in, findPacketData feeds the shared PacketFinder, which keeps unfinished bytes between calls,
 * and convert2Command maps each packet to a command object, pairing responses with the sent
 * command through CommandHelper. The MTU and the finder buffer are static and shared by every
 * caller, so the one finder serves one byte stream.
 */
package com.jieli.bluetooth.tool;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.CustomCmd;
import com.jieli.bluetooth.bean.command.CustomCmdBase;
import com.jieli.bluetooth.bean.command.DataCmd;
import com.jieli.bluetooth.bean.command.GetADVInfoCmd;
import com.jieli.bluetooth.bean.command.GetSysInfoCmd;
import com.jieli.bluetooth.bean.command.GetTargetInfoCmd;
import com.jieli.bluetooth.bean.command.InquireUpdateCmd;
import com.jieli.bluetooth.bean.command.NotifyAdvInfoCmd;
import com.jieli.bluetooth.bean.command.NotifyCommunicationWayCmd;
import com.jieli.bluetooth.bean.command.SetADVInfoCmd;
import com.jieli.bluetooth.bean.command.SettingsMtuCmd;
import com.jieli.bluetooth.bean.command.StartSpeechCmd;
import com.jieli.bluetooth.bean.command.StopFileBrowseCmd;
import com.jieli.bluetooth.bean.command.StopLrcGetCmd;
import com.jieli.bluetooth.bean.command.StopSpeechCmd;
import com.jieli.bluetooth.bean.command.UpdateSysInfoCmd;
import com.jieli.bluetooth.bean.parameter.CustomCommonParam;
import com.jieli.bluetooth.bean.parameter.GetADVInfoParam;
import com.jieli.bluetooth.bean.parameter.GetSysInfoParam;
import com.jieli.bluetooth.bean.parameter.GetTargetInfoParam;
import com.jieli.bluetooth.bean.parameter.MaskParam;
import com.jieli.bluetooth.bean.parameter.NotifyAdvInfoParam;
import com.jieli.bluetooth.bean.parameter.NotifyCommunicationWayParam;
import com.jieli.bluetooth.bean.parameter.SetADVInfoParam;
import com.jieli.bluetooth.bean.parameter.StartSpeechParam;
import com.jieli.bluetooth.bean.parameter.StopFileBrowseParam;
import com.jieli.bluetooth.bean.parameter.StopSpeechParam;
import com.jieli.bluetooth.bean.parameter.UpdateSysInfoParam;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The packet framing, defined here once:
 * <pre>
 * FE DC BA | flag | opCode | len (u16) | body (len bytes) | check | EF
 * flag:  bit 7 = type (1 command, 0 response), bit 6 = hasResponse
 * body:  command  = [sn, payload...]; response = [status, sn, payload...]
 *        opCode 1 (data): payload = [xmOpCode, data...]
 * check: (flag + opCode + len bytes + body) & 0xFF
 * </pre>
 */
public class ParseHelper {
    /**
     * Three-byte start marker; PacketFinder scans for exactly this sequence to find where a frame
     * begins.
     */
    public static final byte[] HEAD = {(byte) 0xFE, (byte) 0xDC, (byte) 0xBA};
    public static final byte END = (byte) 0xEF;
    /** Head, flag, opCode, len, check, end. */
    public static final int FRAME_OVERHEAD = 3 + 1 + 1 + 2 + 1 + 1;

    /**
     * Upper bound in bytes on a whole frame, overhead included; volatile so a value set on one
     * thread is seen by the thread that converts packets. With the default 512 and 9 bytes of
     * overhead, a body may hold at most 503 bytes.
     */
    public static volatile int maxCommunicationMtu = 512;
    /**
     * Single finder shared by all calls to findPacketData; its buffer holds the unconsumed tail of
     * the stream between calls.
     */
    public static final PacketFinder packetFinder = new PacketFinder();

    public static void setMaxCommunicationMtu(int mtu) {
        // Zero or negative sizes are ignored, so the limit keeps its previous value.
        if (mtu > 0) maxCommunicationMtu = mtu;
    }

    /**
     * A command as a packet: type 1 sends it as a request, type 0 as its response. Null when the
     * frame would exceed the communication MTU.
     */
    public static BasePacket convert2BasePacket(CommandBase command, int type) {
        // A request carries hasResponse and the outgoing parameters, and a DataCmd sends its
        // xmOpCode and raw data instead; a response carries status and the response data.
        if (command == null) return null;
        BasePacket packet = new BasePacket();
        packet.setType(type);
        packet.setOpCode(command.getId());
        packet.setOpCodeSn(command.getOpCodeSn());
        if (type == 1) {
            packet.setHasResponse(command.getType() == 2 ? 1 : 0);
            if (command instanceof DataCmd) {
                packet.setXmOpCode(((DataCmd) command).getXmOpCode());
                packet.setParamData(((DataCmd) command).getData());
            } else {
                packet.setParamData(command.getParamData());
            }
        } else {
            // Responses still keep the xmOpCode of a data packet, since packSendBasePacket writes
            // it for every opCode 1 frame.
            if (command instanceof DataCmd) packet.setXmOpCode(((DataCmd) command).getXmOpCode());
            packet.setStatus(command.getStatus());
            packet.setParamData(command.getResponseData());
        }
        // The whole frame is built only to measure it; e.g. a 504-byte body gives a 513-byte
        // frame, above the default 512, and null is returned.
        if (packSendBasePacket(packet).length > maxCommunicationMtu) return null;
        return packet;
    }

    /** The frame bytes of a packet. */
    public static byte[] packSendBasePacket(BasePacket packet) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write(int) keeps only the low eight bits, so status, SN and
        // xmOpCode each take exactly one byte.
        if (packet.getType() == 0) body.write(packet.getStatus());
        body.write(packet.getOpCodeSn());
        if (packet.getOpCode() == 1) body.write(packet.getXmOpCode());
        byte[] param = packet.getParamData();
        if (param != null) body.write(param, 0, param.length);
        byte[] b = body.toByteArray();
        byte[] frame = new byte[FRAME_OVERHEAD + b.length];
        System.arraycopy(HEAD, 0, frame, 0, 3);
        // Example: a request wanting a response, opCode 3, SN 5 and parameter 01 gives body 05 01,
        // len 2 and frame FE DC BA C0 03 00 02 05 01 CB EF, where CB is C0+03+00+02+05+01.
        frame[3] = (byte) ((packet.getType() == 1 ? 0x80 : 0) | (packet.getHasResponse() == 1 ? 0x40 : 0));
        frame[4] = (byte) packet.getOpCode();
        frame[5] = (byte) (b.length >> 8);
        frame[6] = (byte) b.length;
        System.arraycopy(b, 0, frame, 7, b.length);
        // The sum runs from the flag byte through the last body byte, that is 4 header bytes plus
        // the body, and stops before the check slot.
        frame[7 + b.length] = checksum(frame, 3, 4 + b.length);
        frame[8 + b.length] = END;
        return frame;
    }

    public static byte checksum(byte[] data, int offset, int len) {
        int sum = 0;
        // Only the low byte of the sum survives the cast, so the check is the sum modulo 256.
        for (int i = offset; i < offset + len; i++) sum += data[i] & 0xff;
        return (byte) sum;
    }

    /** Packets found in the received bytes; a partial packet waits for the next call. */
    public static ArrayList<BasePacket> findPacketData(byte[] data) {
        // Passing null or an empty array adds nothing but still retries the bytes already
        // buffered.
        return packetFinder.find(data);
    }

    /**
     * A packet as a command. A response is filled into the command that was sent with the same
     * opCode and SN (CommandHelper), so the sender gets its own object back.
     */
    public static CommandBase convert2Command(BasePacket packet) {
        if (packet == null) return null;
        // A packet without parameter data yields an empty array, so the command never receives a
        // null payload.
        byte[] payload = packet.getParamData() == null ? new byte[0] : packet.getParamData();
        if (packet.getType() == 0) {
            // A response is matched by opCode and SN; when no sent command matches, a fresh object
            // from createCommand receives the reply.
            CommandBase command = CommandHelper.getInstance().getCommandBase(packet.getOpCode(), packet.getOpCodeSn());
            if (command == null) {
                command = createCommand(packet.getOpCode(), packet.getXmOpCode());
            }
            command.setStatus(packet.getStatus());
            command.setOpCodeSn(packet.getOpCodeSn());
            command.setResponseData(payload);
            // CommandHelper is told of every response, matched or not, only after status, SN and
            // data are filled in.
            CommandHelper.getInstance().onResponse(command);
            return command;
        }
        CommandBase command = createCommand(packet.getOpCode(), packet.getXmOpCode());
        command.setOpCodeSn(packet.getOpCodeSn());
        // hasResponse 1 maps back to command type 2, the reverse of the mapping in
        // convert2BasePacket.
        command.setType(packet.getHasResponse() == 1 ? 2 : 1);
        // DataCmd keeps its payload in its own data field; every other command gets it as
        // parameter data.
        if (command instanceof DataCmd) {
            ((DataCmd) command).data = payload;
        } else {
            command.setParamData(payload);
        }
        return command;
    }

    /**
     * Each listed opCode gets an object of its command class with filler parameters, which
     * convert2Command then overwrites with SN, type and payload. An unlisted opCode such as 2
     * falls to a generic CommandBase named "command_2", so parsing never fails on an unknown code.
     */
    public static CommandBase createCommand(int opCode, int xmOpCode) {
        switch (opCode) {
            case 1:
                // The packet's xmOpCode is passed on here; the empty data is replaced by
                // convert2Command.
                return new DataCmd(xmOpCode, new byte[0]);
            case 3:
                return new GetTargetInfoCmd(new GetTargetInfoParam(-1));
            case 4:
                return new StartSpeechCmd(new StartSpeechParam());
            case 5:
                return new StopSpeechCmd(new StopSpeechParam());
            case 7:
                return new GetSysInfoCmd(new GetSysInfoParam((byte) 0xff, -1));
            case 9:
                return new UpdateSysInfoCmd(new UpdateSysInfoParam());
            case 11:
                return new NotifyCommunicationWayCmd(new NotifyCommunicationWayParam(0));
            case 13:
                return new StopFileBrowseCmd(new StopFileBrowseParam());
            case 16:
                return new StopLrcGetCmd();
            case 193:
                return new GetADVInfoCmd(new GetADVInfoParam(-1));
            case 194:
                return new NotifyAdvInfoCmd(new NotifyAdvInfoParam());
            case 195:
                return new SetADVInfoCmd(new SetADVInfoParam(new byte[0]));
            case 209:
                return new SettingsMtuCmd(new MaskParam(0));
            case 226:
                return new InquireUpdateCmd(new CustomCommonParam(new byte[0]));
            case 240:
                return new CustomCmdBase<>("customCmd", new CustomCommonParam(new byte[0]));
            case 255:
                return new CustomCmd(new CustomCommonParam(new byte[0]));
            default:
                return new CommandBase(opCode, "command_" + opCode);
        }
    }

    /**
     * Cuts packets out of a byte stream and keeps a partial packet for the next call. A frame
     * whose check byte or end marker is wrong is dropped and the search goes on after its head.
     */
    public static class PacketFinder {
        /**
         * Bytes received but not yet consumed: an unfinished frame from its head onward, or the
         * last two bytes when no head was found.
         */
        public byte[] buffer = new byte[0];

        /**
         * Drops buffered bytes so the next find starts with only the data it is given.
         */
        public synchronized void clear() {
            buffer = new byte[0];
        }

        public synchronized ArrayList<BasePacket> find(byte[] data) {
            ArrayList<BasePacket> list = new ArrayList<>();
            if (data != null && data.length > 0) {
                // New data is appended to the leftover bytes so a frame split over two chunks is
                // parsed once both have arrived.
                byte[] merged = new byte[buffer.length + data.length];
                System.arraycopy(buffer, 0, merged, 0, buffer.length);
                System.arraycopy(data, 0, merged, buffer.length, data.length);
                buffer = merged;
            }
            int pos = 0;
            while (true) {
                int head = indexOfHead(buffer, pos);
                // With 10 buffered bytes and no head, pos becomes 8 and two bytes are kept; with
                // fewer than two bytes the max leaves pos unchanged, so nothing is dropped.
                if (head < 0) {
                    // keep a possible head split over two chunks
                    pos = Math.max(pos, buffer.length - 2);
                    break;
                }
                pos = head;
                // Fewer than 9 bytes from the head cannot hold the length field, check and end, so
                // the loop waits for more data with pos at the head.
                if (buffer.length - head < FRAME_OVERHEAD) break;
                // The length is a big-endian u16 counting the body only; e.g. bytes 01 F4 give
                // 500, so the full frame is 509 bytes.
                int len = ((buffer[head + 5] & 0xff) << 8) | (buffer[head + 6] & 0xff);
                int total = FRAME_OVERHEAD + len;
                // The frame is incomplete; the loop stops and the bytes from head onward stay
                // buffered.
                if (buffer.length - head < total) break;
                BasePacket packet = null;
                // Both the end marker in the last byte and the check just before it must match; a
                // body too short for its fields also makes parseFrame return null.
                if (buffer[head + total - 1] == END
                        && buffer[head + total - 2] == checksum(buffer, head + 3, 4 + len)) {
                    packet = parseFrame(buffer, head, len);
                }
                if (packet == null) {
                    // A bad frame skips only its first head byte, so a real head inside what
                    // looked like this frame's body is still found.
                    pos = head + 1;
                    continue;
                }
                list.add(packet);
                // A good frame is consumed whole and the search resumes right after its end
                // marker.
                pos = head + total;
            }
            // Keeps buffer[pos..] as the new buffer; when every frame was consumed and nothing
            // follows, it becomes empty.
            byte[] rest = new byte[Math.max(0, buffer.length - pos)];
            System.arraycopy(buffer, buffer.length - rest.length, rest, 0, rest.length);
            buffer = rest;
            return list;
        }

        /**
         * Returns the first index i at or after from where all three head bytes match, or -1; the
         * bound i + 2 < length means a head cut off at the end is not reported.
         */
        public static int indexOfHead(byte[] data, int from) {
            for (int i = from; i + 2 < data.length; i++) {
                if (data[i] == HEAD[0] && data[i + 1] == HEAD[1] && data[i + 2] == HEAD[2]) return i;
            }
            return -1;
        }

        /**
         * Reads flag, opCode and body fields for the frame starting at head, relying on the finder
         * to have checked the length, check byte and end marker.
         */
        public static BasePacket parseFrame(byte[] frame, int head, int len) {
            BasePacket packet = new BasePacket();
            int flag = frame[head + 3] & 0xff;
            packet.setType((flag & 0x80) != 0 ? 1 : 0);
            packet.setHasResponse((flag & 0x40) != 0 ? 1 : 0);
            packet.setOpCode(frame[head + 4] & 0xff);
            int pos = head + 7;
            int end = pos + len;
            // Responses start with a status byte before the SN; each field read first checks that
            // the body still has a byte, returning null otherwise.
            if (packet.getType() == 0) {
                if (pos >= end) return null;
                packet.setStatus(frame[pos++] & 0xff);
            }
            if (pos >= end) return null;
            packet.setOpCodeSn(frame[pos++] & 0xff);
            // Only data packets (opCode 1) carry an xmOpCode after the SN; whatever remains is
            // parameter data, possibly empty.
            if (packet.getOpCode() == 1) {
                if (pos >= end) return null;
                packet.setXmOpCode(frame[pos++] & 0xff);
            }
            byte[] param = new byte[end - pos];
            System.arraycopy(frame, pos, param, 0, param.length);
            packet.setParamData(param);
            return packet;
        }
    }
}
