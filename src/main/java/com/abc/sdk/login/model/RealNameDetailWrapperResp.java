/*
 * Parses the base result fields, then the real-name detail section, then SessionPrefs, all from
 * the same top-level object. The detail section also depends on LoginApi.instance being set.
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.SessionPrefs;

import org.json.JSONObject;

public class RealNameDetailWrapperResp  extends BaseResult {
	public SessionPrefs config = new SessionPrefs();
	
	public RealNameDetailResp detailResp = new RealNameDetailResp();
	
	@Override
	public void parseJson(JSONObject jsonObj) {
		
		if(null == jsonObj) {
			return;
		}
		
		super.parseJson(jsonObj);
		
		detailResp.parseJson(jsonObj);
		config.parseJson(jsonObj);
	}
}
