/*
 * Parses the base result fields, then lets a SessionPrefs read its own values from the same
 * top-level object. A null input leaves both untouched.
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.SessionPrefs;

import org.json.JSONObject;

public class ConfigResp extends BaseResult {

	public SessionPrefs config = new SessionPrefs();
	
	@Override
	public void parseJson(JSONObject jsonObj) {
		if(null == jsonObj) {
			return;
		}
		
		super.parseJson(jsonObj);
		
		config.parseJson(jsonObj);
	}
}
