/*
 * Builds a registration request body in which only non-empty strings are included and the integer
 * type is always present.
 */
package com.abc.sdk.login.request;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegRequest implements JsonEntity {
	
	public final static String shortName = "UserReg";

	private final String keyName = "a";
	
	private final String keyIdCard = "b";
	
	private final String keyMobile = "c";
	
	private final String keyToken = "d";
	
	private final String keyType = "e";
	
	/**真实姓名**/
	private String name = "";
	/**身份证号**/
	private String idCard = "";
	/**手机号**/
	private String mobile = "";
	
	private String token = "";
	
	/**
	 * The default 1 is replaced in the constructor, so buildJson sends the caller's value.
	 */
	private int type = 1;

	
	public UserRegRequest(String name, String idCard, String mobile, String token, int type) {
		this.name = name;
		this.idCard = idCard;
		this.mobile = mobile;
		this.type = type;
		this.token = token;
	}
	
	@Override
	public JSONObject buildJson() {
		
		try {
			JSONObject jsonObj = new JSONObject();
			
			// Null and empty strings are both skipped. For example, name null, idCard "", mobile
			// and token set, and type 2 give an object with keys "c", "d" and "e" only.
			if(null != name && !"".equals(name)) {
		        jsonObj.put(keyName, name);
			}
			if(null != idCard && !"".equals(idCard)) {
		        jsonObj.put(keyIdCard, idCard);	
			}
			if(null != mobile && !"".equals(mobile)) {
				 jsonObj.put(keyMobile, mobile);
			}
			if(null != token && !"".equals(token)) {
		        jsonObj.put(keyToken, token);
			}
		    jsonObj.put(keyType, type);
		   

		    return jsonObj;
		} catch (JSONException e) {
		     e.printStackTrace();
		}
	    
		// Reached only after a JSONException, so callers get null rather than a partial object.
		return null;
	}

	@Override
	public void parseJson(JSONObject jsonObj) {
		
	}
	
	@Override
	public String getShortName() {
		return shortName;
	}
}
