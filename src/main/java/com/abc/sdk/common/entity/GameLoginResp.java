/*
 * Turns the "GameLoginResp" object of a server login reply into public fields and spreads many of
 * them into shared state. parseJson trims strings and blanks any URL field that does not start
 * with "http". It then updates, in order, SdkBaseInfo entries through its setters, static
 * SdkSettings flags, LoginModes.Mode.currentMode, the PrefStore group "THIRDSWITCH",
 * DeviceIdentity preferences and the nested config objects. It ends by writing the parsed fields
 * in one batch into the SdkBaseInfo preferences file under the same short keys, which SdkBaseInfo
 * getters read back. Static fields such as gameTag, serviceUrl and privacyUrl are shared by all
 * instances, and the SdkBaseInfo writes are skipped while LoginApi.context is null.
 */
package com.abc.sdk.common.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.util.DeviceIdentity;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.PrefStore;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.model.GamInitParameter;
import com.abc.sdk.login.model.QqLoginConfig;
import com.abc.sdk.login.model.SinaLoginConfig;
import com.abc.sdk.login.model.TouTiaoLoginConfig;
import com.abc.sdk.login.model.WeixinLoginConfig;

import org.json.JSONObject;

public class GameLoginResp implements JsonEntity {

    /**
     * These keys name fields in the reply and are reused as preference keys in the final batch
     * write; SdkBaseInfo reads several of them through its own string literals (getLoginUrl reads
     * "a", getPayUrl reads "b"), so changing a value here breaks that lookup.
     */
    public static final String KEY_LOGIN_URL = "a";
    public static final String KEY_PAY_URL = "b";
    public static final String KEY_NOTICE = "c";
    public static final String KEY_AGREEMENT_URL = "d";
    public static final String KEY_SERVICE_TEXT = "e";
    public static final String KEY_PRIVACY_TEXT = "f";
    public static final String KEY_ICON_URL = "g";
    public static final String KEY_ERROR_CODE = "h";
    public static final String KEY_MAIN_TEXT = "m";
    public static final String KEY_SUB_TEXT = "n";
    public static final String KEY_EXTRA_TEXT = "o";
    public static final String KEY_TELECOM_IDS = "s";
    public static final String KEY_BANNER_URL = "bw";
    public static final String KEY_SHARE_URL = "bx";
    public static final String KEY_SUPPORT_URL = "by";
    public static final String KEY_HELP_URL = "bz";
    public static final String KEY_AUTH_TAG = "z";
    public static final String KEY_BIND_URL = "ai";
    public static final String KEY_W_TEXT = "al";
    public static final String KEY_X_TEXT = "am";
    public static final String KEY_YAYA_CONSUMPTION = "ak";
    public static final String KEY_WX_QR = "aq";
    public static final String KEY_ACTIVITY = "at";
    public static final String KEY_TOP_URL = "av";
    public static final String KEY_BOTTOM_URL = "aw";
    public static final String KEY_DEFAULT_CODE = "ax";
    public static final String KEY_EXTRA_INFO = "ay";
    public static final String KEY_FLAG = "as";
    public static final String KEY_NOTIFY_URL = "bf";
    public static final String KEY_KF_URL = "bh";
    public static final String KEY_STATUS_FLAG = "bc";
    public static final String KEY_LOGIN_MODE = "br";

    /**
     * Key of the sub-object inside the reply root that parseJson reads; in GameLoginResult the
     * same root also carries the "Result" envelope read by BaseResult.
     */
    private final String shortName = "GameLoginResp";
    private static final String KEY_SDK_URL = "ba";
    private static final String KEY_YAYA_URL = "aj";
    private static final String KEY_GAME_TAG = "aa";

    /**
     * Static, so every parse overwrites it for all instances; it becomes "" when the reply lacks
     * "aa".
     */
    public static String gameTag = "";

    private static final String KEY_YAYA_TYPE = "ab";
    private static final String KEY_YAYA_NAME = "ac";
    private static final String KEY_YAYA_CONSUMPTION_TYPE = "ad";

    public String loginUrl = "";
    public String payUrl = "";
    public String noticeText = "";
    public String agreementUrl = "";
    public String serviceText = "";
    public String privacyText = "";
    public String iconUrl = "";
    public String sdkUrl = "";
    /**
     * Integer.MIN_VALUE marks an absent "h"; that sentinel is also what the batch stores, so
     * SdkBaseInfo.getErrorCode returns it too.
     */
    public int errorCode = Integer.MIN_VALUE;
    /**
     * Unlike the other strings it starts as null and only becomes non-null once a parse reaches
     * the "ay" step.
     */
    public String extraInfo;
    public String mainText = "";
    public String subText = "";
    public String extraText = "";
    public String telecomChargePaymentIds = "";
    private static final String KEY_YAYA_FLAG = "w";
    private static final String KEY_YAYA_VALUE = "u";
    private static final String KEY_YAYA_MODE = "v";
    private static final String KEY_BIND_YAYA_VALUE = "r";
    private static final String KEY_LV_YAYA_VALUE = "t";
    /**
     * Filled from KEY_YAYA_MODE ("v"), not from the bit field under "w"; any nonzero value
     * switches LoginModes.Mode.currentMode to 2.
     */
    public int yayaFlag = 0;
    public String yayaPayload = "";

    /**
     * Filled by its own parseJson from the "i" block; when that block is missing it keeps its
     * defaults and SdkSettings.qqLoginEnabled is cleared.
     */
    public QqLoginConfig payChannel = new QqLoginConfig();
    private static final String KEY_PAY_CHANNEL = "i";

    /**
     * Filled from the "at" block; a missing block leaves the defaults and changes no flag.
     */
    public TouTiaoLoginConfig activityConfig = new TouTiaoLoginConfig();

    /**
     * Filled from the "j" block; a missing block clears SdkSettings.thirdLoginEnabled.
     */
    public SinaLoginConfig discountConfig = new SinaLoginConfig();
    private static final String KEY_DISCOUNT = "j";

    /**
     * Filled from the block under KEY_YAYA_CONSUMPTION ("ak"); a missing block also clears
     * SdkSettings.thirdLoginEnabled.
     */
    public WeixinLoginConfig thirdPartyConfig = new WeixinLoginConfig();


    /**
     * Filled from the "aq" block; its extraInfo is saved as "wxQRcodeUrl", the key
     * SdkBaseInfo.getWxQrCodeUrl reads.
     */
    public GamInitParameter wxQrCodeInfo = new GamInitParameter();

    /**
     * parseJson only ever sets these to true, so on a reused instance a switch stays on after a
     * later reply clears its bit.
     */
    public boolean yayaSwitch = false;
    public boolean aipaiSwitch = false;
    public boolean dealPaySwitch = false;

    public static GameLoginResp create() {
        return new GameLoginResp();
    }

    public String bindUrl = "";
    public String thirdPartyUrl = "";
    public String wText = "";
    public String xText = "";

    public String yayaType = "";
    public String yayaName = "";
    public String yayaConsumptionType = "";
    public String topUrl = "";
    public String bottomUrl = "";
    /**
     * Fallback kept when the reply has no "ax"; it is also the value saved in that case.
     */
    public String defaultCode = "2";
    private int flags = 0;
    private String flagValue = "";
    private String notifyUrl = "";
    private String kfUrl = "";
    /**
     * 1 keeps SdkSettings.inputLoginMode false; any other parsed value turns it on.
     */
    public int loginMode = 1;

    public String bannerUrl = "";
    public String inviteUrl = "";
    /**
     * Static and overwritten by every parse from "by" and "bz"; each is also saved through
     * SdkBaseInfo.
     */
    public static String serviceUrl = "";
    public static String privacyUrl = "";

    /**
     * Produces nothing for this type; callers can only fill it from JSON.
     */
    public JSONObject buildJson() {

        return null;
    }

    public String getShortName() {
        return shortName;
    }

    public void parseJson(JSONObject src) {
        // A null reply changes nothing, neither fields nor shared state.
        if (src == null) return;
        // A missing key leaves every field at its default and skips all side effects; a value
        // under the key that is not a JSON object makes this cast throw ClassCastException.
        JSONObject jsonPart = (JSONObject) src.opt(getShortName());
        if (jsonPart != null) {
            loginUrl = jsonPart.optString(KEY_LOGIN_URL, "").trim();
            payUrl = jsonPart.optString(KEY_PAY_URL, "").trim();
            noticeText = jsonPart.optString(KEY_NOTICE, "").trim();
            agreementUrl = jsonPart.optString(KEY_AGREEMENT_URL, "").trim();
            if (!agreementUrl.startsWith("http")) agreementUrl = "";
            mainText = jsonPart.optString(KEY_MAIN_TEXT, "").trim();
            subText = jsonPart.optString(KEY_SUB_TEXT, "").trim();
            extraText = jsonPart.optString(KEY_EXTRA_TEXT, "").trim();

            serviceText = jsonPart.optString(KEY_SERVICE_TEXT, "").trim();
            privacyText = jsonPart.optString(KEY_PRIVACY_TEXT, "").trim();
            iconUrl = jsonPart.optString(KEY_ICON_URL, "").trim();
            if (!iconUrl.startsWith("http")) iconUrl = "";
            sdkUrl = jsonPart.optString(KEY_SDK_URL, "").trim();
            if (!sdkUrl.startsWith("http")) sdkUrl = "";
            // Stored after the check, so a non-http value overwrites the saved private URL with
            // "".
            SdkBaseInfo.setPrivateUrl(LoginApi.context, sdkUrl);

            // When "bc" is absent the register switch is saved as "1".
            String registStatus = jsonPart.optString(KEY_STATUS_FLAG, "1").trim();
            SdkBaseInfo.setRegisterSwitch(LoginApi.context, registStatus);
            errorCode = jsonPart.optInt(KEY_ERROR_CODE, Integer.MIN_VALUE);

            // 按位读取第三方开关
            flags = jsonPart.optInt(KEY_YAYA_FLAG);
            // Bits of "w": 4 sets yayaSwitch, 8 dealPaySwitch, 16 aipaiSwitch; e.g. 20 (16+4)
            // turns on yayaSwitch and aipaiSwitch only, and an absent key reads as 0 and turns
            // none on.
            if (4 == (flags & 4)) {
                yayaSwitch = true;
                int mode = LoginModes.Mode.switchMode;
            }
            if (16 == (flags & 16)) {
                aipaiSwitch = true;
            }
            if (8 == (flags & 8)) {
                dealPaySwitch = true;
            }
            bindUrl = jsonPart.optString(KEY_BIND_URL, "").trim();
            if (!bindUrl.startsWith("http")) bindUrl = "";
            thirdPartyUrl = jsonPart.optString(KEY_YAYA_URL, "").trim();
            if (!thirdPartyUrl.startsWith("http")) thirdPartyUrl = "";
            wText = jsonPart.optString(KEY_W_TEXT, "").trim();
            xText = jsonPart.optString(KEY_X_TEXT, "").trim();

            // Persists the in-memory switches, so a switch left true from an earlier parse is
            // written as true here.
            PrefStore.putBoolean(LoginApi.context, "THIRDSWITCH", "yayaSwitch", yayaSwitch);
            PrefStore.putBoolean(LoginApi.context, "THIRDSWITCH", "aipaiSwitch", aipaiSwitch);
            PrefStore.putBoolean(LoginApi.context, "THIRDSWITCH", "dealPaySwitch", dealPaySwitch);

            // Sets the global login mode on every parse: 2 for a nonzero "v", 0 otherwise.
            yayaFlag = jsonPart.optInt(KEY_YAYA_MODE, 0);
            if (yayaFlag != 0) {
                LoginModes.Mode.currentMode = 2;
            } else {
                LoginModes.Mode.currentMode = 0;
            }

            yayaPayload = jsonPart.optString(KEY_YAYA_VALUE, "");
            // The raw "u" string is passed to DeviceIdentity.saveImsi untrimmed.
            DeviceIdentity.saveImsi(LoginApi.context, yayaPayload);

            // Fall back to 30 and 180 when the reply omits "r" or "t".
            SdkSettings.bindYayaValue = jsonPart.optInt(KEY_BIND_YAYA_VALUE, 30);
            SdkSettings.lvYayaValue = jsonPart.optInt(KEY_LV_YAYA_VALUE, 180);
            gameTag = jsonPart.optString(KEY_GAME_TAG, "");
            yayaType = jsonPart.optString(KEY_YAYA_TYPE, "");
            // The preference names given here ("yayatype", "yayaname", "yayaonsumptiontype") are
            // the exact strings any reader must use.
            DeviceIdentity.saveYayaPref(LoginApi.context, "yayatype", yayaType);
            yayaName = jsonPart.optString(KEY_YAYA_NAME, "");
            DeviceIdentity.saveYayaPref(LoginApi.context, "yayaname", yayaName);
            yayaConsumptionType = jsonPart.optString(KEY_YAYA_CONSUMPTION_TYPE, "");
            DeviceIdentity.saveYayaPref(LoginApi.context, "yayaonsumptiontype", yayaConsumptionType);

            // A comma-separated list kept as one string; it is logged here and saved under "s" for
            // SdkBaseInfo.getTelecomIds.
            telecomChargePaymentIds = jsonPart.optString(KEY_TELECOM_IDS, "");
            Logger.debug("canUseTelecomChargePaymentIds=" + telecomChargePaymentIds);
            if (!"".equals(telecomChargePaymentIds)) {
                String[] arrayData = telecomChargePaymentIds.split(",");
            }

            // A missing block clears the matching SdkSettings flag, but a present block does not
            // set it back to true here; since "j" and "ak" both feed thirdLoginEnabled, either one
            // missing clears it.
            JSONObject jsonQQ = (JSONObject) jsonPart.opt(KEY_PAY_CHANNEL);
            if (jsonQQ != null) {
                payChannel.parseJson(jsonQQ);
            } else {
                SdkSettings.qqLoginEnabled = false;
            }
            JSONObject jsonSina = (JSONObject) jsonPart.opt(KEY_DISCOUNT);
            if (jsonSina != null) {
                discountConfig.parseJson(jsonSina);
            } else {
                SdkSettings.thirdLoginEnabled = false;
            }
            JSONObject jsonWx = (JSONObject) jsonPart.opt(KEY_YAYA_CONSUMPTION);
            if (jsonWx != null) {
                thirdPartyConfig.parseJson(jsonWx);
            } else {
                SdkSettings.thirdLoginEnabled = false;
            }
            JSONObject jsonWxQR = (JSONObject) jsonPart.opt(KEY_WX_QR);
            if (jsonWxQR != null) {
                wxQrCodeInfo.parseJson(jsonWxQR);
            }
            JSONObject jsonActivity = (JSONObject) jsonPart.opt(KEY_ACTIVITY);
            if (jsonActivity != null) {
                activityConfig.parseJson(jsonActivity);
            }
            topUrl = jsonPart.optString(KEY_TOP_URL, "").trim();
            if (!topUrl.startsWith("http")) topUrl = "";
            bottomUrl = jsonPart.optString(KEY_BOTTOM_URL, "").trim();
            if (!bottomUrl.startsWith("http")) bottomUrl = "";
            this.defaultCode = jsonPart.optString(KEY_DEFAULT_CODE, "2").trim();
            extraInfo = jsonPart.optString(KEY_EXTRA_INFO, "").trim();
            // Only the exact string "1" sets isThirdVersion; anything else, including " 1" because
            // this value is not trimmed, clears it.
            flagValue = jsonPart.optString(KEY_FLAG, "");
            if (flagValue != null && flagValue.equals("1")) {
                SdkSettings.isThirdVersion = true;
            } else {
                SdkSettings.isThirdVersion = false;
            }
            notifyUrl = jsonPart.optString(KEY_NOTIFY_URL, "").trim();
            kfUrl = jsonPart.optString(KEY_KF_URL, "").trim();
            // An absent "br" reads as 1; e.g. 0 or 2 both set inputLoginMode to true.
            loginMode = jsonPart.optInt(KEY_LOGIN_MODE, 1);
            if (loginMode == 1) {
                SdkSettings.inputLoginMode = false;
            } else {
                SdkSettings.inputLoginMode = true;
            }
            // These four URLs are saved twice, through SdkBaseInfo setters under SDK_EXT_ keys
            // here and under their short keys in the batch below; unlike the other URLs they get
            // no "http" check.
            bannerUrl = jsonPart.optString(KEY_BANNER_URL, "").trim();
            SdkBaseInfo.setGameConventionUrl(LoginApi.context, bannerUrl);
            inviteUrl = jsonPart.optString(KEY_SHARE_URL, "").trim();
            SdkBaseInfo.setChildRuleUrl(LoginApi.context, inviteUrl);
            serviceUrl = jsonPart.optString(KEY_SUPPORT_URL, "").trim();
            SdkBaseInfo.setCancelationUrl(LoginApi.context, serviceUrl);
            privacyUrl = jsonPart.optString(KEY_HELP_URL, "").trim();
            SdkBaseInfo.setUserGuideUrl(LoginApi.context, privacyUrl);

            // Without a context the batch write is skipped, and the SdkBaseInfo setters above
            // stored nothing either.
            if (LoginApi.context == null) return;
            // Same file SdkBaseInfo uses, so its getters such as getLoginUrl and getNoticeText
            // read what is written here.
            SharedPreferences prefs = LoginApi.context.getSharedPreferences(SdkBaseInfo.PREFS_NAME, Context.MODE_PRIVATE);
            if (prefs != null) {
                Logger.debug("-------更新SDKBaseInfo-------");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(KEY_LOGIN_URL, loginUrl);
                editor.putString(KEY_PAY_URL, payUrl);
                editor.putString(KEY_NOTICE, noticeText);
                editor.putString(KEY_AGREEMENT_URL, agreementUrl);
                editor.putString(KEY_SERVICE_TEXT, serviceText);
                editor.putString(KEY_PRIVACY_TEXT, privacyText);
                editor.putString(KEY_ICON_URL, iconUrl);
                editor.putInt(KEY_ERROR_CODE, errorCode);
                editor.putString(KEY_MAIN_TEXT, mainText);
                editor.putString(KEY_SUB_TEXT, subText);
                editor.putString(KEY_EXTRA_TEXT, extraText);
                editor.putString(KEY_TELECOM_IDS, telecomChargePaymentIds);
                editor.putString(KEY_BIND_URL, bindUrl);
                editor.putString("wxQRcodeUrl", wxQrCodeInfo.extraInfo);
                editor.putString(KEY_TOP_URL, topUrl);
                editor.putString(KEY_BOTTOM_URL, bottomUrl);
                editor.putString(KEY_DEFAULT_CODE, defaultCode);
                editor.putString(KEY_EXTRA_INFO, extraInfo);
                editor.putString(KEY_NOTIFY_URL, notifyUrl);
                editor.putString(KEY_KF_URL, kfUrl);
                editor.putString(KEY_BANNER_URL, bannerUrl);
                editor.putString(KEY_SHARE_URL, inviteUrl);
                editor.putString(KEY_SUPPORT_URL, serviceUrl);
                editor.putString(KEY_HELP_URL, privacyUrl);
                // commit blocks the calling thread until the write finishes; its boolean result is
                // not checked.
                editor.commit();
            }
        }

    }
}
