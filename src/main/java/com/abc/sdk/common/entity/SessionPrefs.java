/*
 * Keeps the login session in the private "csdksession" preferences file under one-letter keys.
 * Strings use "" and ints use Integer.MIN_VALUE to mean unset. parseJson writes the server's
 * "Session" object into the file, the getters read single values back, exportSession rebuilds a
 * JSON object from the set values, and clearSession resets them all. exportSession, saveToken and
 * parseJson go through LoginApi.appContext, while the other methods use the Context passed in, so
 * those three depend on LoginApi having a context.
 */
package com.abc.sdk.common.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.abc.sdk.common.util.Logger;
import com.abc.sdk.login.flow.LoginApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新Session
 * 
 */
public class SessionPrefs implements JsonEntity {
	
	/**
	 * Every method here opens this same file, and VipInfo also writes into it through saveInt.
	 */
	private static final String PREFS_NAME = "csdksession";
	private static final String KEY_STRING = "a";
	private static final String KEY_USERNAME = "b";
	private static final String KEY_VIP_LEVEL = "c";
	private static final String KEY_NICKNAME = "d";
	private static final String KEY_STATUS = "e";
	private static final String KEY_EMAIL = "f";
	/**
	 * Only clearSession touches this key; the value parseJson holds in a local named yayaKey is
	 * stored under the literal "g" instead.
	 */
	private static final String KEY_YAYAKEY = "yayatoken";
	private static final String KEY_SESSIONKEY = "h";
	/**
	 * These differ from KEY_VIP_LEVEL ("c"): VipInfo writes its values under these same strings,
	 * and clearSession resets them.
	 */
	public static final String VIP_LEVEL_KEY = "vipLevel";
	public static final String VIP_VALID_KEY = "vipValid";
	public static final String SHORT_NAME = "Session";

	public SessionPrefs() {
	}
	
	/**
	 * Returns "" both when context is null and when no token has been stored.
	 */
	public static String getToken(Context context) {
		if (context == null) {
			return "";
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		String token = "";
		if (sp != null)
			token = sp.getString(KEY_STRING, "");
		return token;
	}

	/**
	 * Omits every key whose stored value is still the unset marker, so after clearSession the
	 * result is {}. It also returns an empty object when LoginApi.appContext is null.
	 */
	public static JSONObject exportSession() {
		JSONObject jsonObject = new JSONObject();
		String sessionKey = "";
		String account = "";
		String nickname = "";
		String email = "";
		String token = "";
		int status = Integer.MIN_VALUE;
		int vip = Integer.MIN_VALUE;
		if (LoginApi.appContext == null) {
			return jsonObject;
		}
		SharedPreferences sp = LoginApi.appContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (sp != null) {
			token = sp.getString(KEY_STRING, "");
			account = sp.getString(KEY_USERNAME, "");
			vip = sp.getInt(KEY_VIP_LEVEL, Integer.MIN_VALUE);
			nickname = sp.getString(KEY_NICKNAME, "");
			status = sp.getInt(KEY_STATUS, Integer.MIN_VALUE);
			email = sp.getString(KEY_EMAIL, "");
			sessionKey = sp.getString("g", "");
			String newSessionKey = sp.getString(KEY_SESSIONKEY, "");

			Logger.log("-------取出SDK Session-------");
			try {
				// Omitted keys read back through parseJson's optString/optInt defaults as "" and
				// Integer.MIN_VALUE, so passing the result back under "Session" restores the same
				// stored values.
				if (!token.equals("")) {
					jsonObject.put(KEY_STRING, token);
				}
				if (!account.equals("")) {
					jsonObject.put(KEY_USERNAME, account);
				}
				if (vip != Integer.MIN_VALUE) {
					jsonObject.put(KEY_VIP_LEVEL, vip);
				}
				if (!nickname.equals("")) {
					jsonObject.put(KEY_NICKNAME, nickname);
				}
				if (status != Integer.MIN_VALUE) {
					jsonObject.put(KEY_STATUS, status);
				}
				if (!email.equals("")) {
					jsonObject.put(KEY_EMAIL, email);
				}
				if (!sessionKey.equals("")) {
					jsonObject.put("g", sessionKey);
				}
				if (!newSessionKey.equals("")) {
					jsonObject.put(KEY_SESSIONKEY, newSessionKey);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

	// 保存token
	public static void saveToken(Context context, String token) {
		LoginApi.initContext(context);
		SharedPreferences sp = LoginApi.appContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor local = sp.edit();
		local.putString(KEY_STRING, token);
		local.commit();
	}

	// 保存int
	public static void saveInt(Context context, String key, int value) {
		if (context == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor local = sp.edit();
		local.putInt(key, value);
		local.commit();
	}

	// 读取int
	public static int getInt(Context context, String key) {
		if (context == null) {
			return 0;
		}
		int token = 0;
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (sp != null)
			token = sp.getInt(key, 0);
		return token;
	}

	// 获取账号
	public static String getAccount(Context context) {
		if (context == null) {
			return "";
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		String account = "";
		if (sp != null)
			account = sp.getString(KEY_USERNAME, "");
		return account;
	}

	// 获取sessionkey，为空时以getVipLevel的值代替
	public static String getSessionKey(Context context) {
		String sessionKey = "";
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
			if (sp != null)
				sessionKey = sp.getString(KEY_SESSIONKEY, "");
		}
		if (sessionKey == null || "".equals(sessionKey)) {
			int vipLevel = getVipLevel(context);
			sessionKey = "" + vipLevel;
		}
		return sessionKey;
	}

	// 获取vip等级
	public static int getVipLevel(Context context) {
		if (context == null) {
			return Integer.MIN_VALUE;
		}
		int vipLevel = Integer.MIN_VALUE;
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (sp != null)
			vipLevel = sp.getInt(KEY_VIP_LEVEL, Integer.MIN_VALUE);
		return vipLevel;
	}

	// 获取昵称
	public static String getNickname(Context context) {
		if (context == null) {
			return "";
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		String nickname = "";
		if (sp != null)
			nickname = sp.getString(KEY_NICKNAME, "");
		return nickname;
	}

	// 获取状态码
	public static int getStatusCode(Context context) {
		if (context == null) {
			return Integer.MIN_VALUE;
		}
		int status = Integer.MIN_VALUE;
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (sp != null)
			status = sp.getInt(KEY_STATUS, Integer.MIN_VALUE);
		return status;
	}

	// 获取邮箱
	public static String getEmail(Context context) {
		if (context == null) {
			return "";
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		String email = "";
		if (sp != null)
			email = sp.getString(KEY_EMAIL, "");
		return email;
	}

	// 清除session信息
	public static void clearSession(Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor local = sp.edit();
			local.putString(KEY_STRING, "");
			local.putString(KEY_USERNAME, "");
			local.putInt(KEY_VIP_LEVEL, Integer.MIN_VALUE);
			local.putString(KEY_NICKNAME, "");
			local.putInt(KEY_STATUS, Integer.MIN_VALUE);
			local.putString(KEY_EMAIL, "");
			local.putString("g", "");
			local.putString(KEY_YAYAKEY, "");
			local.putString(KEY_SESSIONKEY, "");
			local.putInt(VIP_LEVEL_KEY, Integer.MIN_VALUE);
			local.putInt(VIP_VALID_KEY, Integer.MIN_VALUE);
			local.commit();
		}
	}

	@Override
	public String getShortName() {
		return SHORT_NAME;
	}

	/**
	 * Expects the data under a "Session" object. A non-object value there makes the cast throw
	 * ClassCastException. Each call overwrites all eight keys, so a field missing from the
	 * response is reset to "" or Integer.MIN_VALUE. The method does nothing when
	 * LoginApi.appContext is null.
	 */
	@Override
	public void parseJson(JSONObject jsonObj) {
		if (jsonObj == null) {
			return;
		}
		
		JSONObject content = (JSONObject) jsonObj.opt(getShortName());
		if (content == null) {
			return;
		}
        if (LoginApi.appContext==null){
            return;
        }
		SharedPreferences sp = LoginApi.appContext.getSharedPreferences(PREFS_NAME,
        Context.MODE_PRIVATE);
		if (sp == null) {
			return;
		}
		Logger.log("-------更新SDK Session-------");
		String token = content.optString(KEY_STRING, "").toString();
		String account = content.optString(KEY_USERNAME, "").toString();
		int vipLevel = content.optInt(KEY_VIP_LEVEL, Integer.MIN_VALUE);
		String nickname = content.optString(KEY_NICKNAME, "").toString();
		int status = content.optInt(KEY_STATUS, Integer.MIN_VALUE);
		String email = content.optString(KEY_EMAIL, "").toString();
		String yayaKey = content.optString("g", "").toString();
		String sessionKey = content.optString(KEY_SESSIONKEY, "").toString();
		SharedPreferences.Editor local = sp.edit();
		local.putString(KEY_STRING, token);
		local.putString(KEY_USERNAME, account);
		local.putInt(KEY_VIP_LEVEL, vipLevel);
		local.putString(KEY_NICKNAME, nickname);
		local.putInt(KEY_STATUS, status);
		local.putString(KEY_EMAIL, email);
		local.putString("g", yayaKey);
		local.putString(KEY_SESSIONKEY, sessionKey);
		local.commit();
	}

	/**
	 * Sends no fields; this entity only carries data in from responses.
	 */
	@Override
	public JSONObject buildJson() {
		return new JSONObject();
	}
}
