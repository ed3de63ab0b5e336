/*
 * Maps image names to soft references, so the garbage collector may reclaim a bitmap under memory
 * pressure. The map is created on the first put.
 */
package com.abc.sdk.common.image.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class MemoryImageCache {
    private HashMap<String, SoftReference<Bitmap>> bitmapMap;

    /** 获取bitmap */
    public Bitmap getBitmap(String imageName) {
        Bitmap bitmap = null;
        if (bitmapMap == null)
            return null;
        if (bitmapMap.containsKey(imageName)) {
            // A reclaimed bitmap returns null, like a miss, while its key stays until putBitmap
            // replaces it.
            bitmap = (Bitmap) bitmapMap.get(imageName).get();
        }
        return bitmap;
    }

    /** 添加bitmap到hashmap中 */
    public void putBitmap(String imageName, Bitmap bitmap) {
        if (bitmapMap == null) {
            bitmapMap = new HashMap<String, SoftReference<Bitmap>>();
        }
        SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(bitmap);
        bitmapMap.put(imageName, softReference);
    }
}
