/* Stand-in for the ByteDance Hume channel reader (com.bytedance.hume.readapk.HumeSDK): the real
 * library reads a channel id that packaging wrote into the installed APK. This stand-in reads the
 * APK file's zip comment instead and answers "" when the package carries none (as any APK built
 * here does). */
package com.bytedance.hume.readapk;

import android.content.Context;

import java.util.zip.ZipFile;

public class HumeSDK {

    private static final String VERSION = "stand-in-1.0";

    public static String getChannel(Context context) {
        String path = context == null ? null : context.getPackageCodePath();
        if (path == null) {
            return "";
        }
        ZipFile apk = null;
        try {
            apk = new ZipFile(path);
            String comment = apk.getComment();
            return comment == null ? "" : comment.trim();
        } catch (Exception e) {
            return "";
        } finally {
            if (apk != null) {
                try {
                    apk.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Returns a fixed string in this stub, unlike the real getVersion, which reports the library's
     * own version.
     */
    public static String getVersion() {
        return VERSION;
    }
}
