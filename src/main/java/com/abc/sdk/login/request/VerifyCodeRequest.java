/*
 * Builds a verification-code request body with phone, code and type under the public keys "a", "b"
 * and "c". Values come only from the constructor, and nothing is parsed back.
 */
package com.abc.sdk.login.request;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeRequest implements JsonEntity {
	
	public final static String shortName = "VerifyCode";
	
	public final static String keyPhone = "a";
	
	public final static String keyCode = "b";
	
    public final static String keyType = "c";
	
	/**手机号**/
	private String phone = "";
	/**验证码**/
	private String code = "";
	
	private int type = 1;
	

	public VerifyCodeRequest(String phone, String code, int type) {
		this.phone = phone;
		this.code = code;
		this.type = type;
	}
	
	@Override
	public JSONObject buildJson() {
		
		try {
			JSONObject jsonObj = new JSONObject();
		    // All three are put unconditionally, but a null phone or code leaves its key out. A
		    // JSONException makes buildJson return null.
		    jsonObj.put(keyPhone, this.phone);
		    jsonObj.put(keyCode, this.code);
		    jsonObj.put(keyType, this.type);
		    return jsonObj;
		    
		} catch (JSONException e) {
		     e.printStackTrace();
		}
	    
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
