/*
 * Maps the library's numeric error codes to short English messages.
 */
package com.jieli.jl_http.util;

public class HttpCode {

    /**
     * Codes 1000 to 1009 have their own messages except 1006. Any other code, including 1006,
     * gives "unknown error : " followed by the number, so 42 gives "unknown error : 42".
     */
    public static String translateErrorMsg(int code) {
        switch (code) {
            case 1000:
                return "api is null";
            case 1001:
                return "invalid parameter";
            case 1002:
                return "request failed";
            case 1003:
                return "response failed";
            case 1004:
                return "response data parse failed";
            case 1005:
                return "temporary code is empty";
            case 1007:
                return "response data error";
            case 1008:
                return "file not found";
            case 1009:
                return "write file failed";
            default:
                return "unknown error : " + code;
        }
    }
}
