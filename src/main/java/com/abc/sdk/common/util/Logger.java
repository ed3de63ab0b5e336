/*
 * Thin static wrappers over android.util.Log with a fixed tag unless one is passed. String.valueOf
 * makes a null message log as the text "null".
 */
package com.abc.sdk.common.util;

import android.util.Log;

/**
 * SDK 日志，写入 logcat。
 */
public class Logger {
	private static final String TAG = "ABCSdk";

	/**
	 * log and info both write at info level; print writes at verbose level.
	 */
	public static void log(Object msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void debug(Object msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void print(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}
}
