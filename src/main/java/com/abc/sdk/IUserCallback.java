/*
 * Three notifications the integrating app implements, none returning a value.
 */
package com.abc.sdk;

/**
 * 接入方的用户监听：同意隐私协议、需要结束应用、实名信息更新。
 */
public interface IUserCallback {
	void agreeProtocol();

	void killApp();

	void updateReal(RealNameInfo realNameInfo);
}
