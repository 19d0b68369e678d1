/*
 * Converts between bytes, ints, hex strings and MAC address text, big-endian for multi-byte
 * values.
 */
package com.jieli.bluetooth.utils;

/**
 * Byte helpers; multi-byte integers are big-endian.
 */
public class CHexConver {
    public static String byte2HexStr(byte[] data, int len) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder();
        // Stops at len or the array end, whichever comes first; e.g. {0x0A, 0xFF} with len 5 gives
        // "0AFF".
        for (int i = 0; i < len && i < data.length; i++) {
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }

    public static int byteToInt(byte b) {
        return b & 0xff;
    }

    public static int bytesToInt(byte[] data) {
        // Reads only the first four bytes; {0, 0, 1, 2} gives 258.
        return ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
    }

    public static int bytesToInt(byte high, byte low) {
        return ((high & 0xff) << 8) | (low & 0xff);
    }

    public static byte[] intToBytes(int value) {
        // Inverse of bytesToInt: 258 becomes {0, 0, 1, 2}.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** Six bytes at offset as "AA:BB:CC:DD:EE:FF". */
    public static String bytesToAddress(byte[] data, int offset) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if (i > 0) sb.append(':');
            sb.append(String.format("%02X", data[offset + i] & 0xff));
        }
        return sb.toString();
    }

    public static byte[] addressToBytes(String address) {
        byte[] out = new byte[6];
        if (address == null) return out;
        String[] parts = address.split(":");
        // Parts beyond six are ignored and missing ones stay 0; a part that is not hex makes
        // parseInt throw.
        for (int i = 0; i < 6 && i < parts.length; i++) {
            out[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return out;
    }
}
