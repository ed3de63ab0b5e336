/*
 * Reads the base result fields and then a SessionPrefs from one top-level response object, in that
 * order. A null object changes nothing.
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.SessionPrefs;

import org.json.JSONObject;

public class InitExtraResp extends BaseResult {

	public SessionPrefs config = new SessionPrefs();
	
	@Override
	public void parseJson(JSONObject jsonObj) {
		if( jsonObj == null ) {
			return;
		}
		super.parseJson(jsonObj);
		config.parseJson(jsonObj);
	}
}
