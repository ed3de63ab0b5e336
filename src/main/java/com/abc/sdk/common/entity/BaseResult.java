/*
 * Reads the common "Result" envelope of a server reply: parseJson copies its "a" field into code
 * and its "b" field into message, keeping Integer.MIN_VALUE and "" when the object or a field is
 * absent; buildJson returns null, so only parsing is supported.
 */
package com.abc.sdk.common.entity;

import org.json.JSONObject;

public class BaseResult implements JsonEntity {
	public static final int SUCCESS = 0;

	/**
	 * 返回的操作代码
	 */
	public int code = Integer.MIN_VALUE;

	/**
	 * 返回结果所带的信息
	 */
	public String message = "";

	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public String getShortName() {
		return resultKey;
	}

	@Override
	public void parseJson(JSONObject src) {
		if (src == null) {
			return;
		}

		JSONObject jsonPart = (JSONObject) src.opt(getShortName());
		if (jsonPart != null) {
			code = jsonPart.optInt(codeKey, Integer.MIN_VALUE);
			message = jsonPart.optString(messageKey, "");
		}
	}

	private final String resultKey = "Result";
	private final String codeKey = "a";
	private final String messageKey = "b";
}
