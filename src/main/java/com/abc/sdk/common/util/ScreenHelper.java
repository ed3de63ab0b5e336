/*
 * Lets an activity's content draw into the short-edge display cutout on API 28 and later; on older
 * versions the window attributes are written back unchanged.
 */
package com.abc.sdk.common.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * 刘海屏适配：与 ManagementCenterActivity 相同，API 28 起让内容延伸到短边的刘海区域。
 */
public class ScreenHelper {

	public static void adjust(Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		if (Build.VERSION.SDK_INT >= 28) {
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
		activity.getWindow().setAttributes(lp);
	}
}
