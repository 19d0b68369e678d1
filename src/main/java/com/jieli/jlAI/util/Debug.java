/*
 * Wraps android.util.Log so that every level (d, e, i, v, w) writes only while the static isLog
 * flag is true. setIsLog switches them all at once, and the flag starts on.
 */
package com.jieli.jlAI.util;

import android.util.Log;

/**
 * AI模块中打印log使用
 */
public class Debug {
	public static boolean isLog = true;

	public static void d(String tag,String msg) {
		if(isLog == true)
			Log.d(tag, msg);
	}
	
	public static void e(String tag,String msg) {
		if(isLog == true)
			Log.e(tag, msg);
	}
	
	public static void i(String tag,String msg) {
		if(isLog == true)
			Log.i(tag, msg);
	}
	
	public static void setIsLog(boolean b) {
		isLog = b;
	}
	
	public static void v(String tag,String msg) {
		if(isLog == true)
			Log.v(tag, msg);
	}
	
	public static void w(String tag,String msg) {
		if(isLog == true)
			Log.w(tag, msg);
	}
};
