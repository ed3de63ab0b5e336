/*
 * Parses the base result fields, then hands the same top-level object to GenerateAccountResp,
 * which looks up its own nested section by name.
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.entity.BaseResult;

import org.json.JSONObject;

public class GenerateAccountWrapperResp  extends BaseResult {

	public GenerateAccountResp generateAccount = new  GenerateAccountResp();
	
	@Override
	public void parseJson(JSONObject jsonObj) {
		if(null == jsonObj) {
			return;
		}
		
		super.parseJson(jsonObj);
		
		generateAccount.parseJson(jsonObj);
	}

}
