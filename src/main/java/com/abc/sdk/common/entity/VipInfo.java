/*
 * Reads a VIP level and validity flag from keys "a" and "b", defaulting to 0, and saves both into
 * the session file through SessionPrefs.saveInt. getShortName returns null, so parseJson reads the
 * object it is given directly rather than unwrapping a named child.
 */
package com.abc.sdk.common.entity;

import com.abc.sdk.login.flow.LoginApi;

import org.json.JSONObject;

public class VipInfo implements JsonEntity {
	public static final int STATUS_ON = 1;
	public static final int STATUS_OFF = 0;
	public static final int MAX_VIP_LEVEL = 5;
	public static final String KEY_VIP_LEVEL = "vipLevel";
	public static final String KEY_VIP_VALID = "vipValid";
	private int vipLevel = 0;
	private int vipValid = STATUS_OFF;

	public VipInfo() {

	}

	@Override
	public String getShortName() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jsonObj) {
		if (jsonObj == null)
			return;
		vipLevel = jsonObj.optInt("a", 0);
		vipValid = jsonObj.optInt("b", 0);
		// Stored under "vipLevel", which SessionPrefs.getInt reads; SessionPrefs.getVipLevel reads
		// "c" instead.
		SessionPrefs.saveInt(LoginApi.appContext, KEY_VIP_LEVEL, vipLevel);
		SessionPrefs.saveInt(LoginApi.appContext, KEY_VIP_VALID, vipValid);
	}

	@Override
	public JSONObject buildJson() {
		return null;
	}
}
