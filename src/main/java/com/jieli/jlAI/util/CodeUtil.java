/*
 * Turns an error code into a Chinese message for the user. A code not listed yields an
 * unknown-error text with the number in brackets, so 42 gives "未知错误(42)".
 */
package com.jieli.jlAI.util;

public class CodeUtil {

    public static String translateCode(int code) {
        switch (code) {
            case 1007:
                return "没有听到你说话";
            case 2336:
                return "没有使用权限";
            case 60960:
                return "日程保存失败";
            case 60979:
                return "网络连接失败";
            case 60980:
                return "服务器出错";
            case 60981:
                return "返回数据为空";
            case 60982:
                return "参数错误";
            default:
                return "未知错误(" + code + ")";
        }
    }
}
