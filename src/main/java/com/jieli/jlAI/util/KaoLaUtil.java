/*
 * Holds only a log tag and has no methods.
 */
package com.jieli.jlAI.util;

/**
 * 考拉FM工具类
 */
public class KaoLaUtil {
    public static String TAG = "KaoLaUtil";
}
