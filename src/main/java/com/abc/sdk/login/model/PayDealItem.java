/*
 * Fills one charge-detail row from short JSON keys a, b and c; it builds no JSON of its own, so
 * buildJson and getShortName return null.
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONObject;

/**
 * 充值明细中的一条记录（ChargeDetailResp 的 "c" 数组元素）。
 */
public class PayDealItem implements JsonEntity {

	/** 充值时间 "yyyy-MM-dd HH:mm:ss" */
	public String time = "";
	/** 名称 */
	public String title = "";
	/** 金额 */
	public String amount = "";

	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public String getShortName() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jsonObj) {
		if (jsonObj == null) {
			return;
		}
		// Missing keys keep empty strings rather than null.
		time = jsonObj.optString("a", "");
		title = jsonObj.optString("b", "");
		amount = jsonObj.optString("c", "");
	}
}
