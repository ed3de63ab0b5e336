/*
 * Two dialogs are built from one class. Neither can be cancelled, both have a transparent window
 * background, and each is closed only through the caller's listener. The four-argument constructor
 * shows a titled HTML notice with a checkbox that writes the inverse of its checked state to
 * SdkBaseInfo's coupon notice setting. The two-argument constructor shows a success message built
 * by formatting a string resource with SdkBaseInfo's notice text.
 */
package com.abc.sdk.pay.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.utils.ResUtil;

public class PayNoticeDialog extends Dialog{
	
	
	public PayNoticeDialog(final Activity context, View.OnClickListener listener, 
			String noticeTitle, String noticeContent) {
		super(context, ResUtil.getStyleId(context, "abc_waiting_dialog"));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(ResUtil.getLayoutId(context, "abc_coupon_notice_dialog"));
		// Back presses and outside taps do not close the dialog, so the listener on the cancel
		// button must dismiss it.
		setCancelable(false);
		
		CheckBox noticeCheckBox = (CheckBox) findViewById(ResUtil.getId(context, "abc_coupon_notice_cbox"));
		// The checkbox shows the opposite of the stored setting: open means unchecked, closed
		// means checked.
		if (SdkBaseInfo.isCouponNoticeOpen(context)) {
			//点中状态是不再提醒状态
			noticeCheckBox.setChecked(false);
		}else {
			//未点中状态是提醒状态
			noticeCheckBox.setChecked(true);
		}
		noticeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Inverts again on save, so ticking the box stores false and unticking it stores
				// true.
				boolean open = !isChecked;
				SdkBaseInfo.setCouponNoticeOpen(context, open);
			}
		});
		
		TextView noticeTitleView = (TextView) findViewById(ResUtil.getId(context, "abc_coupon_notice_title"));
		noticeTitleView.setText(noticeTitle);
		
		TextView noticeContentView = (TextView) findViewById(ResUtil.getId(context, "abc_coupon_notice_content"));
		// The content is parsed as HTML, and the scrolling movement method lets long text scroll
		// inside the TextView.
		noticeContentView.setText(Html.fromHtml(noticeContent));
		noticeContentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		ImageButton cancelButton = (ImageButton) findViewById(ResUtil.getId(context, "abc_coupon_notice_cancel_btn"));
		cancelButton.setOnClickListener(listener);
		
	}
	
	/**
	 * 显示支付成功提示
	 */
	public PayNoticeDialog(final Activity context,View.OnClickListener listener){
		super(context);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Android requires window features to be requested before setContentView, so this call
		// cannot move below it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResUtil.getLayoutId(context, "abc_pay_success_dialog"));
		setCancelable(false);
		TextView notice = (TextView) findViewById(ResUtil.getId(context, "abc_paysuccess_des"));
		Button confirmButton = (Button) findViewById(ResUtil.getId(context, "abc_paysuccess_comfirm"));
		confirmButton.setOnClickListener(listener);
		
		// The resource is a format string. Its placeholder gets the notice text, or an empty
		// string when the notice text is null.
		String successText = getContext().getResources().getString(ResUtil.getStringId(context, "abc_pay_success"));
		String noticeText = SdkBaseInfo.getNoticeText(context.getBaseContext());
		if(noticeText != null){
			if(noticeText == null){
				noticeText = "";	
			}
			successText = String.format(successText, noticeText);
		}else{
			successText = String.format(successText,"");
		}
		notice.setText(successText);
	}

}
