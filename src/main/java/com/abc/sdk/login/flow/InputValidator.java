/*
 * Checks login and registration input. Each method first tests for an empty value, then matches
 * the whole string against one pattern, and looks up the error text by resource name through
 * message.
 */
package com.abc.sdk.login.flow;

import android.content.Context;

import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.utils.ResUtil;

/**
 * 输入检查。每个方法返回 VALID 本身（调用方也用 != 比较），否则返回要提示给用户的文字。
 * 账号：4-20 位字母、数字或下划线（手机号也可作账号）；密码：6-20 位非空白字符；
 * 手机号：1 开头的 11 位数字；验证码：4-6 位数字。
 */
public class InputValidator {

	public static final String VALID = "VALID";

	public static String validateUsername(String username, Context context) {
		// Whitespace-only input counts as empty, while valid characters with spaces around them
		// are not empty but still fail the pattern.
		if (username == null || username.trim().length() == 0) {
			return message(context, "abc_input_account_empty");
		}
		if (!username.matches("[A-Za-z0-9_]{4,20}")) {
			return message(context, "abc_input_account_error");
		}
		return VALID;
	}

	public static String validatePassword(String password, Context context) {
		// Unlike the other checks, this one does not trim, so a password made of spaces gets the
		// format error rather than the empty one.
		if (password == null || password.length() == 0) {
			return message(context, "abc_input_password_empty");
		}
		if (!password.matches("\\S{6,20}")) {
			return message(context, "abc_input_password_error");
		}
		return VALID;
	}

	public static String checkPhone(String phone, Context context) {
		if (phone == null || phone.trim().length() == 0) {
			return message(context, "abc_input_phone_empty");
		}
		if (!phone.matches("1\\d{10}")) {
			return message(context, "abc_input_phone_error");
		}
		return VALID;
	}

	public static String checkVerifyCode(String code, Context context) {
		if (code == null || code.trim().length() == 0) {
			return message(context, "abc_input_vcode_empty");
		}
		if (!code.matches("\\d{4,6}")) {
			return message(context, "abc_input_vcode_error");
		}
		return VALID;
	}

	private static String message(Context context, String name) {
		return ResourceHelper.getString(context, ResUtil.getStringId(context, name));
	}
}
