/*
 * Shows the result of binding or unbinding a phone number, plus support contact lines, as a page
 * in a ViewHost stack. The constructor fills all the text from the outcome title it receives, and
 * onAttachedToWindow puts that title in the host's title bar. The confirm button leaves through
 * popViewFromStackWithUpdatedContent, and detaching hides the title bar again.
 */
package com.abc.sdk.login.views;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.common.views.ViewHost;
import com.abc.sdk.utils.ResUtil;

public class ResultView extends BaseView {
	
	private TextView bindResultText,line2Text,phoneText,qqText;
	private Button confirmBtn;
	private Context context;
	/**
	 * The "?" is replaced with the phone number before Html.fromHtml renders the coloured
	 * fragments.
	 */
	private final String bindSuccessHtml = "<span><font color='#535353'>您的手机</font><font color='#ff7700'>?</font><font color='#535353'>绑定账号成功</font></span> ";
	private final String unbindSuccessHtml = "<span><font color='#535353'>您的账号已与手机</font><font color='#ff7700'>?</font><font color='#535353'>解除绑定</font></span> ";
	ViewHost pageHost;
	/**
	 * Stays empty unless phoneResult matches one of the two success titles; onAttachedToWindow
	 * shows it as the title.
	 */
	String statusTitle = "";
	public ResultView(Context context, ViewHost pageHost, String phoneResult, String operationType, String phoneNumber) {
		super(context,  ResUtil.getLayoutId(context, "abc_result_view"));
		this.pageHost = pageHost;
		this.context = context;
		confirmBtn = (Button) findViewById(ResUtil.getId(context, "abc_result_confirm_bt"));
		confirmBtn.setOnClickListener(this);
		
		line2Text = (TextView) findViewById(ResUtil.getId(context, "abc_rst_line2_1"));
		bindResultText = (TextView) findViewById(ResUtil.getId(context, "abc_bindunbind_rst"));
		phoneText = (TextView) findViewById(ResUtil.getId(context, "abc_rst_phone"));
		qqText = (TextView) findViewById(ResUtil.getId(context, "abc_rst_qq"));

		phoneText.setText("");
		qqText.setText("");
		// The hotline line uses getNoticeText and the QQ line uses getLoginUrl; each replaces "x"
		// in its string template and stays empty when its value is null or empty.
		String qq = SdkBaseInfo.getLoginUrl(this.context);
		String phone = SdkBaseInfo.getNoticeText(this.context);
		if(phone != null && !"".equals(phone)){
			phoneText.setText(ResourceHelper.getString(getContext(), ResUtil.getStringId(this.context, "abc_hotline")).replace("x", phone));
		}
		if(qq != null && !"".equals(qq)){
			qqText.setText(ResourceHelper.getString(getContext(), ResUtil.getStringId(this.context, "abc_qq")).replace("x", qq));
		}

		Spanned spanned = null;
		
		// phoneResult must not be null and is compared, ignoring case, with the bind and unbind
		// success titles. Any other value returns early and leaves the result lines unset and
		// statusTitle empty.
		if(phoneResult.equalsIgnoreCase(ResourceHelper.getString(getContext(), ResUtil.getStringId(context, "abc_bind_success_title")))){
			statusTitle = phoneResult;
			spanned = Html.fromHtml(bindSuccessHtml.replace("?", phoneNumber));
			bindResultText.setText(spanned);
			line2Text.setText(ResUtil.getStringId(context, "abc_rst_afteryes"));
		}
		else if(phoneResult.equalsIgnoreCase(ResourceHelper.getString(getContext(), ResUtil.getStringId(context, "abc_unbind_success_title")))){
			statusTitle = phoneResult;
			spanned = Html.fromHtml(unbindSuccessHtml.replace("?", phoneNumber));
			bindResultText.setText(spanned);
			line2Text.setText(ResUtil.getStringId(context, "abc_rst_afterno"));
		}
		else{
			return;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		pageHost.showTitleBar(true);
		pageHost.setTitleDesc(0, statusTitle);
		super.onAttachedToWindow();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == ResUtil.getId(context, "abc_result_confirm_bt")) {
			pageHost.popViewFromStackWithUpdatedContent();
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		// Undoes onAttachedToWindow by hiding the title bar and passing 8 and an empty title to
		// setTitleDesc.
		pageHost.showTitleBar(false);
		pageHost.setTitleDesc(8, "");
		super.onDetachedFromWindow();
	}
}
