/*
 * Context wrappers for strings and colors; getString returns "" for id 0, which is never a valid
 * Android resource id, instead of throwing.
 */
package com.abc.sdk.common.util;

import android.content.Context;

public class ResourceHelper {
	
	public static String getString(Context context, int stringId) {
		if (stringId == 0) return "";
		return context.getString(stringId);
	}

	public static int getColor2(Context context, int colorId) {
		return context.getResources().getColor(colorId);
	}
}
