/*
 * Decodes a registration result nested under "UserRegResp": a token, a timestamp and a sign from
 * keys "a" to "c".
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONObject;

public class UserRegResp  implements JsonEntity {
	
	private final String shortName = "UserRegResp";
	
	private final String keyToken = "a";
	
	private final String keyTimestamp = "b";
	
	private final String keySign = "c";

	public String token = "";
	
	public long timestamp = 0;
	
	public String sign = "";
	
	
	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jsonObj) {
		if(null == jsonObj) {
			return;
		}
		
		// Without the nested object the fields keep their prior values. With it, absent keys reset
		// them to "" or 0.
		JSONObject ins  = (JSONObject) jsonObj.opt(getShortName());
		if(null != ins) {
			token = ins.optString(keyToken, "");
			timestamp = ins.optLong(keyTimestamp, 0);
			sign = ins.optString(keySign, "");
		}
	}
	
	@Override
	public String getShortName() {
		return shortName;
	}
}
