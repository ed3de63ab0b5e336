/*
 * Resolves and caches identifiers and settings for the SDK: a project ID, the IMSI, a UUID,
 * contact info and a few flags. The resolve methods try a fixed chain of sources in order:
 * encrypted files on external storage, older encoded files, encrypted SharedPreferences, older
 * prefs, then live system or install values. Whatever a resolve method finds is written back to
 * the newer stores, so later calls hit the first source. Encrypted files and prefs go through
 * AesCipher; older data uses the digit-sequence codec in decodeNumericString and
 * encodeWithDomainKey. getSafeDeviceModel returns the device model, or a fixed label when emulator
 * markers are found.
 */
package com.abc.sdk.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.webkit.WebView;

import com.abc.sdk.analytics.ChannelManager;
import com.abc.sdk.common.entity.ContactsInfo;
import com.tormerel.jtlyanalytics.plugin.point.utils.Installation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DeviceIdentity {
    public static final String CONSUMPTION_TYPE_KEY = "yayaonsumptiontype";
    public static final String NAME_KEY = "yayaname";
    public static final String TOKEN_KEY = "yayatoken";
    public static final String TYPE_KEY = "yayatype";
    /**
     * Picks out each run of decimal digits in an encoded string; each run becomes one byte in
     * decodeNumericString.
     */
    private static final Pattern DIGITS_PATTERN = Pattern.compile("\\d+");
    private static final String DI_KEY = "di";
    /**
     * Its bytes are the repeating key for encodeWithDomainKey and decodeNumericString, so changing
     * it makes every stored encoded value unreadable.
     */
    private static final String CODEC_KEY_HOST = "www.acme.example";
    /**
     * Older IMSI file, relative to the external storage root, holding one digit-encoded line that
     * readLegacyImsiFromFile reads.
     */
    private static final String DQ_FILE_PATH = "/Android/data/code/DQ.DAT";
    private static final String DQ_PREFS = "dq";
    private static final String DQ_PREFS_NAME = "dq";
    private static final String IMSI_KEY = "imsi";
    private static final String PROJECT_ID_KEY = "projectID";
    /**
     * readZm uses only the file name, taken from this path as substring(23, 29), which is
     * "ZM.DAT". It resolves that name under the abc directory on external storage, so editing the
     * path moves the slice.
     */
    public static final String ZM_FILE_PATH = "/Android/data/code/abc/ZM.DAT";

    private static final String UUID_KEY = "uuid";
    /**
     * Shared static timestamp for isCallAllowed. Only an allowed call updates it, so rejected
     * calls do not push the window forward.
     */
    public static long lastCallTimeMillis = 0;

    public static void reportActivity(Activity activity, String event) {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true at most once every two seconds.
     */
    public static boolean isCallAllowed() {
        // Example: last=1000, now=3000 gives a gap of 2000, which is not above 2000, so the call
        // returns false; now=3001 returns true and sets last to 3001.
        long currentTimeMillis = System.currentTimeMillis();
        Logger.log("ts=" + lastCallTimeMillis + ",cts=" + currentTimeMillis);
        if (currentTimeMillis - lastCallTimeMillis > 2000) {
            lastCallTimeMillis = currentTimeMillis;
            return true;
        }
        return false;
    }

    /**
     * Tries sources in this order: channel ID; new encrypted file; legacy DID.DAT; encrypted pref;
     * older "di" pref. The assets or manifest value is only a fallback: it is stored when sdcard
     * and prefs hold nothing. Legacy values get a "-" prefix so they stay apart from normal IDs.
     * Results found below the new file are written back to that file.
     */
    public static String resolveProjectId(Context context) {
        String projectId = ChannelManager.getChannelId();
        // A channel ID ends the lookup at once and is never persisted here.
        if (!TextUtils.isEmpty(projectId)) {
            return projectId;
        }
        String assetsProjectId = readProjectIdFromAssets(context);
        if (assetsProjectId == null || "".equals(assetsProjectId)) {
            String metaId = readProjectIdFromManifest(context);
            if (metaId != null && !"".equals(metaId)) {
                projectId = metaId;
            }
        } else {
            projectId = assetsProjectId;
        }
        // Stays empty when storage is not writable; each later file use is guarded by the same
        // permission-and-mount check, so the empty path is never opened.
        String sdcardFileName = "";
        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            sdcardFileName = Environment.getExternalStorageDirectory() + "/Android/data/code/" + context.getPackageName() + "/NDID.DAT";
        }
        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File mDQFile = new File(sdcardFileName);
            if (mDQFile.exists() && mDQFile.length() > 0) {
                String sdcardProjectId = readFileContent(context, sdcardFileName);
                if (sdcardProjectId != null) {
                    Logger.log("Get Project Id From new sdcard File - project id = " + sdcardProjectId);
                    // Copies the file value into prefs so the ID still resolves once external
                    // storage becomes unavailable.
                    saveEncryptedPref(context, PROJECT_ID_KEY, sdcardProjectId);
                    return sdcardProjectId;
                }
            }
            String sdcardLegacyId = readLegacyIdFromFile(context);
            if (sdcardLegacyId != null && !sdcardLegacyId.equals("")) {
                // A legacy value of "123 " becomes "-123". The minus prefix marks IDs that came
                // from the older file.
                String legacyProjectId = "-" + sdcardLegacyId.trim();
                Logger.log("Get Project Id From Acme old sdcard File -> project id = " + legacyProjectId);
                saveEncryptedPref(context, PROJECT_ID_KEY, legacyProjectId);
                if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    writeEncryptedFile(context, legacyProjectId, sdcardFileName);
                }
                return legacyProjectId;
            }
        }
        String xmlProjectId = getEncryptedPref(context, PROJECT_ID_KEY);
        if (xmlProjectId == null || "".equals(xmlProjectId)) {
            String oldLegacyId = getDiFromPrefs(context);
            if (oldLegacyId != null && !"".equals(oldLegacyId)) {
                projectId = "-" + oldLegacyId.trim();
                Logger.log("Get Project Id From old XML File -> project id = " + projectId);
            }
            // May save an empty or blank ID; saveEncryptedPref skips blank content, so nothing is
            // stored then.
            saveEncryptedPref(context, PROJECT_ID_KEY, projectId);
            xmlProjectId = projectId;
        } else {
            Logger.log("Get Project Id From new XML File -> project id = " + xmlProjectId);
        }
        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            writeEncryptedFile(context, xmlProjectId, sdcardFileName);
        }
        return xmlProjectId;
    }

    /**
     * Reads the asset "cpid.t" with one read of up to 2048 bytes and decrypts those bytes with
     * getDeviceIdFromBytes. Returns "" when the asset is missing, empty or fails to decrypt.
     */
    public static String readProjectIdFromAssets(Context context) {
        String projectId = "";
        try {
            InputStream is = context.getAssets().open("cpid.t");
            if (is != null) {
                byte[] b = new byte[2048];
                int read = is.read(b);
                if (read <= 0) {
                    return "";
                }
                String assetsProjectId = getDeviceIdFromBytes(b, 0, read);
                if (assetsProjectId == null || "".equals(assetsProjectId)) {
                    assetsProjectId = "";
                }
                is.close();
                Logger.log("Find Project Id in Assets File = " + assetsProjectId);
                projectId = assetsProjectId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return projectId;
    }

    public static String readProjectIdFromManifest(Context context) {
        String projectId = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            // Throws when the app has no meta-data bundle; the catch turns that into "".
            Bundle metaData = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String metaId = metaData.getString("PROJECT_ID");
            if (metaId == null || "".equals(metaId)) {
                // Bundle.getInt returns 0 when the key is absent or not an int, so a missing entry
                // yields "0" rather than "".
                metaId = "" + metaData.getInt("PROJECT_ID");
            }
            Logger.log("Find Project Id in Manifest File = " + metaId);
            return metaId;
        } catch (Exception e) {
            Logger.log("metadata exception");
            return projectId;
        }
    }

    /**
     * Resolves the IMSI with the same chain as resolveProjectId: NDQ.DAT under the shared abc
     * directory, legacy DQ.DAT, the encrypted pref, the older "i" pref, then the live value from
     * getSubscriberId. Stored values that fail isGarbled are skipped, so corrupt decrypts fall
     * through to the next source.
     */
    public static String resolveImsi(Context context) {
        String sdcardFileName;
        // Read up front but used only when no stored value exists, so a stored IMSI takes priority
        // over the current SIM.
        String imsi = getSubscriberId(context);
        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            sdcardFileName = Environment.getExternalStorageDirectory() + "/Android/data/code/abc/NDQ.DAT";
        } else {
            sdcardFileName = "";
        }
        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dqFile = new File(sdcardFileName);
            if (dqFile.exists() && dqFile.length() > 0) {
                String sdcardImsi = readFileContent(context, sdcardFileName);
                if (sdcardImsi == null || isGarbled(sdcardImsi)) {
                    Logger.log("imsi From sdcard is null or  Garble");
                } else {
                    Logger.log("Get imsi From sdcard new file -> imsi = 》》》》》》》》》 " + sdcardImsi);
                    saveEncryptedPref(context, IMSI_KEY, sdcardImsi);
                    return sdcardImsi;
                }
            }
            String legacyImsi = readLegacyImsiFromFile();
            if (legacyImsi == null || legacyImsi.equals("") || isGarbled(legacyImsi)) {
                Logger.log("imsi From  Acme old file null or  Garble");
            } else {
                saveEncryptedPref(context, IMSI_KEY, legacyImsi);
                // Moves the legacy value into the new encrypted file, so the next call returns at
                // the first source.
                writeEncryptedFile(context, legacyImsi, sdcardFileName);
                Logger.log("Get imsi From Acme old file -> imsi = 》》》》》》》》》 " + legacyImsi);
                return legacyImsi;
            }
        }
        String xmlImsi = getEncryptedPref(context, IMSI_KEY);
        if (xmlImsi == null || "".equals(xmlImsi) || isGarbled(xmlImsi)) {
            String oldXmlImsi = getIFromPrefs(context);
            if (oldXmlImsi == null || "".equals(oldXmlImsi)) {
                // The live IMSI is persisted only when non-empty; an empty value is still returned
                // to the caller.
                if (imsi != null && !"".equals(imsi)) {
                    saveEncryptedPref(context, IMSI_KEY, imsi);
                }
                xmlImsi = imsi;
            } else {
                xmlImsi = oldXmlImsi;
                saveEncryptedPref(context, IMSI_KEY, xmlImsi);
                Logger.log("Get imsi From Acme old xml file -> imsi = 》》》》》》》》》 " + xmlImsi);
            }
        } else {
            Logger.log("Get imsi From new xml file -> imsi = 》》》》》》》》》 " + imsi);
        }
        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && xmlImsi != null && !"".equals(xmlImsi)) {
            writeEncryptedFile(context, xmlImsi, sdcardFileName);
        }
        Logger.log("Get imsi From new xml file -> imsi = 》》》》》》》》》" + xmlImsi);
        return xmlImsi;
    }

    /**
     * Decrypts PQE.DAT under the package directory and parses it with ContactsInfo.parse. Returns
     * an empty ContactsInfo when storage is unavailable or the file is missing or empty, so
     * callers never get null.
     */
    public static ContactsInfo loadContactsInfo(Context context) {
        ContactsInfo contactsInfo = new ContactsInfo();
        Logger.log("getting contacts info");
        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String content = readFileContent(context, Environment.getExternalStorageDirectory() + "/Android/data/code/" + context.getPackageName() + "/PQE.DAT");
            if (!(content == null || "".equals(content))) {
                contactsInfo = ContactsInfo.parse(content);
            }
        }
        Logger.log("get contacts info - " + contactsInfo.toString());
        return contactsInfo;
    }

    /**
     * Writes contactsInfo.toString() to the same file loadContactsInfo reads, so the two only
     * round-trip if ContactsInfo.parse accepts its own toString output.
     */
    public static void saveContactsInfo(Context context, ContactsInfo contactsInfo) {
        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String fileName = Environment.getExternalStorageDirectory() + "/Android/data/code/" + context.getPackageName() + "/PQE.DAT";
            writeEncryptedFile(context, contactsInfo.toString(), fileName);
            Logger.log("save contacts info - " + contactsInfo.toString());
        }
    }

    /**
     * Decrypts with AesCipher only the bytes of a single read of at most 2048 bytes. Returns null
     * when storage is unavailable, the file is missing, the file is empty, or reading or
     * decrypting throws.
     */
    public static String readFileContent(Context context, String fileName) {
        String str = null;
        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = new File(fileName);
            if (!file.exists()) {
                return null;
            }
            byte[] buf = new byte[2048];
            try {
                InputStream inStream = new FileInputStream(file);
                int count = inStream.read(buf, 0, buf.length);
                if (count != -1 && count > 0) {
                    byte[] content = AesCipher.getInstance().decrypt(buf, 0, count);
                    str = new String(content, "utf-8");
                }
                inStream.close();
            } catch (Exception e) {
                Logger.log("getContentFromFile(...) - ", e.getLocalizedMessage());
                return null;
            }
            return str;
        }
        return null;
    }

    /**
     * Returns false for blank content, for unwritable storage, or on any failure. Encryption runs
     * before the storage check, so an encryption error also ends in false.
     */
    public static boolean writeEncryptedFile(Context context, String content, String fileName) {
        if (StringUtil.isBlank(content)) {
            return false;
        }
        File file = new File(fileName);
        try {
            byte[] encrypt = AesCipher.getInstance().encrypt(content.getBytes("utf-8"));
            if (!hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return false;
            }
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Deletes and recreates the file, so the new ciphertext fully replaces the old one
            // instead of overwriting only its first bytes.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(encrypt);
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partly written file so the next readFileContent does not decrypt a
            // fragment.
            if (file.exists()) {
                file.delete();
            }
        }
        return false;
    }

    /**
     * The file is overwritten with every non-empty IMSI, but the pref is set only when empty, so
     * the pref keeps the first IMSI saved.
     */
    public static void saveImsi(Context context, String imsi) {
        if (context == null) return;
        String fileName = "";
        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && imsi != null && !"".equals(imsi)) {
            fileName = Environment.getExternalStorageDirectory() + "/Android/data/code/abc/NDQ.DAT";
            writeEncryptedFile(context, imsi, fileName);
        }
        String xmlImsi = getEncryptedPref(context, IMSI_KEY);
        if ((xmlImsi == null || "".equals(xmlImsi)) && imsi != null && !"".equals(imsi)) {
            saveEncryptedPref(context, IMSI_KEY, imsi);
        }
    }

    /**
     * Stores AES ciphertext as Base64 in the "ndq" prefs; getEncryptedPref reverses both steps.
     * Blank content is ignored, which leaves any existing value in place.
     */
    public static void saveEncryptedPref(Context context, String key, String content) {
        if (!StringUtil.isBlank(content)) {
            SharedPreferences xmlFile = context.getSharedPreferences("ndq", Context.MODE_PRIVATE);
            try {
                byte[] result = AesCipher.getInstance().encrypt(content.getBytes("utf-8"));
                xmlFile.edit().putString(key, Base64.encodeToString(result, Base64.DEFAULT)).commit();
            } catch (Exception e) {
                Logger.log("saveContentToXML(...) - ", e.getLocalizedMessage());
            }
        }
    }

    /**
     * When Base64 decoding or decryption fails, the raw stored string is returned, so unencrypted
     * values written under the same key still read back as-is.
     */
    public static String getEncryptedPref(Context context, String key) {
        String s = context.getSharedPreferences("ndq", Context.MODE_PRIVATE).getString(key, null);
        if (s == null) {
            return s;
        }
        try {
            byte[] data = Base64.decode(s, Base64.DEFAULT);
            byte[] content = AesCipher.getInstance().decrypt(data, 0, data.length);
            return new String(content, "utf-8");
        } catch (Exception e) {
            Logger.log("getContentFromXML(...) - ", e.getLocalizedMessage());
            return s;
        }
    }

    /**
     * Plain, unencrypted storage in its own prefs file "csdkyyshow"; getYayaPref returns "" for a
     * missing key.
     */
    public static void saveYayaPref(Context context, String key, String content) {
        if (context == null) return;
        SharedPreferences.Editor editor = context.getSharedPreferences("csdkyyshow", Context.MODE_PRIVATE).edit();
        editor.putString(key, content);
        editor.commit();
    }

    public static String getYayaPref(Context context, String key) {
        return context.getSharedPreferences("csdkyyshow", Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Reads the older "dq" prefs, in which values are digit-encoded. Returns null for a missing or
     * empty entry, otherwise the decodeNumericString result.
     */
    public static String getDiFromPrefs(Context context) {
        String s = context.getSharedPreferences(DQ_PREFS, Context.MODE_PRIVATE).getString(DI_KEY, null);
        if (s == null || "".equals(s)) {
            return null;
        }
        return decodeNumericString(s);
    }

    public static String getIFromPrefs(Context context) {
        String s = context.getSharedPreferences(DQ_PREFS, Context.MODE_PRIVATE).getString("i", null);
        // A missing entry reaches decodeNumericString as null, which returns null unchanged.
        return (s != null || !"".equals(s)) ? decodeNumericString(s) : null;
    }

    /**
     * Reads the whole ZM.DAT, digit-decodes it and splits it on "||". Returns a pair only for
     * exactly two parts: "a||b" gives (a, b), while "a||b||c" and "a||" give null, because split
     * drops trailing empty strings. Also returns null when storage is unavailable or the file is
     * missing, empty or unreadable.
     */
    public static Pair<String, String> readZm(Context context) {
        if (!(hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))) {
            return null;
        }
        File zmFile = new File(new File(Environment.getExternalStorageDirectory(), "/Android/data/code/abc"), ZM_FILE_PATH.substring(23, 29));
        if (!zmFile.exists()) {
            return null;
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(zmFile);
            int len = (int) zmFile.length();
            if (len == 0) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
            byte[] buffer = new byte[len];
            // One read fills the buffer sized from the file length; the result is not checked for
            // a short read.
            inputStream.read(buffer);
            String[] result = decodeNumericString(new String(buffer)).split("\\|\\|");
            if (result == null || result.length != 2) {
                try {
                    inputStream.close();
                    return null;
                } catch (IOException e2) {
                    e2.printStackTrace();
                    return null;
                }
            } else {
                Pair<String, String> pair = new Pair<>(result[0], result[1]);
                try {
                    inputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
                return pair;
            }
        } catch (Exception e4) {
            e4.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
            return null;
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e6) {
                    e6.printStackTrace();
                }
            }
            // Non-Exception throwables are rethrown after the stream is closed.
            throw th;
        }
    }

    public static boolean isAutoLogin(Context context) {
        // Defaults to true, so auto login stays on until saveAutoLogin(false) is called.
        return context.getSharedPreferences("ndq", Context.MODE_PRIVATE).getBoolean("autologin", true);
    }

    public static void saveAutoLogin(Context context, boolean isAutoLogin) {
        context.getSharedPreferences("ndq", Context.MODE_PRIVATE).edit().putBoolean("autologin", isAutoLogin).commit();
    }

    /**
     * Inverse of encodeWithDomainKey. Each digit run is one number; the key byte at the same
     * position (cycling through the key) is subtracted; the result is cast to a byte and the bytes
     * are read as UTF-8. With key byte 100, "%165" gives 65, which is "A". Null, empty or
     * digit-free input comes back unchanged, as does a run too long for an int.
     */
    public static String decodeNumericString(String string) {
        if (string == null || string.length() == 0) {
            return string;
        }
        Matcher matcher = DIGITS_PATTERN.matcher(string);
        List<Integer> list = new ArrayList<>();
        while (matcher.find()) {
            try {
                list.add(Integer.valueOf(matcher.group()));
            } catch (Exception e) {
                e.printStackTrace();
                return string;
            }
        }
        if (list.size() <= 0) {
            return string;
        }
        try {
            byte[] byteArray = new byte[list.size()];
            byte[] keyBytes = CODEC_KEY_HOST.getBytes();
            for (int i = 0; i < byteArray.length; i++) {
                // Sums from the encoder range up to 510, so the subtraction fits in an int and the
                // byte cast wraps as needed.
                byteArray[i] = (byte) (list.get(i).intValue() - (keyBytes[i % keyBytes.length] & 255));
            }
            return new String(byteArray, "utf-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            return string;
        }
    }

    /**
     * Returns the TelephonyManager device ID when READ_PHONE_STATE is granted, else "". When the
     * platform call throws or yields nothing, it takes the first entry from
     * SimIdUtil.collectDeviceIds. If both come up empty, the result can be null.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                deviceId = tm.getDeviceId();
            } catch (Exception e) {
            }
            if (deviceId == null || deviceId.equals("")) {
                List<String> ids = SimIdUtil.collectDeviceIds(context);
                if (ids != null && ids.size() > 0) {
                    deviceId = ids.get(0);
                }
            }
        }
        return deviceId;
    }

    public static String getSubscriberId(Context context) {
        String imsi = "";
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                imsi = tm.getSubscriberId();
            } catch (Exception e) {
            }
            // Any value SimIdUtil.isValidId rejects is replaced by the first collected subscriber
            // ID, if there is one.
            if (!SimIdUtil.isValidId(imsi)) {
                List<String> subs = SimIdUtil.collectSubscriberIds(context);
                if (subs != null && subs.size() > 0) {
                    imsi = subs.get(0);
                }
            }
        }
        return imsi;
    }

    public static String getAndroidId(Context context) {
        String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back to the Installation ID when ANDROID_ID is null or empty.
        return TextUtils.isEmpty(uuid) ? getInstallationId(context) : uuid;
    }

    public static String getInstallationId(Context context) {
        return Installation.id(context);
    }

    /**
     * Returns "" until cacheWebViewUserAgent has run once.
     */
    public static String getWebViewUserAgent(Context context) {
        return context.getSharedPreferences("ndq", Context.MODE_PRIVATE).getString("webview_ua", "");
    }

    public static void cacheWebViewUserAgent(Context context) {
        // Creates a WebView, which Android requires to happen on the UI thread, so callers must
        // invoke this from the main thread.
        String ua = new WebView(context).getSettings().getUserAgentString();
        context.getSharedPreferences("ndq", Context.MODE_PRIVATE).edit().putString("webview_ua", ua).commit();
    }

    /**
     * Same lookup pattern as resolveImsi, using UUID.DAT under the abc directory. A missing file
     * is filled from Installation.id instead of a legacy file, so once storage is writable the
     * sdcard value wins over the pref.
     */
    public static String resolveUuid(Context context) {
        String sdcardFileName;
        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            sdcardFileName = Environment.getExternalStorageDirectory() + "/Android/data/code/abc/UUID.DAT";
        } else {
            sdcardFileName = "";
        }
        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File uuidFile = new File(sdcardFileName);
            if (uuidFile.exists() && uuidFile.length() > 0) {
                String sdcardUuid = readFileContent(context, sdcardFileName);
                if (sdcardUuid != null) {
                    Logger.log("Get uuid From sdcard new file -> uuid = 》》》》》》》》》 " + sdcardUuid);
                    saveEncryptedPref(context, UUID_KEY, sdcardUuid);
                    return sdcardUuid;
                }
            }
            // Runs when the file is absent, empty or undecryptable, so the installation ID then
            // replaces the stored UUID.
            String installationUuid = getInstallationId(context);
            if (installationUuid != null && !installationUuid.equals("")) {
                saveEncryptedPref(context, UUID_KEY, installationUuid);
                writeEncryptedFile(context, installationUuid, sdcardFileName);
                Logger.log("Get newuuid From Acme old file -> newuuid = 》》》》》》》》》 " + installationUuid);
                return installationUuid;
            }
        }
        String xmlUuid = getEncryptedPref(context, UUID_KEY);
        if (xmlUuid == null || "".equals(xmlUuid)) {
            xmlUuid = getInstallationId(context);
            if (xmlUuid != null && !"".equals(xmlUuid)) {
                saveEncryptedPref(context, UUID_KEY, xmlUuid);
            }
        }
        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && xmlUuid != null && !"".equals(xmlUuid)) {
            writeEncryptedFile(context, xmlUuid, sdcardFileName);
        }
        Logger.log("Get uuid From new xml file -> uuid = 》》》》》》》》》" + xmlUuid);
        return xmlUuid;
    }

    /**
     * AES-decrypts data[offset, offset+len) with a fixed ASCII key and the provider's default
     * "AES" transformation. Returns "" for null or empty input or on any decryption failure.
     */
    public static String getDeviceIdFromBytes(byte[] data, int offset, int len) {
        String deviceId = "";
        if (data == null || data.length <= 0) {
            return deviceId;
        }
        try {
            byte[] keyBytes = "PLACEHOLDER_KEY_".getBytes("ASCII");
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] finalBytes = cipher.doFinal(data, offset, len);
            deviceId = new String(finalBytes, "utf-8");
            if ("".equals(deviceId)) {
                deviceId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Encodes each UTF-8 byte as "%" plus the sum of its unsigned value and the matching key byte,
     * with the key repeating by position. With key byte 100, "A" (65) becomes "%165".
     * decodeNumericString reverses this. The unsigned masks keep every sum in 0..510.
     */
    public static String encodeWithDomainKey(String content) {
        try {
            byte[] data = content.getBytes("utf-8");
            byte[] keyBytes = CODEC_KEY_HOST.getBytes();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                sb.append("%" + ((data[i] & 255) + (keyBytes[i % keyBytes.length] & 255)));
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return content;
        }
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters, or "" for null or empty input or on
     * failure.
     */
    public static String md5(String s) {
        if (s == null || "".equals(s)) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                int value = digest[i] & 255;
                // Pads single-digit bytes, so 0x0a becomes "0a" and not "a", keeping the output
                // length fixed at 32.
                if (value < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(value));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Flags a string holding any character other than ASCII letters, digits and '-'. "460-01"
     * passes, while "46 01" or a decrypt with control bytes is garbled. An empty string counts as
     * not garbled.
     */
    public static boolean isGarbled(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        for (char ch : s.toCharArray()) {
            if ((ch < '0' || ch > '9') && ((ch < 'a' || ch > 'z') && ((ch < 'A' || ch > 'Z') && ch != '-'))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the other file readers, it checks only that storage is mounted, not the write
     * permission. Only the first line is decoded, and the method returns null when the file is
     * missing or unreadable.
     */
    public static String readLegacyImsiFromFile() {
        BufferedReader bReader = null;
        String imsi = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dqFile = new File(Environment.getExternalStorageDirectory(), DQ_FILE_PATH);
            if (dqFile.exists()) {
                try {
                    bReader = new BufferedReader(new InputStreamReader(new FileInputStream(dqFile)));
                    String tempString = bReader.readLine();
                    if (tempString != null) {
                        imsi = decodeNumericString(tempString);
                    }
                } catch (Exception e) {
                    Logger.log(" getIMSIFromFile(...) - ", e.getLocalizedMessage());
                } finally {
                    if (bReader != null) {
                        try {
                            bReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return imsi;
    }

    /**
     * Reads and digit-decodes the first line of DID.DAT under the package directory. Returns null
     * when storage is unavailable or the file is missing or unreadable.
     */
    public static String readLegacyIdFromFile(Context context) {
        BufferedReader bReader = null;
        String deviceInfo = null;
        if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = new File(Environment.getExternalStorageDirectory(), "/Android/data/code/" + context.getPackageName() + "/DID.DAT");
            if (file.exists()) {
                try {
                    bReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                    String tempString = bReader.readLine();
                    if (tempString != null) {
                        deviceInfo = decodeNumericString(tempString);
                    }
                } catch (Exception e) {
                    Logger.log(" getAcmeIdFromFile(...) - ", e.getLocalizedMessage());
                } finally {
                    if (bReader != null) {
                        try {
                            bReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return deviceInfo;
    }

    /**
     * Returns Build.MODEL unless an emulator marker is found; any match returns a fixed label
     * instead. The checks run in order and stop at the first hit: a specific init service entry in
     * getprop output, known installer and config paths, a model substring, and a brand substring.
     * Each check catches its own exceptions, so one failing check does not skip the rest.
     */
    public static String getSafeDeviceModel(Context context) {

        String sysModel = Build.MODEL;
        String device = Build.DEVICE;
        String product = Build.BRAND;
        logDebug("__MY_LOG__", "model:" + sysModel);
        logDebug("__MY_LOG__", "divice:" + device);
        logDebug("__MY_LOG__", "brand:" + product);

        try {
            // Scans every line of the property dump; a failure to start or read the process is
            // logged and the path checks still run.
            Process process = Runtime.getRuntime().exec(new String[] {"getprop"});
            InputStream inputStream = process.getInputStream();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;

            while ((line = bufferedReader.readLine())!= null) {
                    if (line.contains("init.svc.noxd") ) {
                        logDebug("__MY_LOG__", "find init.svc.noxd !!");
                        return "Hackeroid on Windows";
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            File file = new File("/data/data/com.microvirt.installer");
            if (file.exists() ) {
                logDebug("__MY_LOG__", "microvirt file.exists !!");
                return "Hackeroid on Windows";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //DROID
        try{
            if (sysModel.contains("Droid")) {
                return "Hackeroid on Windows";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            File file = new File("/sdcard/windows/InputMapper");
            if (file.exists() ) {
                logDebug("__MY_LOG__", "InputMapper file.exists !!");
                return "Hackeroid on Windows";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //tencent
        try{
            if ( product.contains("tencent")) {
                return "Hackeroid on Windows";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //MUMU
        try{
            File file = new File("/system/etc/mumu-configs");
            if (file.exists() ) {
                logDebug("__MY_LOG__", "mumu-configs file.exists !!");
                return "Hackeroid on Windows";
            }
            file = new File("/data/mumu_store_apps");
            if (file.exists() ) {
                logDebug("__MY_LOG__", "mumu_store_apps file.exists !!");
                return "Hackeroid on Windows";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sysModel;
    }

    /**
     * Does nothing, so the debug calls above produce no output.
     */
    private static void logDebug(String tag, String msg) {
    }
}
