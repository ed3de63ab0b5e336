/*
 * Reads a charge reply in two parts: BaseResult takes the "Result" envelope, then the
 * "WxChargeResp" object gives wxStatus from "a" and wxMessage from "b", keeping STATUS_DEFAULT (2)
 * and "" when missing; optJSONObject skips a non-object value.
 */
package com.abc.sdk.common.entity;

import org.json.JSONObject;

public class WxChargeResp extends BaseResult {
	public String wxMessage = "";
	public int wxStatus = STATUS_DEFAULT;

	public static final int STATUS_DEFAULT = 2;
	public static final int STATUS_CLOSED = 3;
	public static final int STATUS_PENDING = 1;

	@Override
	public void parseJson(JSONObject src) {
		if (src == null) {
			return;
		}

		super.parseJson(src);

		JSONObject jsonPart = src.optJSONObject("WxChargeResp");
		if (jsonPart != null) {
			wxMessage = jsonPart.optString(wxMessageKey, "");
			wxStatus = jsonPart.optInt(wxStatusKey, STATUS_DEFAULT);
		}
	}

	private final String wxStatusKey = "a";
	private final String wxMessageKey = "b";
}
