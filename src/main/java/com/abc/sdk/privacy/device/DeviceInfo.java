/*
 * Builds a snapshot of the host app and device once, in the constructor: package name, version
 * name and code, app label, OS release, locale, the int from DevBase.PermissionFlags.getAllFlags,
 * the stored MSA IDs wrapped in an OaidInfo, a fixed build number and a channel sort id. buildJson
 * only reads those fields and writes them under short keys, so the JSON describes the state at
 * construction time and not at serialization time. parseJson is empty, so this entity is only ever
 * written, never read back.
 */
package com.abc.sdk.privacy.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.abc.sdk.common.entity.DevBase;
import com.abc.sdk.common.entity.JsonEntity;
import com.abc.sdk.common.entity.OaidInfo;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.util.DeviceIdStore;
import com.tormerel.jtlyanalytics.utils.AssetsUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo
        implements JsonEntity {

    /**
     * getShortName returns this "DevBase" name; the other constants are the JSON keys that
     * buildJson writes each field under.
     */
    private final String shortNameKey = "DevBase";
    private final String gameVerKey = "c";
    private final String gameVerCodeKey = "d";
    private final String packageKey = "g";
    private final String sdkVersionKey = "h";
    private final String osKey = "o";
    private final String devEnvKey = "p";
    private final String gameNameKey = "q";
    private final String devLangKey = "r";
    private final String androidDeviceKey = "w";
    private final String buildNoKey = "ac";
    private final String channelSortIdKey = "ad";

    private String gameVerName;
    private int gameVerCode;
    private String packageName;
    private int sdkVersion;
    private String os;
    private String devLang;
    private int devEnv;
    private String gameName;
    private OaidInfo androidDevice = null;
    private String buildNo;
    private String channelSortId;

    public DeviceInfo(Context context) {
        packageName = context.getPackageName();
        if (packageName == null || packageName.equals("")) {
            packageName = "";
        }
        sdkVersion = SdkBaseInfo.versionCode;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // If the package cannot be found, the version name, version code and label fall back to
        // "", 0 and "" instead of failing construction.
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            gameVerName = packageInfo.versionName;
            gameVerCode = packageInfo.versionCode;
            gameName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            gameVerName = "";
            gameVerCode = 0;
            gameName = "";
        }
        // versionName can be null even when the lookup succeeds, so it is normalized to "" here.
        if (gameVerName == null || "".equals(gameVerName)) {
            gameVerName = "";
        }
        // For a release string of "11" this gives "Android_11".
        os = "Android_" + Build.VERSION.RELEASE;
        // Locale.toString gives a form such as "zh_CN", which becomes "ZH_CN"; if that is empty,
        // the default locale's language and country are joined with "_" and uppercased the same
        // way.
        devLang = context.getResources().getConfiguration().locale
                .toString()
                .toUpperCase(Locale.CHINA);
        if (devLang == null || "".equals(devLang)) {
            devLang = (Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry()).toUpperCase(Locale.CHINA);
        }
        if (devLang == null || "".equals(devLang)) {
            devLang = "";
        }
        devEnv = DevBase.PermissionFlags.getAllFlags();

        String oaid = null;
        String vaid = null;
        String aaid = null;
        // Any exception while loading the stored IDs is swallowed, so construction still succeeds.
        // A null map or a missing key leaves that ID null, and OaidInfo receives it as null.
        try {
            HashMap<String, String> ids = DeviceIdStore.getInstance().loadIds();
            if (ids != null) {
                oaid = ids.get("MSA_OAID");
                vaid = ids.get("MSA_VAID");
                aaid = ids.get("MSA_AAID");
            }
        } catch (Exception e) {
            // IDs that could not be read stay null
        }
        androidDevice = new OaidInfo(context, oaid, vaid, aaid);

        // The build number is a fixed string and is not computed at runtime.
        buildNo = "20211229180252";

        channelSortId = AssetsUtil.getChannelSortId(context);
    }

    @Override
    public String getShortName() {
        return shortNameKey;
    }

    @Override
    public JSONObject buildJson() {
        // If any put throws JSONException, the partial object is discarded and null is returned,
        // so callers must handle a null result.
        try {
            JSONObject root = new JSONObject();

            root.put(gameVerKey, gameVerName);
            root.put(gameVerCodeKey, gameVerCode);
            root.put(packageKey, packageName);
            root.put(sdkVersionKey, sdkVersion);
            root.put(osKey, os);
            root.put(devEnvKey, devEnv);
            root.put(gameNameKey, gameName);
            root.put(devLangKey, devLang);
            // The device IDs are nested as whatever JSON object OaidInfo.buildJson returns, not
            // flattened into this object.
            root.put(androidDeviceKey, androidDevice.buildJson());
            root.put(buildNoKey, buildNo);
            root.put(channelSortIdKey, channelSortId);

            return root;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void parseJson(JSONObject root) {

    }

    @Override
    public String toString() {
        return "DevBase{" +
                "gameVerName='" + gameVerName + '\'' +
                ", gameVerCode=" + gameVerCode +
                ", packageName='" + packageName + '\'' +
                ", gameName='" + gameName + '\'' +
                ", sdkVersion=" + sdkVersion +
                ", os='" + os + '\'' +
                ", devLang='" + devLang + '\'' +
                ", devEnv=" + devEnv +
                ", androidDevice=" + androidDevice +
                ", buildNo='" + buildNo + '\'' +
                ", channelSortId='" + channelSortId + '\'' +
                '}';
    }

}
