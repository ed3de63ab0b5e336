/*
 * Copies key "a" of a flat JSON object into SdkSettings.sdkVersion and sets SdkSettings.testMode
 * true only when that value is non-empty. Both fields are static, so the last parse wins.
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONObject;

public class QqLoginConfig implements JsonEntity {

	private final String shortName = "QqLoginConfig";
	
	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jsonObj) {
        if(null == jsonObj) {
			return;
		}
		
		SdkSettings.sdkVersion = jsonObj.optString("a", "");
		
		SdkSettings.testMode = (SdkSettings.sdkVersion != null && 
				!SdkSettings.sdkVersion.equals(""));
	}
	
	
	@Override
	public String getShortName() {
		return shortName;
	}

}
