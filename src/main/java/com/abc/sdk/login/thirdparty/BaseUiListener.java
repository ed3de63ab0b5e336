/*
 * Subclasses override only the hooks they need; each default here does nothing.
 */
package com.abc.sdk.login.thirdparty;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ 授权回调的基类：授权完成时把返回的 JSON 交给 doCompete；取消和出错由子类处理。
 */
public abstract class BaseUiListener implements IUiListener {

	@Override
	public void onComplete(Object response) {
		// A response that is not a JSONObject throws ClassCastException here; a null response
		// reaches doCompete as null.
		doCompete((JSONObject) response);
	}

	protected void doCompete(JSONObject values) {
	}

	@Override
	public void onError(UiError e) {
	}

	@Override
	public void onCancel() {
	}
}
