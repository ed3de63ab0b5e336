/*
 * Stores key "a" of a flat JSON object in the static SdkSettings.password and sets
 * SdkSettings.sdkInitialized true only when that value is non-empty. A missing key yields "" and
 * therefore false.
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONObject;

public class SinaLoginConfig implements JsonEntity {

	private final String shortName = "SinaLoginConfig";
	
	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jsonObj) {
		if(null == jsonObj) {
			return;
		}
		
		SdkSettings.password = jsonObj.optString("a", "");
		
		SdkSettings.sdkInitialized = (SdkSettings.password != null && 
				!SdkSettings.password.equals(""));
	}
	
	@Override
	public String getShortName() {
		return shortName;
	}

}
