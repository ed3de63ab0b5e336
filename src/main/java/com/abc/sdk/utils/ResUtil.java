/*
 * Every getter goes through one lookup by name and resource type in the app's own package. Ids
 * therefore resolve at runtime, and a misspelled name yields 0 instead of a build error.
 */
package com.abc.sdk.utils;

import android.content.Context;

/**
 * 按名称查找资源 id，资源不存在时返回 0。
 */
public class ResUtil {

	private static int get(Context context, String name, String type) {
		// A null context or name also gives 0, the same result getIdentifier returns for a name it
		// cannot find.
		if (context == null || name == null) {
			return 0;
		}
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return get(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return get(context, name, "layout");
	}

	public static int getStringId(Context context, String name) {
		return get(context, name, "string");
	}

	public static int getDrawableId(Context context, String name) {
		return get(context, name, "drawable");
	}

	public static int getStyleId(Context context, String name) {
		return get(context, name, "style");
	}

	public static int getAnimId(Context context, String name) {
		return get(context, name, "anim");
	}

	public static int getColorId(Context context, String name) {
		return get(context, name, "color");
	}

	/** 悬浮球图片：与 {@link #getDrawableId} 相同 */
	public static int getDragonImageWithRedPackage(Context context, String name) {
		return getDrawableId(context, name);
	}
}
