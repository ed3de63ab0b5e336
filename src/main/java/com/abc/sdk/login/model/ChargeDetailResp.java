/*
 * Decodes a flat JSON object into a charge count, a charge type and an array of PayDealItem
 * entries. buildJson returns null, so the class is only ever read from JSON.
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.entity.JsonEntity;
import com.abc.sdk.common.util.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeDetailResp implements JsonEntity {
	
	public static final String  keyCount = "a", keyType="b", keyDetails="c";
	public int chargeCount = 0, chargeType = 0;
	public PayDealItem[] details = null;
	
	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jsonObj) {
		if(jsonObj == null){
			return;
		}
		
		try {
			// A missing or JSON-null key gives 0. A non-numeric value throws, and the catch leaves
			// this field and every later field unchanged.
			chargeCount = jsonObj.isNull(keyCount) ? 0: jsonObj.getInt(keyCount);
			chargeType = jsonObj.isNull(keyType) ? 0: jsonObj.getInt(keyType);
			String json = jsonObj.isNull(keyDetails) ? null: jsonObj.getString(keyDetails);
			details = (PayDealItem[]) JsonParser.arrayFromJson(PayDealItem.class, json);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getShortName() {
		return "ChargeDetailResp";
	}
}
