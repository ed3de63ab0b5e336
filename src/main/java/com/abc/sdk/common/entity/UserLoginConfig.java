/*
 * Reads the "UserLoginCommon" object of a login response into switches, links and nested settings.
 * Nested settings arrive as JSON text and are parsed into sub-entities, some of which also persist
 * their own values. The link and flag values are then written to SdkBaseInfo under fixed names
 * using LoginApi.appContext. Addiction limits are copied from realNameSwitch into loginConfig
 * before AddictionUtil is initialised, so realNameSwitch has to be parsed first.
 */
package com.abc.sdk.common.entity;

import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.util.StringUtil;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.model.RealNameQueryResp;
import com.tormerel.jtlyanalytics.addiction.AddictionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录返回
 */
public class UserLoginConfig implements JsonEntity {
	
	/**
	 * These are only wire keys; which field each one feeds is set in parseJson, not by the
	 * constant's name.
	 */
	private final String KEY_USER_ID = "a";
	private final String KEY_USER_NAME = "b";
	private final String KEY_TOKEN = "c";
	private final String KEY_PHONE = "d";
	private final String KEY_EMAIL = "e";
	private final String KEY_AVATAR = "f";
	private final String KEY_NICKNAME = "g";
	private final String KEY_BIRTHDAY = "h";
	private final String KEY_GENDER = "i";
	private final String KEY_AGE = "m";
	private final String KEY_ADDRESS = "n";
	private final String KEY_CITY = "p";
	private final String KEY_LANGUAGE = "l";
	private final String KEY_ZONE = "z";
	private final String KEY_RANK = "r";
	private final String KEY_EXTRA_A = "aa";
	private final String KEY_EXTRA_B = "ab";
	private final String KEY_EXTRA_C = "ad";
	private final String KEY_EXTRA_D = "ae";

	public static final String KEY_NEW_URL = "q";
	public static final String KEY_TOKEN_TTL = "t";
	public static final String KEY_SCORE = "u";
	public static final String KEY_LEVEL = "v";
	public static final String KEY_EXPIRE = "w";
	public static final String KEY_FLAG_Y = "y";

	public int status = 0;
	public VipInfo vipInfo = new VipInfo();
	public RealNameSwitch realNameSwitch = new RealNameSwitch();
	public MessageInfo antiAddictionConfig = new MessageInfo();
	public int wxQrCodeSwitch = 0; // 是否展示微信二维码

	public WxStoreConfig wxStoreConfig = new WxStoreConfig();
	public String gameUrl = "";// 中心网页
	public BindMobileTips menuConfig = new BindMobileTips();
	public String newUrl = "";// 新闻中心地址
	public boolean menuEnabled = false;
	public String bbsUrl = "";// 大论坛地址
	public int accountUpdateFlag = 0;
	public int rankFlag = 0;
	private String userCenterUrl = "";// 用户中心地址
	private String gameZoneUrl = "";// 游戏专区地址
	private int menuUserCenterFlag = 0;// 单机面板用户中心按钮显示控制
	private String menuEnabledKey = "s";

	private int achieveFlag = 0;// 成就功能
	private int bulletinFlag = 0;// 公告功能
	private int giftFlag = 0;// 礼包功能

	public RealNameQueryResp loginConfig = new RealNameQueryResp();
	/**
	 * These three start as null, so when no content is parsed the persistence calls below receive
	 * null for them.
	 */
	private String realNameUrl = null;
	public int loginStatus = 0;
	private String chargeRealNameUrl = null;
	private String redPaperUrl = null;

	/**
	 * True only when loginStatus is 0, that is when "ab" is missing or 0; any other value, such as
	 * 1, blocks login.
	 */
	public boolean isLoginAllowed() {
		if (loginStatus == 0)
			return true;
		return false;
	}

	public RealNameQueryResp getLoginConfig() {
		return loginConfig;
	}

	@Override
	public String getShortName() {
		return "UserLoginCommon";
	}

	@Override
	public void parseJson(JSONObject jsonObj) {
		if (jsonObj == null) 
			return;		
		try {
			// A non-object value here throws ClassCastException, which this catch does not handle.
			JSONObject content = (JSONObject) jsonObj.opt(getShortName());
			if (content != null) {
				status = content.optInt(KEY_TOKEN, 0);
				// Malformed JSON text in any nested field throws JSONException, which skips every
				// later read in this block.
				String vipJsonString = content.optString(KEY_PHONE, "");
				if (vipJsonString != null && vipJsonString.length() > 0) {
					vipInfo.parseJson(new JSONObject(vipJsonString));
				}

				loginStatus = content.optInt(KEY_EXTRA_B, 0);

				gameUrl = content.optString(KEY_USER_NAME, "").trim();
				userCenterUrl = content.optString(KEY_EMAIL, "").trim();
				gameZoneUrl = content.optString(KEY_AVATAR, "").trim();

				String wxStoreConfigJson = content.optString(KEY_ADDRESS, "");
				if (!StringUtil.isBlank(wxStoreConfigJson))
					wxStoreConfig.parseJson(new JSONObject(wxStoreConfigJson));
				if (!gameUrl.startsWith("http")) {
					gameUrl = "";
				}

				if (!userCenterUrl.startsWith("http")) {
					userCenterUrl = "";
				}

				if (!gameZoneUrl.startsWith("http")) {
					gameZoneUrl = "";
				}

				String realNameSwitchJson = content.optString(KEY_NICKNAME, "");
				if (realNameSwitchJson != null
						&& realNameSwitchJson.length() > 0) {
					realNameSwitch.parseJson(new JSONObject(realNameSwitchJson));
					// The switch is saved only when its JSON is present.
					realNameSwitch.save(LoginApi.appContext);
				}

				wxQrCodeSwitch = content.optInt(KEY_AGE, 0);

				String antiAddictionJson = content.optString(KEY_GENDER, "");
				if (!StringUtil.isBlank(antiAddictionJson))
					antiAddictionConfig.parseJson(new JSONObject(
							antiAddictionJson));

				String menuConfigJson = content.optString(KEY_CITY, "");
				if (menuConfigJson != null && menuConfigJson.length() > 0) {
					menuConfig.parseJson(new JSONObject(menuConfigJson));
				}

				newUrl = content.optString(KEY_NEW_URL, "").trim();
				if (!newUrl.startsWith("http")) {
					newUrl = "";
				}

				menuUserCenterFlag = content.optInt(KEY_RANK, 0);
				// Any nonzero value enables the menu, for example 2.
				if (content.optInt(menuEnabledKey, 0) == 0) {
					menuEnabled = false;
				} else {
					menuEnabled = true;
				}

				bbsUrl = content.optString(KEY_LANGUAGE, "").trim();
				if (!bbsUrl.startsWith("http")) {
					bbsUrl = "";
				}

				realNameUrl = content.optString(KEY_EXTRA_A, "");
				if (!realNameUrl.startsWith("http")) {
					realNameUrl = "";
				}

				chargeRealNameUrl = content.optString(KEY_EXTRA_C, "");
				if (!chargeRealNameUrl.startsWith("http")) {
					chargeRealNameUrl = "";
				}

				redPaperUrl = content.optString(KEY_EXTRA_D, "");
				if (!redPaperUrl.startsWith("http")) {
					redPaperUrl = "";
				}
				// channelName receives the red packet link after the http check, so it may be "".
				SdkSettings.channelName = redPaperUrl;
				accountUpdateFlag = content.optInt(KEY_TOKEN_TTL, 0);
				rankFlag = content.optInt(KEY_SCORE, 0);
				achieveFlag = content.optInt(KEY_LEVEL, 0);
				bulletinFlag = content.optInt(KEY_EXPIRE, 0);
				giftFlag = content.optInt(KEY_FLAG_Y, 0);

				String loginConfigJson = content.optString(KEY_ZONE, "");
				if (loginConfigJson != null && loginConfigJson.length() > 0)
					loginConfig.parseJson(new JSONObject(loginConfigJson));
				// These copies run after loginConfig.parseJson, so realNameSwitch's values replace
				// any that "z" supplied.
				loginConfig.addictionConfig.gameTimeLimitSwitch = realNameSwitch
						.getTimeLimit();
				loginConfig.addictionConfig.resetTouristGameTime = realNameSwitch
						.getGameTimeLimit();
				AddictionUtil.getInstatnce().init(loginConfig.addictionConfig,
						2, SdkBaseInfo.versionCode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This sits outside the try, so it runs even when content is absent or parsing failed;
		// fields not reached keep their earlier or default values and are written anyway.
		SdkBaseInfo.putString(LoginApi.appContext, "z", gameUrl);
		SdkBaseInfo.putString(LoginApi.appContext, "SDK_EXT_USER_CENTRY_URL_ADDRESS",
				userCenterUrl);
		SdkBaseInfo.putString(LoginApi.appContext, "SDK_EXT_GAME_ZONE_URL_ADDRESS",
				gameZoneUrl);
		SdkBaseInfo.putInt(LoginApi.appContext, "SDK_EXT_WX_EWM", wxQrCodeSwitch);
		SdkBaseInfo.putString(LoginApi.appContext, "SDK_EXT_NEW_URL", newUrl);
		SdkBaseInfo.putInt(LoginApi.appContext, "SDK_EXT_MENUE_USERCENT",
				menuUserCenterFlag);

		SdkBaseInfo.putInt(LoginApi.appContext, "SDK_EXT_DANJI_ACCOUNT_UPDATE",
				accountUpdateFlag);
		SdkBaseInfo.putInt(LoginApi.appContext, "SDK_EXT_DANJI_RANK", rankFlag);
		SdkBaseInfo.putInt(LoginApi.appContext, "SDK_EXT_DANJI_ACHIVE", achieveFlag);
		SdkBaseInfo
				.putInt(LoginApi.appContext, "SDK_EXT_DANJI_BULLETIN", bulletinFlag);
		SdkBaseInfo.putInt(LoginApi.appContext, "SDK_EXT_DANJI_GIFT", giftFlag);
		SdkBaseInfo.putString(LoginApi.appContext, "SDK_EXT_DANJI_BBS", bbsUrl);

		SdkBaseInfo.putString(LoginApi.appContext, "SDK_EXT_REALNAME_URL", realNameUrl);
		SdkBaseInfo.putString(LoginApi.appContext, "SDK_EXT_CHARGE_REALNAME_URL",
				chargeRealNameUrl);
		SdkBaseInfo.putString(LoginApi.appContext, "SDK_EXT_REDPAPER_URL", redPaperUrl);
	}

	@Override
	public JSONObject buildJson() {
		return null;
	}
}
