/*
 * Extracts a verification code from the object nested under "LoginVerifyCode" in a response. The
 * code is read from key "a" and defaults to an empty string.
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONObject;

public class LoginVerifyCodeResp  implements JsonEntity {

	private final String shortName = "LoginVerifyCode";
	
	public String verifyCode = "";
	
	@Override
	public JSONObject buildJson() {
		
		return null;
	}

	@Override
	public void parseJson(JSONObject jsonObj) {
		if(null == jsonObj) {
			return;
		}
		
		JSONObject ins  = (JSONObject) jsonObj.opt(getShortName());
		if (null != ins) {
			verifyCode = ins.optString("a", "");
		}
	}

	@Override
	public String getShortName() {
		return shortName;
	}

}
