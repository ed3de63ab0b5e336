/*
 * Decodes a flat JSON object of real-name and play-time values. Each value is stored both in its
 * own public field and in either the RealNameInfo or the AddictionConfig held here. Two of the
 * strings are also written to static SdkSettings fields. Parsing is skipped while
 * LoginApi.instance is null.
 */
package com.abc.sdk.login.model;

import com.abc.sdk.RealNameInfo;
import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.entity.JsonEntity;
import com.abc.sdk.login.flow.LoginApi;
import com.tormerel.jtlyanalytics.addiction.entity.AddictionConfig;

import org.json.JSONObject;

public class RealNameQueryResp implements JsonEntity {
	
	/**
	 * Initial values. Age -1 and verifyStatus 1 match the fallbacks used when their keys are
	 * missing.
	 */
	public int age = -1;
	public boolean overseaUser = false;
	public int cardType = 0;
	public String personId = null;
	public int verifyStatus = 1;
	public String verifyTime = "";
	public String birthday="";
	public int status = 0;
	public boolean verified = false;
	
	public RealNameInfo realNameInfo = new RealNameInfo();
	public AddictionConfig addictionConfig = new AddictionConfig();
	
	public String extraData = null;
	public long juvenileLimitDatetime = 0;
	public String textWhenKickJuvenileForDateTime = null;
	public int juvenileLimitGameTime = 0;
	public String textWhenKickJuvenileForGameTime = null;
	public int touristAlertGameTime = 0;
	public String textBeforeKickTouristForGameTime = null;
	public int touristLimitGameTime = 0;
	public String textWhenKickTouristForGameTime = null;
	public int gameTimeReportInterval = 0;
	public String textWhenTouristLogin = null;
	public String textWhenJuvenileLogin = null;
	
	
	public RealNameQueryResp(){
		
	}
	
	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jsonObj) {
		if( null == jsonObj || null == LoginApi.instance) {
			return;
		}
		
		try{
			// Chained assignment writes the same value to both targets. For example, {"a":18} sets
			// age and realNameInfo.age to 18, and no "a" sets both to -1. String keys fall back to
			// null, not to the "" initializers.
			realNameInfo.age = age = jsonObj.optInt("a", -1);
			realNameInfo.overseaUser = overseaUser = jsonObj.optBoolean("b", false);
			realNameInfo.cardType = cardType = jsonObj.optInt("c", 0);
			realNameInfo.personId = personId = jsonObj.optString("d", null);
			realNameInfo.verifyStatus = verifyStatus = jsonObj.optInt("e", 1);
			realNameInfo.verifyTime = verifyTime = jsonObj.optString("f", null);
			realNameInfo.birthday = birthday = jsonObj.optString("g", null);
			addictionConfig.juvenileLimitDatetime = juvenileLimitDatetime = jsonObj.optLong("h", 0);
			addictionConfig.textWhenKickJuvenileForDateTime = textWhenKickJuvenileForDateTime = jsonObj.optString("i", null);
			addictionConfig.juvenileLimitGameTime = juvenileLimitGameTime = jsonObj.optInt("j", 0);
			addictionConfig.textWhenKickJuvenileForGameTime = textWhenKickJuvenileForGameTime = jsonObj.optString("k", null);
			addictionConfig.touristAlertGameTime = touristAlertGameTime = jsonObj.optInt("l", 0);
			addictionConfig.textBeforeKickTouristForGameTime = textBeforeKickTouristForGameTime = jsonObj.optString("m", null);
			addictionConfig.touristLimitGameTime = touristLimitGameTime = jsonObj.optInt("n", 0);
			addictionConfig.textWhenKickTouristForGameTime = textWhenKickTouristForGameTime = jsonObj.optString("o", null);
			addictionConfig.gameTimeReportInterval = gameTimeReportInterval = jsonObj.optInt("p", 0);
			
			// Key "q" is applied only when present, so without it textWhenTouristLogin and
			// SdkSettings.serverName keep their earlier values.
			if(jsonObj.has("q")) {
				addictionConfig.textWhenTouristLogin = textWhenTouristLogin = jsonObj.optString("q", null);
				SdkSettings.serverName = textWhenTouristLogin;
			}
			// Key "r" is always applied: when it is missing, both fields and SdkSettings.channelId
			// become null. Any exception is swallowed, leaving the fields before the failing key
			// updated.
			addictionConfig.textWhenJuvenileLogin = textWhenJuvenileLogin = jsonObj.optString("r", null);
			SdkSettings.channelId = textWhenJuvenileLogin;
			
		} catch(Exception e) {
		}
	}

	@Override
	public String getShortName() {
		return "UserRealNameQueryResp";
	}
}
