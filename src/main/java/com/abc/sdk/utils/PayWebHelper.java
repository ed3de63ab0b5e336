/*
 * Holds page settings fixed at construction. On each open it resolves the localized title and
 * starts the web activity with the order id and charge type, so results come back to the given
 * handler under the given what code.
 */
package com.abc.sdk.utils;

import android.app.Activity;
import android.os.Handler;

import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.pay.WebViewActivity;

/**
 * 在支付网页（WebViewActivity）中打开 H5 支付链接，带上订单：页面里的 weixin:// 与 alipays:// 链接交给
 * 外部应用；服务器开了订单轮询（SDK_EXT_WX_EWM）时页面按订单号与支付类型查询结果。结果由页面
 * （PayCbJsInterface、订单轮询）或返回键经 handler 以 Message(what, obj) 回传，obj 为 "success" 表示已支付。
 */
public class PayWebHelper {

	private final Activity activity;
	private final boolean showBar;
	private final int chargeType;
	private final String orderId;

	/**
	 * @param showBar    是否显示带返回按钮的标题栏（同时打开订单轮询）
	 * @param chargeType 支付类型，作为订单轮询的 paymentId
	 * @param orderId    订单号
	 */
	public PayWebHelper(Activity activity, boolean showBar, int chargeType, String orderId) {
		this.activity = activity;
		this.showBar = showBar;
		this.chargeType = chargeType;
		this.orderId = orderId;
	}

	public void open(String url, Handler handler, int what) {
		String title = ResourceHelper.getString(activity, ResUtil.getStringId(activity, "abc_core_pay_web_title"));
		// showBar only chooses which open type is passed along; everything else is forwarded
		// unchanged.
		WebViewActivity.startWithOrder(activity, handler, what, url, title,
				showBar ? WebViewActivity.OPEN_TYPE_SHARE : WebViewActivity.OPEN_TYPE_NORMAL, orderId, chargeType);
	}
}
