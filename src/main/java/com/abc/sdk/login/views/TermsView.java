/*
 * Shows one agreement page in a WebView. The public constructors turn a TermsUrlType into a URL
 * through getUrl, and the protected one creates the WebView, wires title updates and loads the
 * URL. The page title reaches the activity's title bar in two ways: on attach, from whatever title
 * the WebView already has, and again each time a new title is received. The title bar is shown on
 * attach and hidden on detach.
 */
package com.abc.sdk.login.views;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.views.BaseView;

/**
 * 协议页面（用户协议、隐私政策、游戏公约、儿童规则、用户指引）：在页面栈中用 WebView 显示对应网址，
 * 标题栏显示网页标题，返回键出栈。
 */
public class TermsView extends BaseView {

	public enum TermsUrlType {
		USR_AGREEMENT_URL, USR_PRIVATE_URL, GAME_CONVENTION_URL, CHILD_RULE_URL, USERGUIDE_URL
	}

	protected final BaseActivity activity;
	protected final WebView webView;

	public TermsView(BaseActivity activity) {
		this(activity, TermsUrlType.USR_AGREEMENT_URL);
	}

	public TermsView(BaseActivity activity, TermsUrlType type) {
		this(activity, getUrl(activity, type));
	}

	protected TermsView(final BaseActivity activity, String url) {
		super(activity, new WebView(activity));
		this.activity = activity;
		webView = (WebView) mainView;
		// A WebViewClient keeps link navigation inside this WebView instead of handing it to an
		// outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				activity.setTitleDesc(View.VISIBLE, title);
			}
		});
		Logger.log("TermsView url = " + url);
		// With a null or empty URL nothing is loaded, and the page stays blank.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Prefers the URL from SdkBaseInfo and falls back to an SdkSettings default when it is empty;
	 * the agreement and user-guide types have no default, so an empty configured URL returns null.
	 */
	private static String getUrl(BaseActivity activity, TermsUrlType type) {
		String url = null;
		String defaultUrl = null;
		switch (type) {
			case USR_AGREEMENT_URL:
				url = SdkBaseInfo.getUserAgreementUrl(activity);
				break;
			case USR_PRIVATE_URL:
				url = SdkBaseInfo.getPrivateUrl(activity);
				defaultUrl = SdkSettings.USER_PRIVACY_URL;
				break;
			case GAME_CONVENTION_URL:
				url = SdkBaseInfo.getGameConventionUrl(activity);
				defaultUrl = SdkSettings.GAME_CONVENTION_URL;
				break;
			case CHILD_RULE_URL:
				url = SdkBaseInfo.getChildRuleUrl(activity);
				defaultUrl = SdkSettings.CHILD_RULE_URL;
				break;
			case USERGUIDE_URL:
				url = SdkBaseInfo.getUserGuideUrl(activity);
				break;
		}
		if (TextUtils.isEmpty(url)) {
			url = defaultUrl;
		}
		return url;
	}

	@Override
	protected void onAttachedToWindow() {
		activity.showTitleBar(true);
		// getTitle is null before any page has loaded, so an empty string is shown instead.
		activity.setTitleDesc(View.VISIBLE, webView.getTitle() == null ? "" : webView.getTitle());
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// As the other pages do: the title bar shown on attach is hidden again, so the page below
		// does not keep this page's title.
		activity.showTitleBar(false);
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {
	}
}
