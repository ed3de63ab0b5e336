/*
 * Copies keys "a" to "c" of a flat JSON object into static SdkSettings strings, which default to
 * empty. Key "d" goes into SdkSettings.loginType, which becomes 1 when the key is missing.
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONObject;

public class TouTiaoLoginConfig implements JsonEntity {

	private final String shortName = "TouTiaoLoginConfig";
	
	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jsonObj) {
        if(null == jsonObj) {
			return;
		}
		
		SdkSettings.userId = jsonObj.optString("a", "");
		SdkSettings.nickName = jsonObj.optString("b", "");
		SdkSettings.gameId = jsonObj.optString("c", "");
		
		SdkSettings.loginType = jsonObj.optInt("d", 1);
	}
	
	
	@Override
	public String getShortName() {
		return shortName;
	}

}
