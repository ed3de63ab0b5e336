/*
 * Two independent consent flags are stored under separate keys in one preferences file through
 * PrefStore. Each getter and setter pair shares a key, and nothing links the two flags.
 */
package com.abc.sdk.protocol.privacy;

import android.content.Context;

import com.abc.sdk.common.util.PrefStore;

/**
 * 用户是否已同意隐私政策与用户协议，保存在本地，默认未同意。
 */
public class ProtocolPrefs {

	/**
	 * These file and key names are persisted on devices, so renaming them loses any consent
	 * already stored.
	 */
	private static final String FILE = "abc_sdk_protocol";
	private static final String KEY_PRIVACY = "privacyAgreed";
	private static final String KEY_USE = "useAgreed";

	public static boolean isPrivacyAgreed(Context context) {
		return PrefStore.getBoolean(context, FILE, KEY_PRIVACY);
	}

	public static boolean isUseAgreed(Context context) {
		return PrefStore.getBoolean(context, FILE, KEY_USE);
	}

	public static void setPrivacyAgreed(Context context, boolean agreed) {
		PrefStore.putBoolean(context, FILE, KEY_PRIVACY, agreed);
	}

	public static void setUseAgreed(Context context, boolean agreed) {
		PrefStore.putBoolean(context, FILE, KEY_USE, agreed);
	}
}
