/*
 * Reads init values from a flat JSON object. Keys "a" and "b" go into static SdkSettings fields
 * shared across the SDK, and "c" stays on the instance. Missing keys store empty strings.
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONObject;

public class GamInitParameter implements JsonEntity {
	private final String shortName = "GamInitParameter";
	
	public String extraInfo;

	@Override
	public JSONObject buildJson() {
		
		return null;
	}

	@Override
	public void parseJson(JSONObject jsonObj) {
		if(null == jsonObj) {
			return;
		}
		
		SdkSettings.appId = jsonObj.optString("a", "");
		SdkSettings.appKey = jsonObj.optString("b", "");
		extraInfo = jsonObj.optString("c", "");
	}
	
	@Override
	public String getShortName() {
		return shortName;
	}
}
