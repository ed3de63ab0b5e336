/*
 * Holds the oaid, vaid and aaid strings given by the caller plus the Android id read through
 * DeviceIdentity, and turns them into a small JSON object; parsing is a no-op.
 */
package com.abc.sdk.common.entity;

import android.content.Context;

import com.abc.sdk.common.util.DeviceIdentity;

import org.json.JSONException;
import org.json.JSONObject;

public class OaidInfo implements JsonEntity
{
	/**
	 * OAID
	 */
	private String oaid;
	/**
	 * VAID
	 */
	private String vaid;
	/**
	 * AAID
	 */
	private String aaid;
	/**
	 * deviceId
	 */
	private String deviceId;

	public OaidInfo(Context context, String oaid, String vaid, String aaid)
	{
		this.oaid = null;
		this.vaid = null;
		this.aaid = null;
		this.deviceId = null;
		this.oaid = oaid;
		this.vaid = vaid;
		this.aaid = aaid;
		this.deviceId = DeviceIdentity.getAndroidId(context);
	}

	@Override
	public String getShortName()
	{
		return null;
	}

	@Override
	public JSONObject buildJson()
	{
		try
		{
			JSONObject jBase = new JSONObject();

			// Null or empty ids are left out, so with only oaid "x" set, the object holds just "a"
			// and "d".
			if (oaid != null && oaid.length() > 0)
			{
				jBase.put("a", oaid);

			}
			if (vaid != null && vaid.length() > 0)
			{
				jBase.put("b", vaid);
			}
			if (aaid != null && aaid.length() > 0)
			{
				jBase.put("c", aaid);
			}
			// Put without a check; org.json drops the key if the Android id is null.
			jBase.put("d", deviceId);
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
	{
	}

	public String toString()
	{
		// The device id is not printed.
		return "OAID: " + oaid + "\n" +
			"VAID: " + vaid + "\n" +
			"AAID: " + aaid + "\n";
	}
}
