/*
 * Pulls a generated account name from the object nested under the key "GenerateAccountResp" in a
 * response.
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONObject;

public class GenerateAccountResp  implements JsonEntity {
    
	private static final String shortName = "GenerateAccountResp";
	
	public static final String keyAccount = "a";
	
	public String account = "";

	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jsonObj) {
		if(null == jsonObj) {
			return;
		}
		
		// If that nested object is absent, account keeps its previous value. A present one without
		// key "a" resets it to the empty string.
		JSONObject ins  = (JSONObject) jsonObj.opt(getShortName());
		if (null != ins) {
			account = ins.optString(keyAccount, "");
		}
	}
	
	@Override
	public String getShortName() {
		return shortName;
	}
}
