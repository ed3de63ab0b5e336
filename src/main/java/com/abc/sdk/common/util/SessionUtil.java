/*
 * Makes a random run id from a UUID's 36 characters minus its four hyphens.
 */
package com.abc.sdk.common.util;

import java.util.UUID;

/**
 * 每次运行（请求）的标识。
 */
public class SessionUtil {

	/**
	 * 生成新的运行 id（32 位十六进制，可直接放进 URL）。调用方把它存入 ApiUrls.zParam 并作为
	 * DevRun 的 "a" 发送。
	 */
	public static String generateRunId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
