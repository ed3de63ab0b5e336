/*
 * Parses the base result fields, then passes the same top-level object to LoginVerifyCodeResp,
 * which looks in its named sub-object, and then to SessionPrefs. A null object leaves all three
 * untouched.
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.SessionPrefs;

import org.json.JSONObject;

public class LoginVerifyWrapperResp  extends BaseResult {
	
	public LoginVerifyCodeResp verifyCodeResp = new LoginVerifyCodeResp();
	
	public SessionPrefs config = new SessionPrefs();

	@Override
	public void parseJson(JSONObject jsonObj) {
		
		if(null == jsonObj) {
			return;
		}
		
		super.parseJson(jsonObj);
		
		verifyCodeResp.parseJson(jsonObj);
		config.parseJson(jsonObj);
	}
}
