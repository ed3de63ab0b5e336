/*
 * Parses a bound-mobile flag from server JSON and mirrors it into SdkBaseInfo storage; building
 * JSON is not supported and returns null.
 */
package com.abc.sdk.common.entity;

import com.abc.sdk.login.flow.LoginApi;

import org.json.JSONObject;

public class BindMobileTips implements JsonEntity
{
	private static final String KEY_BIND = "a";
	private boolean bound = false;

	public BindMobileTips()
	{
		// Publishes the initial false before any parse, overwriting whatever an earlier instance
		// stored.
		SdkBaseInfo.setBindMobileTips(LoginApi.appContext, bound);
	}

	public boolean isBound()
	{
		return bound;
	}

	@Override
	public String getShortName()
	{
		return "BindMobileTips";
	}

	@Override
	public JSONObject buildJson()
	{
		return null;
	}

	@Override
	public void parseJson(JSONObject jObj)
	{
		if (jObj == null)
		{
			return;
		}

		// A missing key gives 0 and so false; any nonzero value, such as 2, counts as bound.
		if (jObj.optInt(KEY_BIND, 0) == 0)
		{
			bound = false;
		}
		else
		{
			bound = true;
		}
		SdkBaseInfo.setBindMobileTips(LoginApi.appContext, bound);
	}

}
