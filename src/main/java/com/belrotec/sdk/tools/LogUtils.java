/*
 * Writes to Android Log under one fixed tag, but only for messages flagged LOG_LEVEL_TOP; every
 * other level is dropped.
 */
package com.belrotec.sdk.tools;

import android.util.Log;

/**
 * log 日志工具
 */
public class LogUtils {
	/**
	 * Every message shares this tag, so filtering logcat by it shows all SDK output.
	 */
	private static final String TAG = "belrotec_1.0.0";
	private final static boolean isDebug=false;
	
	public static void e(int _flag,String msg)
	{
		if (_flag==StatusCode.LOG_LEVEL_TOP) {
			Log.e(TAG, msg);
		}
	}
	
	public static void i(int _flag,String msg)
	{
		if (_flag==StatusCode.LOG_LEVEL_TOP) {
			Log.i(TAG, msg);
		}
	}
	
	public static void w(int _flag,String msg)
	{
		if (_flag==StatusCode.LOG_LEVEL_TOP) {
			Log.w(TAG, msg);
		}
	}

}
