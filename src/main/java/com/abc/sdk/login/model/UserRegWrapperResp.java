/*
 * Parses a registration reply in order: base result fields, the UserRegResp section, SessionPrefs,
 * then UserLoginConfig, each handed the same top-level object. A null object skips all four.
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.entity.UserLoginConfig;

import org.json.JSONObject;

public class UserRegWrapperResp extends BaseResult {
	public SessionPrefs config = new SessionPrefs();
	
	public UserRegResp regResp = new UserRegResp();
	
	public UserLoginConfig extraResp = new UserLoginConfig();
	
	@Override
	public void parseJson(JSONObject jsonObj) {
		
		if(null == jsonObj) {
			return;
		}
		
		super.parseJson(jsonObj);
		
		regResp.parseJson(jsonObj);
		config.parseJson(jsonObj);
		extraResp.parseJson(jsonObj);
	}
}
