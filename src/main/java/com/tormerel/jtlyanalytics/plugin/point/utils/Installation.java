/*
 * Yields a per-install id lazily. The first call writes a random UUID to the file if the file is
 * absent, then reads the file back and caches the text in a static field, so later calls never
 * touch the disk. The class lock makes concurrent first calls wait, which means only one of them
 * can create the file.
 */
package com.tormerel.jtlyanalytics.plugin.point.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 每次安装一个固定的 id：首次调用时生成随机 UUID 写入应用私有目录的 INSTALLATION 文件，以后读回
 * 同一个值（卸载后随文件消失）。
 */
public class Installation {

    private static final String FILE_NAME = "INSTALLATION";
    /**
     * Set only after a successful read. An IOException leaves it null, so the next call tries the
     * file again.
     */
    private static String id = null;

    public static synchronized String id(Context context) {
        if (id == null) {
            File file = new File(context.getFilesDir(), FILE_NAME);
            try {
                if (!file.exists()) {
                    write(file);
                }
                id = read(file);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return id;
    }

    private static String read(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from the file length. The loop stops early at end of stream, and
            // only the n bytes actually read are decoded, so a file shorter than reported still
            // yields what it holds.
            byte[] bytes = new byte[(int) file.length()];
            int n = 0;
            while (n < bytes.length) {
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(bytes, 0, n, "UTF-8");
        } finally {
            in.close();
        }
    }

    private static void write(File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
