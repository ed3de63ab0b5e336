/*
 * Thin static wrappers over SharedPreferences in which each call names its own file, so callers
 * can share storage or keep it apart. Every read opens the file by that name, and every write
 * commits synchronously before returning.
 */
package com.abc.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，文件名由调用方给出。与 SdkBaseInfo 的同名方法一样：读取时 ctx 为 null
 * 或键不存在返回默认值（false / Integer.MIN_VALUE / ""），写入用 commit 同步完成。
 */
public class PrefStore {

	private static SharedPreferences prefs(Context ctx, String file) {
		return ctx.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context ctx, String file, String key) {
		return ctx != null && prefs(ctx, file).getBoolean(key, false);
	}

	public static void putBoolean(Context ctx, String file, String key, boolean value) {
		if (ctx == null) return;
		prefs(ctx, file).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context ctx, String file, String key) {
		// Integer.MIN_VALUE doubles as the missing marker, so a stored MIN_VALUE cannot be told
		// apart from an absent key.
		return ctx == null ? Integer.MIN_VALUE : prefs(ctx, file).getInt(key, Integer.MIN_VALUE);
	}

	public static void putInt(Context ctx, String file, String key, int value) {
		prefs(ctx, file).edit().putInt(key, value).commit();
	}

	public static String getString(Context ctx, String file, String key) {
		return ctx == null ? "" : prefs(ctx, file).getString(key, "");
	}

	public static void putString(Context ctx, String file, String key, String value) {
		prefs(ctx, file).edit().putString(key, value).commit();
	}
}
