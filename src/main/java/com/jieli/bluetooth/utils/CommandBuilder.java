/*
 * Builds the commands that read and set device attributes and run function actions. The
 * CommandBase builders return objects for the regular send path. buildFunctionCmd and the music
 * seek builders instead take a fresh SN and return finished frame bytes from ParseHelper for raw
 * writes. Multi-byte arguments are packed big-endian into the extra bytes.
 */
package com.jieli.bluetooth.utils;

import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.CustomCmd;
import com.jieli.bluetooth.bean.command.FunctionCmd;
import com.jieli.bluetooth.bean.command.GetSysInfoCmd;
import com.jieli.bluetooth.bean.command.SetSysInfoCmd;
import com.jieli.bluetooth.bean.parameter.CustomCommonParam;
import com.jieli.bluetooth.bean.parameter.FunctionParam;
import com.jieli.bluetooth.bean.parameter.GetSysInfoParam;
import com.jieli.bluetooth.bean.parameter.UpdateSysInfoParam;
import com.jieli.bluetooth.tool.ParseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the function commands. Functions: 0xFF public, 1 music, 2 RTC, 3 aux, 4 FM.
 * GetSysInfoCmd (7) reads attributes, SetSysInfoCmd (8) writes them, FunctionCmd (14) runs an
 * action [function, cmd, extra...].
 */
public class CommandBuilder {
    public static final byte FUNCTION_PUBLIC = (byte) 0xFF;
    public static final byte FUNCTION_MUSIC = 1;
    public static final byte FUNCTION_RTC = 2;
    public static final byte FUNCTION_AUX = 3;
    public static final byte FUNCTION_FM = 4;

    /** Public action: switch the device mode to extra[0] (0 BT, 1 music, 3 line-in, 4 FM). */
    public static final byte CMD_SWITCH_MODE = 0;
    /** Music actions. */
    public static final byte CMD_MUSIC_FAST_FORWARD = 5;
    public static final byte CMD_MUSIC_RETREAT_QUICKLY = 6;
    /** FM actions. */
    public static final byte CMD_FM_PLAY_OR_PAUSE = 1;
    public static final byte CMD_FM_PREV_FREQ = 2;
    public static final byte CMD_FM_NEXT_FREQ = 3;
    public static final byte CMD_FM_PREV_CHANNEL = 4;
    public static final byte CMD_FM_NEXT_CHANNEL = 5;
    public static final byte CMD_FM_SCAN = 6;
    public static final byte CMD_FM_SELECT_CHANNEL = 7;
    public static final byte CMD_FM_SELECT_FREQ = 8;

    /**
     * Attribute id of the EQ setting within the public function, used by buildSetEqValueCmd.
     */
    public static final byte ATTR_PUBLIC_EQ = 4;

    public static CommandBase buildGetPublicSysInfoCmd(int mask) {
        // Reads public-function attributes; the mask goes unchanged into GetSysInfoParam.
        return new GetSysInfoCmd(new GetSysInfoParam(FUNCTION_PUBLIC, mask));
    }

    /** Sets the EQ: mode (6 = custom) and the ten band values. */
    public static CommandBase buildSetEqValueCmd(byte mode, byte[] values) {
        // Attribute data is the mode byte followed by the band values: mode 6 with ten values
        // gives 11 bytes, and null values give only the mode byte.
        byte[] data = new byte[1 + (values == null ? 0 : values.length)];
        data[0] = mode;
        if (values != null) System.arraycopy(values, 0, data, 1, values.length);
        List<AttrBean> attrs = new ArrayList<>();
        attrs.add(new AttrBean(ATTR_PUBLIC_EQ, data));
        return new SetSysInfoCmd(new UpdateSysInfoParam(FUNCTION_PUBLIC, attrs));
    }

    public static CommandBase buildSwitchModeCmd(byte fun) {
        // The target mode travels as the single extra byte after the function and action bytes.
        return new FunctionCmd(new FunctionParam(FUNCTION_PUBLIC, CMD_SWITCH_MODE, new byte[]{fun}));
    }

    public static CommandBase buildSwitchAuxModeCmd() {
        return buildSwitchModeCmd((byte) 3);
    }

    public static CommandBase buildSwitchFMModeCmd() {
        return buildSwitchModeCmd((byte) 4);
    }

    public static CommandBase buildCustomCmd(byte[] data) {
        // The data goes unchanged into the custom command's parameter.
        return new CustomCmd(new CustomCommonParam(data));
    }

    public static CommandBase buildFmCmd(byte cmd, byte[] extra) {
        // The FM actions without an argument below pass null as extra.
        return new FunctionCmd(new FunctionParam(FUNCTION_FM, cmd, extra));
    }

    public static CommandBase buildFmPlayOrPauseCmd() {
        return buildFmCmd(CMD_FM_PLAY_OR_PAUSE, null);
    }

    public static CommandBase buildFmPrevFreqCmd() {
        return buildFmCmd(CMD_FM_PREV_FREQ, null);
    }

    public static CommandBase buildFmNextFreqCmd() {
        return buildFmCmd(CMD_FM_NEXT_FREQ, null);
    }

    public static CommandBase buildFmPrevChannelCmd() {
        return buildFmCmd(CMD_FM_PREV_CHANNEL, null);
    }

    public static CommandBase buildFmNextChannelCmd() {
        return buildFmCmd(CMD_FM_NEXT_CHANNEL, null);
    }

    /** 0 scan all, 1 forward, 2 backward, 3 cancel. */
    public static CommandBase buildFmScanCmd(byte mode) {
        return buildFmCmd(CMD_FM_SCAN, new byte[]{mode});
    }

    public static CommandBase buildFmSelChannelCmd(byte channel) {
        return buildFmCmd(CMD_FM_SELECT_CHANNEL, new byte[]{channel});
    }

    /** Frequency in MHz, sent as u16 tenths. */
    public static CommandBase buildFmSelectFreqCmd(float freq) {
        // Rounds to tenths of a MHz before packing: 87.5 becomes 875 = 0x036B, sent as 03 6B.
        int tenths = Math.round(freq * 10);
        return buildFmCmd(CMD_FM_SELECT_FREQ, new byte[]{(byte) (tenths >> 8), (byte) tenths});
    }

    /** Frame bytes of a function action (for raw writes). */
    public static byte[] buildFunctionCmd(byte function, byte cmd, byte[] extra) {
        CommandBase command = new FunctionCmd(new FunctionParam(function, cmd, extra));
        // Each call takes the next SN from the shared counter before the frame is built.
        command.setOpCodeSn(BluetoothUtil.autoIncSN());
        BasePacket packet = ParseHelper.convert2BasePacket(command, 1);
        // Null when the frame would exceed ParseHelper's MTU.
        return packet == null ? null : ParseHelper.packSendBasePacket(packet);
    }

    public static byte[] buildFastForwardCmd(short step) {
        // The step is a signed short sent big-endian: 300 becomes 01 2C, and -1 becomes FF FF.
        return buildFunctionCmd(FUNCTION_MUSIC, CMD_MUSIC_FAST_FORWARD, new byte[]{(byte) (step >> 8), (byte) step});
    }

    public static byte[] buildRetreatQuicklyCmd(short step) {
        // Same layout as fast forward; only the action byte differs.
        return buildFunctionCmd(FUNCTION_MUSIC, CMD_MUSIC_RETREAT_QUICKLY, new byte[]{(byte) (step >> 8), (byte) step});
    }
}
