/*
 * Turns an error code pair into a short English text. The sub code is checked first, and only when
 * it has no text of its own does the broad code choose a category text. Anything unmatched gives
 * "unknown error".
 */
package com.jieli.bluetooth.constant;

/**
 * Texts of the error codes.
 */
public class ErrorCode {
    public static String code2Msg(int code, int subCode) {
        // The sub code wins over the code; for example, code2Msg(1, 4102) gives "unpair failed",
        // not "parameter error".
        switch (subCode) {
            case 4097: return "parameter error";
            case 4102: return "unpair failed";
            case 4104: return "connect edr device failed";
            case 4112: return "gatt service or characteristic not found";
            case 4113: return "remove history device failed";
            case 4114: return "device not connected";
            case 4115: return "mtu request refused";
            case 8193: return "gatt error";
            case 8194: return "scan refused in update mode";
            case 8196: return "no classic device";
            case 8197: return "classic bluetooth connected";
            case 8198: return "bond failed";
            case 12290: return "send command failed";
            case 12291: return "unpair timeout";
            case 12292: return "response error";
            case 12293: return "data format error";
            case 12294: return "spp write failed";
            case 16385: return "ota failed";
            case 20481: return "auth failed";
        }
        // Fallback for sub codes without a text; for example, code2Msg(3, 9999) gives "command
        // error".
        switch (code) {
            case 1: return "parameter error";
            case 2: return "bluetooth error";
            case 3: return "command error";
            case 4: return "ota error";
            case 5: return "auth error";
        }
        // Reached when neither value matches, such as code2Msg(0, 0).
        return "unknown error";
    }
}
