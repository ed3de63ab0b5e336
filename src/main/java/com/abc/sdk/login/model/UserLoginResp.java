/*
 * Decodes the login section nested under "UserLoginResp": supported SMS prices, a timestamp, a
 * sign and a price-support string. It then logs the first three.
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.entity.JsonEntity;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.VerifyCodeManager;

import org.json.JSONObject;

public class UserLoginResp implements JsonEntity {
	
	private final String shortName = "UserLoginResp";
	
	private final String keySupportSmsPrices = "a";
	
	private final String keyTimestamp = "b";
	
	private final String keySign = "c";
	
	private final String keyPriceSupport = "e";

	public String supportSmsPrices = "";
	
	public long timestamp = 0;
	
	public String sign = "";
	
	public String priceSupport = "";
	
	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jsonObj) {
		if(null == jsonObj) {
			return;
		}
		
		// A missing nested object leaves every field and VerifyCodeManager.sending as they were. A
		// present one resets absent keys to "" or 0.
		JSONObject ins  = (JSONObject) jsonObj.opt(getShortName());
		if(null != ins) {
			supportSmsPrices = ins.optString(keySupportSmsPrices, "");
			timestamp = ins.optLong(keyTimestamp, 0);
			sign = ins.optString(keySign, "");
			
			priceSupport = ins.optString(keyPriceSupport, "");
			
			// Static flag shared with other code: true only when key "e" holds a non-empty string.
			VerifyCodeManager.sending = (priceSupport != null && !priceSupport.equals(""));
			
			Logger.log("UserLoginRespResult - "+
			",supportSmsPrices="+supportSmsPrices+",timestamp="+timestamp+",sign="+sign);
		}
	}
	
	@Override
	public String getShortName() {
		return shortName;
	}
}
