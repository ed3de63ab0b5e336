/*
 * Parses a message URL and an unread flag from server JSON and stores them through SdkBaseInfo; it
 * builds no JSON and has no short name.
 */
package com.abc.sdk.common.entity;

import com.abc.sdk.login.flow.LoginApi;

import org.json.JSONObject;

public class MessageInfo implements JsonEntity
{
	public static final String KEY_URL = "a";
	public static final String KEY_NOT_READ = "b";
	private String url;
	private int openFlag;

	public MessageInfo()
	{
		url = "";
		openFlag = 0;
	}

	@Override
	public String getShortName()
	{
		return null;
	}

	@Override
	public JSONObject buildJson()
	{
		return null;
	}

	@Override
	public void parseJson(JSONObject jObj)
	{
		if (null == jObj)
		{
			return;
		}

		try
		{
			// Missing keys give "" and 0, which are still written and so clear earlier stored
			// values.
			url = jObj.optString(KEY_URL, "");
			openFlag = jObj.optInt(KEY_NOT_READ, 0);

			SdkBaseInfo.putString(LoginApi.appContext, "SDK_EXT_MESSAGE_URL", url);
			// The same flag value is stored under both the unread key and the open key.
			SdkBaseInfo.putInt(LoginApi.appContext, "SDK_EXT_MESSAAGE_IS_NOT_READ", openFlag);
			SdkBaseInfo.putInt(LoginApi.appContext, "SDK_EXT_MESSAAGE_OPEN", openFlag);
		}
		catch (Exception e)
		{
			return;
		}

	}
}
