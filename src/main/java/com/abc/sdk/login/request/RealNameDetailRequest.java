/*
 * Builds a real-name request body from four constructor strings, placing name, ID card, token and
 * code under keys "a" to "d". It only sends and never parses.
 */
package com.abc.sdk.login.request;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameDetailRequest implements JsonEntity {

	private final String shortName = "UserRealNameDetail";

	private final String keyRealName = "a";
	
	private final String keyIdCard = "b";
	
	private final String keyToken = "c";
	
	private final String keySign = "d";
	
	/**姓名**/
	private String realName = "";
	/**身份证号**/
	private String idCard = "";

	private String token = "";
	/**验证码**/
	private String code = "";
	
	/**
	 * Arguments arrive in the order name, ID card, token, code. A null one is left out of the
	 * built object, since org.json removes keys set to null.
	 */
	public RealNameDetailRequest(String realName, String idCard, String token, String code) {
		this.realName = realName;
		this.token = token;
		this.code = code;
		this.idCard = idCard;
	}
	
	@Override
	public JSONObject buildJson() {
		
		JSONObject jsonObj = new JSONObject();
	    try {
	        jsonObj.put(keyRealName, realName);
	        jsonObj.put(keyIdCard, idCard);
	        jsonObj.put(keyToken, token);
	        jsonObj.put(keySign, code);
	    } catch (JSONException e) {
	        e.printStackTrace();
	        // Returns the object filled up to the failing put, so buildJson never returns null.
	        return jsonObj;
	    }
	    
	    return jsonObj;
	}

	@Override
	public void parseJson(JSONObject jsonObj) {
		
	}
	
	@Override
	public String getShortName() {
		return shortName;
	}
}
