/*
 * Parses a one-key login reply in a fixed order: base result fields, the one-key section,
 * SessionPrefs, then UserLoginConfig, each given the same top-level object. A null object skips
 * all of them.
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.entity.UserLoginConfig;

import org.json.JSONObject;

public class OneKeyGameWrapperResp  extends BaseResult {
	
	public SessionPrefs config = new SessionPrefs();
	
	public OneKeyGameResp oneKeyGame = new OneKeyGameResp();
	
	public UserLoginConfig userInfo = new UserLoginConfig();
	
	@Override
	public void parseJson(JSONObject jsonObj) {
		if(null == jsonObj) {
			return;
		}
		
		super.parseJson(jsonObj);
		
		oneKeyGame.parseJson(jsonObj);
		config.parseJson(jsonObj);
		userInfo.parseJson(jsonObj);
	}

}
