/*
 * Decodes a one-key login result from the object nested under "OneKeyGameResp": a session token, a
 * user id, extra text, a timestamp and a sign. It then logs the timestamp and sign.
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.entity.JsonEntity;
import com.abc.sdk.common.util.Logger;

import org.json.JSONObject;

public class OneKeyGameResp implements JsonEntity {

	private static final String shortName = "OneKeyGameResp";

	private final String keyToken = "a";
	
	private final String keyUserId = "b";
	
	private final String keyExtra = "c";
	
	private final String keyTimestamp = "d";
	
	private final String keySign = "e";

    public String sessionToken = "";
	
    public  String userId = "";
	
    public String extraInfo = "";
	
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
		
		// Without the nested object every field keeps its prior value. With it, each missing key
		// resets its field to "" or 0. A non-object value under that name makes the cast throw.
		JSONObject ins  = (JSONObject) jsonObj.opt(getShortName());
		if(null != ins) {
			userId = ins.optString(keyUserId, "");
			sessionToken = ins.optString(keyToken, "");
			extraInfo = ins.optString(keyExtra, "");
			timestamp = ins.optLong(keyTimestamp, 0);
			sign = ins.optString(keySign, "");
			
			Logger.log("OneKeyGameRespResult - "+",timestamp="+timestamp+",sign="+sign);
		}
	}
	
	@Override
	public String getShortName() {
		return shortName;
	}
}
