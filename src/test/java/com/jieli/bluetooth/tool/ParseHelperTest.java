/*
 * Builds GetTargetInfoCmd frames with ParseHelper and feeds them to a ParseHelper.PacketFinder. It
 * checks that a frame with one flipped bit is dropped without losing the frame after it, and that
 * a frame split across several find calls is joined back together. The finder keeps unfinished
 * bytes between calls, so the chunks must reach one instance in order.
 */
package com.jieli.bluetooth.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.command.GetTargetInfoCmd;
import com.jieli.bluetooth.bean.parameter.GetTargetInfoParam;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The framing rules received data rests on.
 */
public class ParseHelperTest {
    /**
     * Packs a command whose sequence number and parameter are both sn, so a decoded packet can be
     * matched to the frame it came from by either value.
     */
    private static byte[] frame(int sn) {
        GetTargetInfoCmd cmd = new GetTargetInfoCmd(new GetTargetInfoParam(sn));
        cmd.setOpCodeSn(sn);
        return ParseHelper.packSendBasePacket(ParseHelper.convert2BasePacket(cmd, 1));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    @Test
    public void aCorruptPacketIsRejectedAndTheNextOneStillFound() {
        byte[] corrupt = frame(7);
        // Flipping bit 4 of byte 9 spoils the first frame, so only the frame with sequence number
        // 8 may come out.
        corrupt[9] ^= 0x10;
        ParseHelper.PacketFinder finder = new ParseHelper.PacketFinder();

        ArrayList<BasePacket> packets = finder.find(concat(corrupt, frame(8)));

        assertEquals(1, packets.size());
        assertEquals(8, packets.get(0).getOpCodeSn());
        assertEquals(3, packets.get(0).getOpCode());
        assertEquals(1, packets.get(0).getHasResponse());
        // The parameter 8 arrives as four big-endian bytes.
        assertArrayEquals(new byte[]{0, 0, 0, 8}, packets.get(0).getParamData());
    }

    @Test
    public void aPacketSplitOverChunksIsJoined() {
        byte[] both = concat(frame(1), frame(2));
        ParseHelper.PacketFinder finder = new ParseHelper.PacketFinder();

        // Five bytes do not yet hold a whole frame, so the finder returns nothing. Bytes 5 to 19
        // complete the first frame, and the rest completes the second.
        assertTrue(finder.find(Arrays.copyOfRange(both, 0, 5)).isEmpty());
        ArrayList<BasePacket> first = finder.find(Arrays.copyOfRange(both, 5, 20));
        ArrayList<BasePacket> second = finder.find(Arrays.copyOfRange(both, 20, both.length));

        assertEquals(1, first.size());
        assertEquals(1, first.get(0).getOpCodeSn());
        assertEquals(1, second.size());
        assertEquals(2, second.get(0).getOpCodeSn());
    }
}
