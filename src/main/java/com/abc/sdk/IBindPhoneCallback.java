/*
 * Single-method interface reporting a phone-binding outcome with user details.
 */
package com.abc.sdk;

/**
 * 绑定手机回调。stateCode：0 绑定成功，-1 未绑定就关闭，-2 关闭时已绑定过手机。
 */
public interface IBindPhoneCallback {
	void callback(int stateCode, String userId, String userName, String phone);
}
