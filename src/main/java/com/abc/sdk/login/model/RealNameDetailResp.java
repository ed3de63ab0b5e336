/*
 * Decodes a real-name result nested under "UserRealNameDetailResp": an integer code, a success
 * flag, and a RealNameQueryResp read from the inner key "c".
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.entity.JsonEntity;
import com.abc.sdk.login.flow.LoginApi;

import org.json.JSONObject;

public class RealNameDetailResp  implements JsonEntity {

	private final String shortName = "UserRealNameDetailResp";
	
	public int code = 0;
	
	public boolean success = false;
	
	public RealNameQueryResp detail = new RealNameQueryResp();
	
	public RealNameDetailResp(){
		
	}
	
	public RealNameQueryResp getDetail() {
		return detail;
	}
	
	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jsonObj) {
		// Nothing is parsed until LoginApi.instance is set. Errors inside the nested object are
		// swallowed, so a bad value leaves later fields as they were. A missing "c" passes null,
		// which RealNameQueryResp ignores.
		if(null == jsonObj || null == LoginApi.instance) {
			return;
		}
		
		JSONObject ins  = (JSONObject) jsonObj.opt(getShortName());
		if (null != ins) {
			try{
				code = ins.optInt("a", 0);
				success = ins.optBoolean("b", false);
				JSONObject detailObj = (JSONObject) ins.opt("c");
				detail.parseJson(detailObj);
			} catch(Exception e) {
			}
		}
	}

	@Override
	public String getShortName() {
		return shortName;
	}

}
