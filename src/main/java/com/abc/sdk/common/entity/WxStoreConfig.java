/*
 * Reads a store link and app id and always persists both to SdkBaseInfo. A link that does not
 * start with "http" is stored as "".
 */
package com.abc.sdk.common.entity;

import com.abc.sdk.login.flow.LoginApi;

import org.json.JSONObject;

public class WxStoreConfig implements JsonEntity {

	public static final String KEY_URL = "a";
	public static final String KEY_APPID = "b";

	private String storeUrl = "";
	private String appId = "";

	@Override
	public String getShortName() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jsonObj) {
		// A null object still writes the current fields: "" on a new instance, or the previously
		// parsed values.
		if (jsonObj == null) {
			SdkBaseInfo.putString(LoginApi.appContext, "SDK_EXT_WXSTORE_URL", storeUrl);
			SdkBaseInfo.putString(LoginApi.appContext, "SDK_EXT_WXSTORE_APPID", appId);
			return;
		}
		try {
			storeUrl = jsonObj.optString(KEY_URL, "");
			appId = jsonObj.optString(KEY_APPID, "");

			if (!storeUrl.startsWith("http")) {
				storeUrl = "";
			}
			SdkBaseInfo.putString(LoginApi.appContext, "SDK_EXT_WXSTORE_URL", storeUrl);
			SdkBaseInfo.putString(LoginApi.appContext, "SDK_EXT_WXSTORE_APPID", appId);
		} catch (Exception e) {
		}
	}

	@Override
	public JSONObject buildJson() {
		return null;
	}
}
