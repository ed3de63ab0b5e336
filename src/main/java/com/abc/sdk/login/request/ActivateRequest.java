/*
 * Builds a request body holding one activation code under key "a". The code is fixed at
 * construction, and parseJson does nothing.
 */
package com.abc.sdk.login.request;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateRequest implements JsonEntity {
	private final String shortName = "Activate";

	private final String keyCode = "a";
	
	private String activationCode = null;
	
	public ActivateRequest(String code) {
		activationCode = code;
	}

	@Override
	public JSONObject buildJson() {
		JSONObject jsonObj = new JSONObject();
        
		try {
			// org.json drops a key whose value is null, so a null code gives an empty object.
			jsonObj.put(keyCode, activationCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	@Override
	public void parseJson(JSONObject jsonObj) {
		
	}
	
	@Override
	public String getShortName() {
		return shortName;
	}
}
