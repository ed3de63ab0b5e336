/*
 * Helps get images into the system gallery. A view can be rendered into a bitmap, or an image
 * fetched by URL, and either is stored under a title with saveBitmap; getFileName derives that
 * title from a URL.
 */
package com.abc.sdk.login.flow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.abc.sdk.common.image.cache.NetworkImageLoader;
import com.abc.sdk.common.util.Logger;

/**
 * 截图与图片保存：把界面画成图片，下载网页中的图片，并保存到系统相册。
 */
public class ImageSaver {

    /**
     * 把 view 当前的样子画进一张同尺寸的图片。opaque 为 true 时先铺白底，
     * 透明的部分存进相册后不会变黑。view 还没有尺寸时返回 null。
     */
    public static Bitmap captureView(Activity activity, View view, boolean opaque) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view that has not been laid out yet reports zero size, and createBitmap rejects a zero
        // dimension.
        if (width <= 0 || height <= 0) {
            Logger.log("ImageSaver captureView: view has no size");
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (opaque) {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 下载图片（在工作线程调用）；失败返回 null。
     */
    public static Bitmap downloadBitmap(String url) {
        // Builds a new loader on every call and blocks while downloading, which is why it must run
        // on a worker thread.
        return new NetworkImageLoader(null, null).downloadBitmap(url);
    }

    /**
     * 网址路径的最后一段，不含参数；没有时用当前时间。
     */
    public static String getFileName(String url) {
        String name = null;
        if (url != null) {
            // Only the path is used, so "a/b/pic.png?s=1" gives "pic.png"; a URL with no path
            // gives null and falls back to the current time in milliseconds.
            name = Uri.parse(url).getLastPathSegment();
        }
        if (name == null || "".equals(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        return name;
    }

    /**
     * 以 name 为标题把图片存进系统相册，返回相册中的地址；bitmap 为空或保存失败时返回 null。
     */
    public static String saveBitmap(Activity activity, Bitmap bitmap, String name) {
        if (bitmap == null) {
            Logger.log("ImageSaver saveBitmap: no bitmap for " + name);
            return null;
        }
        // The name serves as both title and description; MediaStore returns null when the insert
        // fails.
        String location = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, name, name);
        Logger.log("ImageSaver saveBitmap " + name + " -> " + location);
        return location;
    }
}
