/*
 * Builds a run record holding a fresh run id, also stored in ApiUrls.zParam, and the
 * SdkBaseInfo.sdkFlag stamp; it parses nothing.
 */
package com.abc.sdk.common.entity;

import com.abc.sdk.common.config.ApiUrls;
import com.abc.sdk.common.util.SessionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DevRun implements JsonEntity
{
	private final String shortName = "DevRun";
	/**
	 * runId
	 */
	private String keyRunId = "a";
	/**
	 * runStamp
	 */
	private String keyRunStamp = "b";

	@Override
	public String getShortName()
	{
		return shortName;
	}

	@Override
	public JSONObject buildJson()
	{
		try
		{
			JSONObject jBase = new JSONObject();
			// Each call makes a new id and overwrites the shared ApiUrls.zParam, so two builds
			// yield different ids.
			ApiUrls.zParam = SessionUtil.generateRunId();
			jBase.put(keyRunId, ApiUrls.zParam);
			jBase.put(keyRunStamp, SdkBaseInfo.sdkFlag);
			return jBase;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void parseJson(JSONObject jObj)
	{}

}
