/*
 * Writes keys "a" and "b" of a flat JSON object into the static SdkSettings.token and
 * SdkSettings.openId. It then sets SdkSettings.logEnabled true only when both are non-empty.
 * Missing keys store "" and give false.
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONObject;

public class WeixinLoginConfig implements JsonEntity {

	private final String shortName = "WeixinLoginConfig";
	
	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jsonObj) {
        if(null == jsonObj) {
			return;
		}
		
		SdkSettings.token = jsonObj.optString("a", "");
		SdkSettings.openId = jsonObj.optString("b", "");
		
		SdkSettings.logEnabled = (SdkSettings.token != null && 
				!SdkSettings.token.equals("")) && !SdkSettings.openId.equals("") && SdkSettings.openId != null;
	}
	
	
	@Override
	public String getShortName() {
		return shortName;
	}

}
