/*
 * Static helpers that convert dp to pixels and scale or JPEG-encode bitmaps.
 */
package com.abc.sdk.common.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 尺寸换算与位图工具。
 */
public class DensityUtil {

	/** dp 转 px（四舍五入） */
	public static int dip2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 5 dp at density 1.5 gives 7.5 + 0.5 =
		// 8.0, so 8 px.
		return (int) (dp * density + 0.5f);
	}

	/** 把位图缩放到给定宽高 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		// Filtering is on, so a downscaled image is smoothed rather than sampled pixel by pixel.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** 位图压缩成 JPEG 字节（用作分享缩略图）；recycle 为 true 时随后回收原图 */
	public static byte[] bitmapToByteArray(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 85. The bytes are written before the optional recycle, but the caller must not
		// use the bitmap afterwards when recycle is true.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		if (recycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}
}
