/*
 * Contact details that round-trip through a compact JSON string. toString writes each field under
 * a one-letter key, and parse reads them back, defaulting to "".
 */
package com.abc.sdk.common.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系信息（客服电话、QQ、支付地址、微信客服地址）。toString() 是保存到文件的形式，parse() 读回。
 */
public class ContactsInfo {

	/**
	 * Saved strings use these keys, so changing one makes previously saved data read back as ""
	 * for that field.
	 */
	private static final String KEY_PHONE = "a";
	private static final String KEY_QQ = "b";
	private static final String KEY_PAY_URL = "c";
	private static final String KEY_WX_KEFU_URL = "d";

	/** 客服电话 */
	public String phone = "";
	/** 客服QQ */
	public String qq = "";
	/** 支付地址 */
	public String payUrl = "";
	/** 微信客服地址 */
	public String wxKefuUrl = "";

	public ContactsInfo() {
	}

	/**
	 * Values are stored as given. A null field is omitted by JSONObject.put and reads back as "".
	 */
	public ContactsInfo(String phone, String qq, String payUrl, String wxKefuUrl) {
		this.phone = phone;
		this.qq = qq;
		this.payUrl = payUrl;
		this.wxKefuUrl = wxKefuUrl;
	}

	/**
	 * 从 toString() 的结果读回；内容无法解析时返回空的联系信息。
	 */
	public static ContactsInfo parse(String content) {
		// A missing key yields "" for that field. Content that is not valid JSON yields the
		// all-empty object after the stack trace is printed.
		ContactsInfo info = new ContactsInfo();
		try {
			JSONObject json = new JSONObject(content);
			info.phone = json.optString(KEY_PHONE, "");
			info.qq = json.optString(KEY_QQ, "");
			info.payUrl = json.optString(KEY_PAY_URL, "");
			info.wxKefuUrl = json.optString(KEY_WX_KEFU_URL, "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	@Override
	public String toString() {
		// Field order in the output does not matter to parse, which reads by key.
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_PHONE, phone);
			json.put(KEY_QQ, qq);
			json.put(KEY_PAY_URL, payUrl);
			json.put(KEY_WX_KEFU_URL, wxKefuUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
