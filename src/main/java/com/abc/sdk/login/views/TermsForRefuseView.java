/*
 * Takes the URL directly and skips getUrl's fallback, so an empty URL loads nothing.
 */
package com.abc.sdk.login.views;

import com.abc.sdk.common.entity.BaseActivity;

/**
 * 显示给定网址的隐私协议页面（用户中心"隐私政策"一栏）。
 */
public class TermsForRefuseView extends TermsView {

	public TermsForRefuseView(BaseActivity activity, String url) {
		super(activity, url);
	}
}
