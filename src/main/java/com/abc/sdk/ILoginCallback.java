/*
 * Single-method interface delivering login state, message and LoginResult.
 */
package com.abc.sdk;

/**
 * 登录结果回调。stateCode：0 成功（result 为登录信息），-1 / -2 用户退出或登录失败，-3 被登出
 * （防沉迷踢下线）。
 */
public interface ILoginCallback {
	void callback(int stateCode, String msg, LoginResult result);
}
