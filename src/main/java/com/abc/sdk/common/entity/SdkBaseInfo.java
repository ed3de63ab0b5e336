/*
 * Keeps SDK settings in one private SharedPreferences file named by PREFS_NAME, through static
 * getters and setters built mostly on the generic get and put helpers at the bottom. The get
 * helpers tolerate a null context and return a fallback instead: "" for strings, Integer.MIN_VALUE
 * for ints and true for booleans, which is also what an unset key yields. Long keys carry the
 * "SDK_EXT_" prefix; the short keys such as "a" or "ax" are the ones GameLoginResp writes in its
 * batch and are read back here through matching literals. Each put helper commits synchronously.
 */
package com.abc.sdk.common.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.abc.sdk.common.util.Logger;
import com.abc.sdk.login.flow.LoginApi;

public class SdkBaseInfo {
    public static final String PREFS_NAME = "csdkbaseinfo";
    /**
     * Static in-memory values; nothing in this class reads them from or writes them to the
     * preferences file.
     */
    public static int versionCode = 41262;
    public static String buildTime = "20211229180252";
    /**
     * Every long key is this prefix plus a name, e.g. KEY_LAST_LOGIN_TYPE is
     * "SDK_EXT_LAST_LOGIN_TYPE"; the spelling inside each name is part of the stored key, so
     * changing it orphans values already saved.
     */
    private static final String KEY_PREFIX = "SDK_EXT_";
    public final static String KEY_COUPON_NOTICE_ID = KEY_PREFIX + "COUPON_NOTICE_ID";
    public final static String KEY_COUPON_NOTICE_OPEN = KEY_PREFIX + "COUPON_NOTICE_OPEN";
    public final static String KEY_LAST_LOGIN_TYPE = KEY_PREFIX + "LAST_LOGIN_TYPE";
    public final static String KEY_LAST_LOGIN_THIRD_ID = KEY_PREFIX + "LAST_LOGIN_FOR_THIRD_ID";
    public final static String KEY_USER_CENTER_URL = KEY_PREFIX + "USER_CENTRY_URL_ADDRESS";
    public final static String KEY_GAME_ZONE_URL = KEY_PREFIX + "GAME_ZONE_URL_ADDRESS";
    public final static String KEY_MESSAGE_URL = KEY_PREFIX + "MESSAGE_URL";
    public final static String KEY_WXSTORE_URL = KEY_PREFIX + "WXSTORE_URL";
    public final static String KEY_NEW_URL = KEY_PREFIX + "NEW_URL";
    public final static String KEY_WXSTORE_APPID = KEY_PREFIX + "WXSTORE_APPID";
    public final static String KEY_MESSAGE_UNREAD = KEY_PREFIX + "MESSAAGE_IS_NOT_READ";
    public final static String KEY_MESSAGE_OPEN = KEY_PREFIX + "MESSAAGE_OPEN";
    public final static String KEY_WX_EWM = KEY_PREFIX + "WX_EWM";
    public final static String KEY_SHOPPING_MILL_URL = KEY_PREFIX + "SHOPPINGMILL_URL";
    public final static String KEY_BIND_MOBILE_TIPS = KEY_PREFIX + "BIND_MOBILE_TIPS";
    public final static String KEY_LOGIN_PHONE = KEY_PREFIX + "LOGIN_PHONE";
    public final static String KEY_PHONE_VERCODE = KEY_PREFIX + "PHONE_VERCODE";
    public final static String KEY_PHONE_H5_ORDER_ID = KEY_PREFIX + "PHONE_H5_ORDERID";
    public final static String KEY_MENU_USER_CENTER = KEY_PREFIX + "MENUE_USERCENT";
    public final static String KEY_REGISTER_SWITCH = KEY_PREFIX + "REGESITER_SWITCH";
    public final static String KEY_REALNAME_URL = KEY_PREFIX + "REALNAME_URL";
    public final static String KEY_CHARGE_REALNAME_URL = KEY_PREFIX + "CHARGE_REALNAME_URL";
    public final static String KEY_REDPAPER_URL = KEY_PREFIX + "REDPAPER_URL";
    public final static String KEY_GAMECONVENTION_URL = KEY_PREFIX + "GAMECONVENTION_URL";
    public final static String KEY_CHILDRULE_URL = KEY_PREFIX + "CHILDRULE_URL";
    public final static String KEY_CANCELATION_URL = KEY_PREFIX + "CANCELATION_URL";
    public final static String KEY_USERGUIDE_URL = KEY_PREFIX + "USERGUIDE_URL";
    public final static String KEY_DANJI_ACCOUNT_UPDATE = KEY_PREFIX + "DANJI_ACCOUNT_UPDATE";
    public final static String KEY_DANJI_FIRST_LOGIN_TIME = KEY_PREFIX + "DANJI_FOIRST_LOGIN_TIME";

    public final static String KEY_DANJI_RANK = KEY_PREFIX + "DANJI_RANK";
    public final static String KEY_DANJI_ACHIEVE = KEY_PREFIX + "DANJI_ACHIVE";
    public final static String KEY_DANJI_BULLETIN = KEY_PREFIX + "DANJI_BULLETIN";
    public final static String KEY_DANJI_GIFT = KEY_PREFIX + "DANJI_GIFT";
    public final static String KEY_DANJI_BBS = KEY_PREFIX + "DANJI_BBS";
    public final static String KEY_IS_RANK = KEY_PREFIX + "IS_RANK";
    public static int sdkFlag = 0;
    public final static String KEY_PRIVATE_URL = KEY_PREFIX + "PRIVATE_URL";

    public static String getDanjiFirstLoginTime(Context ctx) {
        return getString(ctx, KEY_DANJI_FIRST_LOGIN_TIME);
    }

    public static String getDanjiBbs(Context ctx) {
        // Reads through LoginApi.context, not the ctx argument, so it returns "" whenever that
        // static is null, whatever is passed.
        return getString(LoginApi.context, KEY_DANJI_BBS);
    }

    public static void setDanjiFirstLoginTime(Context ctx, String firstLoginTime) {
        putString(ctx, KEY_DANJI_FIRST_LOGIN_TIME, firstLoginTime);
    }

    /**
     * Boxed result that stays true until setIsRank stores false, because getBoolean defaults to
     * true.
     */
    public static Boolean isRank(Context ctx) {
        return getBoolean(ctx, KEY_IS_RANK);
    }

    public static void setIsRank(Context ctx, boolean isRank) {
        putBoolean(ctx, KEY_IS_RANK, isRank);
    }

    /**
     * Integer.MIN_VALUE when nothing was stored; clearSdkInfo does not reset this key.
     */
    public static int getMessageOpen(Context ctx) {
        return getInt(ctx, KEY_MESSAGE_OPEN);
    }

    public static String getMessageUrl(Context ctx) {
        return getString(ctx, KEY_MESSAGE_URL);
    }

    /**
     * Integer.MIN_VALUE when never written, but 0 after clearSdkInfo, which stores 0 instead of
     * removing the key.
     */
    public static int getMessageUnread(Context ctx) {
        return getInt(ctx, SdkBaseInfo.KEY_MESSAGE_UNREAD);
    }

    public static String getWxStoreUrl(Context ctx) {
        return getString(ctx, KEY_WXSTORE_URL);
    }

    public static String getNewUrl(Context ctx) {
        return getString(ctx, KEY_NEW_URL);
    }

    public static String getWxStoreAppId(Context ctx) {
        return getString(ctx, KEY_WXSTORE_APPID);
    }

    public static int getMenuUserCenter(Context ctx) {
        return getInt(ctx, KEY_MENU_USER_CENTER);
    }

    /**
     * & 获得游戏专区网址
     */

    public static String getGameZoneUrl(Context ctx) {
        return getString(ctx, KEY_GAME_ZONE_URL);
    }

    /**
     * Reads the int GameLoginResp saves under "h"; since that class stores Integer.MIN_VALUE when
     * the reply lacks the field, this returns the same sentinel whether the field was absent or
     * never parsed.
     */
    public static int getErrorCode(Context ctx) {
        return getInt(ctx, "h");
    }

    /**
     * & 获得用户中心网址
     */

    public static String getUserCenterUrl(Context ctx) {
        return getString(ctx, KEY_USER_CENTER_URL);
    }

    /**
     * & 获得上次登陆方式
     */

    public static int getLastLoginType(Context ctx) {
        // Integer.MIN_VALUE until setLastLoginType has stored a value.
        return getInt(ctx, KEY_LAST_LOGIN_TYPE);
    }

    /**
     * & 设置上次登陆方式
     */

    public static void setLastLoginType(Context ctx, int lastLoginType) {
        putInt(ctx, KEY_LAST_LOGIN_TYPE, lastLoginType);
    }

    /**
     * & 获得上次第三方登陆账号
     */
    public static String getLastLoginThirdId(Context ctx) {
        return getString(ctx, KEY_LAST_LOGIN_THIRD_ID);
    }

    /**
     * & 设置上次第三方登陆账号
     */
    public static void setLastLoginThirdId(Context ctx, String thirdId) {
        putString(ctx, KEY_LAST_LOGIN_THIRD_ID, thirdId);
    }

    /**
     * & 设置优惠券提醒ID
     */
    public static void setCouponNoticeId(Context ctx, String couponNoticeId) {
        putString(ctx, KEY_COUPON_NOTICE_ID, couponNoticeId);
    }

    /**
     * & 获取优惠券提醒ID
     */
    public static String getCouponNoticeId(Context ctx) {
        return getString(ctx, KEY_COUPON_NOTICE_ID);
    }

    /**
     * & 设置提醒是否打开
     */
    public static void setCouponNoticeOpen(Context ctx, boolean couponNoticeOpen) {
        putBoolean(ctx, KEY_COUPON_NOTICE_OPEN, couponNoticeOpen);
    }

    /**
     * & 获取提醒是否打开
     */
    public static boolean isCouponNoticeOpen(Context ctx) {
        return getBoolean(ctx, KEY_COUPON_NOTICE_OPEN);
    }

    /**
     * & 获取支付网址
     */


    public static String getPayUrl(Context ctx) {
        // The single-letter literals in these getters must match GameLoginResp's KEY_ constants,
        // e.g. "b" is KEY_PAY_URL; they are filled by that class's batch write.
        return getString(ctx, "b");
    }

    /**
     * & 获取登录网址
     */


    public static String getLoginUrl(Context ctx) {
        return getString(ctx, "a");
    }

    /**
     * & 获取游戏通用公告信息
     */


    public static String getNoticeText(Context ctx) {
        return getString(ctx, "c");
    }

    /**
     * & 获取用户用户账号主要文字信息
     */

    public static String getMainText(Context ctx) {
        return getString(ctx, "m");
    }

    /**
     * & 获取用户用户账号次要文字信息
     */

    public static String getSubText(Context ctx) {
        return getString(ctx, "n");
    }

    /**
     * & 获取用户用户账号补充文字信息
     */

    public static String getExtraText(Context ctx) {
        return getString(ctx, "o");
    }

    public static String getServiceText(Context ctx) {
        return getString(ctx, "e");
    }

    public static String getPrivacyText(Context ctx) {
        return getString(ctx, "f");
    }

    /**
     * & 获取协议网址
     */

    public static String getUserAgreementUrl(Context ctx) {
        // Reads "g", which setUserAgreementUrl writes and which GameLoginResp's batch also fills
        // with its iconUrl field, so whichever write comes later wins.
        String agrement = getString(ctx, "g");
        Logger.debug("SdkBaseInfo.getUserAgreementUrl =" + agrement);
        return agrement;
    }

    public static void setUserAgreementUrl(Context ctx, String agreementUrl) {
        Logger.debug("SdkBaseInfo.setUserAgreementUrl =" + agreementUrl);
        putString(ctx, "g", agreementUrl);
    }

    /**
     * & 获取可用的电信支付方式ID
     */

    public static String getTelecomIds(Context ctx) {
        // Returns the comma-separated id list as one string, "" before any saved login parse.
        return getString(ctx, "s");
    }

    /**
     * & 获取游戏标识
     */

    public static String getAuthTag(Context ctx) {
        // Reads "z"; clearSdkInfo resets it to "".
        return getString(ctx, "z");
    }

    /**
     * & 登陆手机号和验证码
     */
    public static void setLoginPhoneAndCode(Context context, String mobile, String verCode) {
        // Each value is committed on its own; setPhoneVerCode writes the same code key, so the
        // later call wins.
        putString(context, KEY_LOGIN_PHONE, mobile);
        putString(context, KEY_PHONE_VERCODE, verCode);
    }

    /**
     * & 登陆H5返回订单号
     */
    public static void setPhoneH5OrderId(Context context, String orderId) {
        putString(context, KEY_PHONE_H5_ORDER_ID, orderId);
    }

    /**
     * & 设置登陆验证码
     */
    public static void setPhoneVerCode(Context context, String phoneVerCode) {
        putString(context, KEY_PHONE_VERCODE, phoneVerCode);
    }

    /**
     * & 登陆手机号
     */

    public static String getLoginPhone(Context ctx) {
        return getString(ctx, KEY_LOGIN_PHONE);
    }

    /**
     * & 登陆验证码
     */

    public static String getPhoneVerCode(Context ctx) {
        return getString(ctx, KEY_PHONE_VERCODE);
    }

    /**
     * & H5支持返回订单号
     */

    public static String getPhoneH5OrderId(Context ctx) {
        return getString(ctx, KEY_PHONE_H5_ORDER_ID);
    }

    /**
     * & 绑定手机号提示
     */

    public static void setBindMobileTips(Context context, boolean isBindTips) {
        putBoolean(context, KEY_BIND_MOBILE_TIPS, isBindTips);
    }

    /**
     * Same default as getBoolean for an unset key (true), except that a null context gives false
     * here rather than true.
     */
    public static boolean isBindMobileTips(Context ctx) {
        boolean reval = false;
        if (ctx != null) {
            SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (prefs != null) {
                reval = prefs.getBoolean(KEY_BIND_MOBILE_TIPS, true);
            }
        }
        return reval;
    }

    /**
     * & 清除已保存的网址和消息状态
     */
    public static void clearSdkInfo(Context context) {
        // Resets only the listed keys, storing "" or 0 rather than removing them, so
        // getMessageUnread afterwards returns 0 instead of Integer.MIN_VALUE; login type, phone
        // data and the short keys other than "z" are kept.
        if (context != null) {
            SdkBaseInfo.putString(context, KEY_GAME_ZONE_URL, "");
            SdkBaseInfo.putString(context, "z", "");
            SdkBaseInfo.putString(context, KEY_USER_CENTER_URL, "");
            SdkBaseInfo.putString(context, KEY_MESSAGE_URL, "");

            SdkBaseInfo.putString(context, KEY_WXSTORE_URL, "");
            SdkBaseInfo.putString(context, KEY_NEW_URL, "");
            SdkBaseInfo.putInt(context, SdkBaseInfo.KEY_MESSAGE_UNREAD, 0);
            // KEY_WX_EWM is stored as an int, so any reader must use getInt; SharedPreferences
            // throws ClassCastException when a key is read as another type.
            SdkBaseInfo.putInt(context, KEY_WX_EWM, 0);
        }
    }

    public static String getBottomUrl(Context ctx) {
        return getString(ctx, "aw");
    }


    /**
     * & 获取二维码网址
     */

    public static String getWxQrCodeUrl(Context ctx) {


        // A missing value gives "" and is returned unchanged.
        String qrCode = getString(ctx, "wxQRcodeUrl");

        if (qrCode.startsWith("http:")) {
            qrCode = qrCode.replaceFirst("http:", "https:");
        }

        return qrCode;
    }

    /**
     * Unlike putString there is no null check: a null ctx throws NullPointerException, so callers
     * must pass a live context.
     */
    public static void putBoolean(Context ctx, String key, boolean value) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // commit blocks until the write finishes; its boolean result is not checked.
        editor.commit();
    }

    /**
     * Same null-context precondition as putBoolean.
     */
    public static void putInt(Context ctx, String key, int value) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putString(Context ctx, String key, String value) {
        // Without a context nothing is stored (GameLoginResp then keeps its values in memory).
        if (ctx == null) return;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Defaults to true both for an unset key and for a null context, so isCouponNoticeOpen and
     * isRank read true until false is stored.
     */
    public static boolean getBoolean(Context ctx, String key) {
        boolean reval = true;
        if (ctx != null) {
            SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (prefs != null) {
                reval = prefs.getBoolean(key, true);
            }
        }
        return reval;
    }

    /**
     * Integer.MIN_VALUE is the fallback both for a null context and for an unset key, so callers
     * cannot tell the two apart.
     */
    public static int getInt(Context ctx, String key) {
        int reval = Integer.MIN_VALUE;
        if (ctx != null) {
            SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (prefs != null) {
                reval = prefs.getInt(key, Integer.MIN_VALUE);

            }
        }
        return reval;
    }

    /**
     * Returns "" for a null context or an unset key; a key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static String getString(Context ctx, String key) {
        String reval = "";
        if (ctx != null) {
            SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (prefs != null) {
                reval = prefs.getString(key, "");

            }
        }
        return reval;
    }

    /**
     * Holds what GameLoginResp saves from "bc", which is "1" when the reply omitted it; "" before
     * any saved parse.
     */
    public static String getRegisterSwitch(Context context) {
        return getString(context, KEY_REGISTER_SWITCH);
    }

    /**
     * Holds GameLoginResp's sdkUrl after its "http" check, so it is either an http-prefixed string
     * or "".
     */
    public static String getPrivateUrl(Context context) {
        return getString(context, KEY_PRIVATE_URL);
    }


    public static void setPrivateUrl(Context context, String sdkUrl) {
        putString(context, KEY_PRIVATE_URL, sdkUrl);
    }

    public static void setRegisterSwitch(Context context, String registerSwitch) {
        putString(context, KEY_REGISTER_SWITCH, registerSwitch);
    }

    public static String getRealnameUrl(Context context) {
        return getString(context, KEY_REALNAME_URL);
    }

    public static String getChargeRealnameUrl(Context context) {
        return getString(context, KEY_CHARGE_REALNAME_URL);
    }

    /**
     * Reads GameLoginResp's notifyUrl from "bf"; that value gets no "http" check before being
     * saved.
     */
    public static String getNotifyUrl(Context context) {
        return getString(context, "bf");
    }

    public static String getKfUrl(Context context) {
        return getString(context, "bh");
    }


    public static String getRedpaperUrl(Context context) {
        return getString(context, KEY_REDPAPER_URL);
    }

    public static String getGameConventionUrl(Context context) {
        return getString(context, KEY_GAMECONVENTION_URL);
    }

    /**
     * GameLoginResp calls this with its bannerUrl, which is also saved under "bw".
     */
    public static void setGameConventionUrl(Context context, String conventionUrl) {
        putString(context, KEY_GAMECONVENTION_URL, conventionUrl);
    }


    public static String getChildRuleUrl(Context context) {
        return getString(context, KEY_CHILDRULE_URL);
    }

    /**
     * GameLoginResp calls this with its inviteUrl, which is also saved under "bx".
     */
    public static void setChildRuleUrl(Context context, String childRuleUrl) {
        putString(context, KEY_CHILDRULE_URL, childRuleUrl);
    }

    public static String getCancelationUrl(Context context) {
        return getString(context, KEY_CANCELATION_URL);
    }

    /**
     * Fed with GameLoginResp.serviceUrl, which is also saved under "by".
     */
    public static void setCancelationUrl(Context context, String cancelationUrl) {
        putString(context, KEY_CANCELATION_URL, cancelationUrl);
    }

    public static String getUserGuideUrl(Context context) {
        return getString(context, KEY_USERGUIDE_URL);
    }

    /**
     * Fed with GameLoginResp.privacyUrl, which is also saved under "bz".
     */
    public static void setUserGuideUrl(Context context, String userGuideUrl) {
        putString(context, KEY_USERGUIDE_URL, userGuideUrl);
    }

    /**
     * GameLoginResp stores "2" when the reply omitted "ax", so "" here means no login parse has
     * been saved yet.
     */
    public static String getDefaultCode(Context ctx) {
        return getString(ctx, "ax");
    }

    public static String getExtraInfo(Context ctx) {
        return getString(ctx, "ay");
    }

    public static String getTopUrl(Context ctx) {
        return getString(ctx, "av");
    }
}
