/*
 * Turns the server's pay-data JSON, which uses single-letter keys, into public fields that the QQ
 * pay screens copy into a PayApi request. parseJson is the only thing that fills these fields. A
 * null object leaves the defaults in place, and any absent key becomes an empty string.
 */
package com.abc.sdk.pay.qq;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONObject;

public class PrepayOrder implements JsonEntity {
	private final String prepayIdKey = "a";// 预支付ID, 类型: String
	private final String nonceKey = "b"; // 随机串, 类型: String
	private final String timeStampKey = "c";  // 时间戳
	private final String tokenIdKey = "d"; // 财付通交易token, 类型: String
	private final String pubAccKey = "e"; // 公众帐号ID, 类型: String
	private final String pubAccHintKey = "f";
	private final String bargainorIdKey = "g";// 财付通商户号,类型: String
	private final String sigTypeKey = "h"; // 签名算法, 类型: String
	private final String sigKey = "i"; // 应用签名, 类型: String

	public String prepayId = null;
	public String nonce = null;
	public long timeStamp =0;
	public String tokenId = null;
	public String pubAcc = "";
	public String pubAccHint = "";
	public String bargainorId = null;
	public String sigType = null;
	public String sig = null;	
	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public String getShortName() {
		return "ShougyConfig";
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json == null) return;
		
		prepayId = json.optString(prepayIdKey, "");
		nonce = json.optString(nonceKey, "");
		// The timestamp comes in as a string and is parsed here. A missing key falls back to "0"
		// and gives 0, but a non-numeric value throws NumberFormatException out of parseJson.
		timeStamp = Long.parseLong(json.optString(timeStampKey, "0"));
		tokenId = json.optString(tokenIdKey, "");
		pubAcc = json.optString(pubAccKey, "");
		pubAccHint = json.optString(pubAccHintKey, "");
		bargainorId = json.optString(bargainorIdKey, "");
		sigType = json.optString(sigTypeKey, "");
		sig = json.optString(sigKey, "");
	}
}
