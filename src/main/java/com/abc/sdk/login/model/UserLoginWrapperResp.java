/*
 * Parses a login reply in order: base result fields, the UserLoginResp section, SessionPrefs, then
 * UserLoginConfig, each from the same top-level object.
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.entity.UserLoginConfig;

import org.json.JSONObject;

/*
 * 登录响应内容封装
 * */
public class UserLoginWrapperResp extends BaseResult {
	
	public SessionPrefs config = new SessionPrefs();
	
	public UserLoginResp loginResp = new UserLoginResp();
	
	public UserLoginConfig extraResp = new UserLoginConfig();
	
	@Override
	public void parseJson(JSONObject jsonObj) {
		
		if(null == jsonObj) {
			return;
		}
		
		super.parseJson(jsonObj);
		
		// Runs before the others, so VerifyCodeManager.sending is already set when SessionPrefs
		// and UserLoginConfig parse.
		loginResp.parseJson(jsonObj);
		config.parseJson(jsonObj);
		extraResp.parseJson(jsonObj);
	}
}
