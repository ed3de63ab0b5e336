/*
 * Keeps images as files in a picture_cache folder at the root of external storage, each named by
 * the MD5 hex digest of the image name, which callers pass as the request URL. loadBitmap and
 * saveBitmap use the same name-to-file mapping, so a load finds what a save wrote for the same
 * string. Both return early unless the app holds WRITE_EXTERNAL_STORAGE and storage is mounted, in
 * which case a load returns null. Exceptions are printed and swallowed.
 */
package com.abc.sdk.common.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.abc.sdk.common.util.DeviceIdentity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiskImageCache {
    private static final String PICTURE_CACHE_DIR = "/picture_cache";

    /**
     * 从本地中加载图片文件
     *
     * @param imageName
     *            请求的网络地址，根据该地址获得文件的名字
     * @return 找到的Bitmap对象，如果缓存中不存在该Bitmap对象，返回值为null
     */
    public Bitmap loadBitmap(Context context, String imageName) {
        Bitmap bitmap = null;
        if (!DeviceIdentity.hasPermission(context,
                "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return null;
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            try {
                String cacheDir = Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + PICTURE_CACHE_DIR;
                File imagePath = new File(cacheDir, md5Hex(imageName));
                if (imagePath.exists()) {
                    FileInputStream fis = new FileInputStream(imagePath);
                    // A file that does not decode gives null from decodeStream, so it counts as a
                    // miss.
                    bitmap = BitmapFactory.decodeStream(fis);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public String md5Hex(String src) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bs = md5.digest(src.getBytes("UTF-8"));
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < bs.length; i++) {
                // Masking with 0xFF turns each signed byte into 0..255. toHexString gives one
                // digit below 16, so a 0 is added in front: byte 0x0A becomes "0a" and byte -1
                // becomes "ff", and 16 digest bytes give 32 lowercase characters.
                if (Integer.toHexString(0xFF & bs[i]).length() == 1) {
                    stringBuffer.append("0").append(
                            Integer.toHexString(0xFF & bs[i]));
                } else {
                    stringBuffer.append(Integer.toHexString(0xFF & bs[i]));
                }
            }
            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * 保存图片到缓存中
     *
     * @param imageName
     *            图片的请求URL，将SD卡中该URL对应的图片文件名查找出来，保存图片到该文件中
     * @param bitmap
     *            要保存的图片
     */
    public void saveBitmap(Context context, String imageName, Bitmap bitmap) {
        if (!DeviceIdentity.hasPermission(context,
                "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return;
        }
        // 判断SD卡是否已挂载
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            try {
                String cacheDir = Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + PICTURE_CACHE_DIR;
                File dir = new File(cacheDir);
                // The folder and any missing parents are created on the first save; later saves
                // reuse it.
                if (!dir.exists() || !dir.isDirectory()) {
                    dir.mkdirs();
                }
                String fileName = md5Hex(imageName);
                File file = new File(dir, fileName);
                // The image is always written as JPEG at quality 100, whatever the source format,
                // so any transparency is lost. An existing file of the same name is overwritten.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                        new FileOutputStream(file));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
