/*
 * Parses an authorization result map once, in the constructor, into read-only fields; a null map
 * or a missing result leaves the parsed values null.
 */
package com.abc.sdk.login.flow;

import java.util.Map;

/**
 * 支付宝授权（authV2）返回结果的解析：resultStatus、memo 和 result；
 * result 是 "k1=v1&k2=v2" 形式，其中 result_code 为业务结果码。
 * removeBrackets 为 true 时去掉取值两边的引号。
 */
public class AuthResult {

	private String resultStatus;
	private String result;
	private String memo;
	private String resultCode;

	public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		memo = rawResult.get("memo");
		if (result == null) {
			return;
		}
		// Scans every pair and keeps the last result_code found; a pair without '=' or with an
		// empty key is skipped. With removeBrackets, result_code="42" yields 42.
		for (String pair : result.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && "result_code".equals(pair.substring(0, eq))) {
				resultCode = pair.substring(eq + 1);
				if (removeBrackets) {
					resultCode = removeBrackets(resultCode);
				}
			}
		}
	}

	private static String removeBrackets(String value) {
		// A lone quote character is left as it is.
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResultCode() {
		return resultCode;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
