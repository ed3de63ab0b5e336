/*
 * Decodes a user's account, status code, user type and flag from a flat JSON object; nothing is
 * built back.
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUserStatusResp implements JsonEntity {
	
	public static final String shortName = "CheckUserStatusRsp", keyAccount = "a", keyStatus = "b", keyUserType = "c", keyFlag = "d";
	
	public String account = "";
	public int statusCode = 0;
	public int userType = 0;
	public int flag = 0;
	
	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jsonObj) {
		if(null == jsonObj) {
			return;
		}
		try {
			// Missing or null keys give null for account and -1 for status and flag, not the field
			// initializers. So an absent status reads as -1 while a present 0 stays 0. A value of
			// the wrong type stops parsing at that key.
			account = jsonObj.isNull(keyAccount) ? null: jsonObj.getString(keyAccount);
			statusCode = jsonObj.isNull(keyStatus) ? -1: jsonObj.getInt(keyStatus);
			userType = jsonObj.isNull(keyUserType) ? 0 : jsonObj.getInt(keyUserType);
			flag = jsonObj.isNull(keyFlag) ? -1 : jsonObj.getInt(keyFlag);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getShortName() {
		return "CheckUserStatusRsp";
	}
}
