/*
 * Reads a login code from key "a" of the object nested under "QrCodeLoginRsp". If that object is
 * missing, loginCode keeps its previous value; if the key is missing, loginCode becomes empty.
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONObject;

public class QrCodeLoginResp implements JsonEntity {

	private final String shortName = "QrCodeLoginRsp";
	
	private final String keyCode = "a";
	
	public String loginCode = "";

	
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
			loginCode = ins.optString(keyCode, "");
		}
	}
	
	@Override
	public String getShortName() {
		return shortName;
	}

}
