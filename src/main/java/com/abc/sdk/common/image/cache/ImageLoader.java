/*
 * Loads an image by name from the memory cache, then the disk cache, then the network, reporting
 * through ImageLoadListener: at once on a cache hit, and later from NetworkImageLoader otherwise.
 */
package com.abc.sdk.common.image.cache;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageLoader {

	private MemoryImageCache memoryCache = new MemoryImageCache();

	private DiskImageCache diskCache = new DiskImageCache();

	/**
	 * The network loader shares both cache instances, so a finished download becomes a hit for
	 * later load calls.
	 */
	private NetworkImageLoader networkLoader = new NetworkImageLoader(diskCache, memoryCache);

	/**
	 * 依次从内存、本地、网络加载图片
	 */
	public void load(Context context, String imageName, ImageLoadListener imageLoadListener) {
		// 从内存中取图片
		Bitmap bitmap = memoryCache.getBitmap(imageName);
		if (bitmap != null) {
			System.out.println("从内存中加载");
			imageLoadListener.onImageLoaded(ImageLoadResult.DOWNLOAD_SUCCESS, bitmap);
			return;
		} else {
			bitmap = diskCache.loadBitmap(context,imageName);
			if (bitmap != null) {
				System.out.println("从本地加载");
				// A disk hit is promoted into memory so the next load skips the file read.
				memoryCache.putBitmap(imageName, bitmap);
				imageLoadListener.onImageLoaded(ImageLoadResult.DOWNLOAD_SUCCESS, bitmap);
			} else {
				networkLoader.load(context.getApplicationContext(), imageName, imageLoadListener);
				System.out.println("从网络加载");
			}
		}
	}

	public enum ImageLoadResult {
		DOWNLOAD_SUCCESS, // 图片下载成功
		DOWNLOAD_FAIL, // 图片下载失败
		DOWNLOAD_CANCEL, // 图片下载取消
	}

	public interface ImageLoadListener {
		public abstract void onImageLoaded(ImageLoadResult result, Bitmap bitmap);
	}
}
