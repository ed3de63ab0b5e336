/*
 * Sets both decor view flags in a single call, which replaces any system UI visibility flags set
 * earlier rather than adding to them.
 */
package com.abc.sdk.utils;

import android.app.Activity;
import android.view.View;

/**
 * 全面屏展示：与 ManagementCenterActivity 相同，内容铺到状态栏下面并保持布局稳定
 * （LAYOUT_STABLE | LAYOUT_FULLSCREEN = 1280）。
 */
public class WindowInsetsHelper {

	public static void applyFitsSystemWindows(Activity activity) {
		activity.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}
}
