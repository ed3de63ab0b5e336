/*
 * Shows a contact screen: two text views get their labels by replacing "x" in string resources
 * with values from SdkBaseInfo, and a service layout is shown or hidden by a permission flag.
 * Attaching the view shows the title bar with the contact-us title and sets the menu items;
 * detaching hides the title bar, clears the title and resets the menu items. Clicks do nothing.
 */
package com.abc.sdk.login.views;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.DevBase;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.utils.ResUtil;

public class CustomerServicesView extends BaseView
{
	private BaseActivity activity = null;
	private TextView hotlineText, qqText;
	
	public CustomerServicesView(BaseActivity act)
	{
		super(act, ResUtil.getLayoutId(act, "abc_customer_services_view"));
		activity = act;
		initViews();
	}

	@Override
	public void onClick(View v)
	{
		
	}
	
	private void initViews()
    {
		hotlineText = (TextView) findViewById(ResUtil.getId(activity, "abc_s_hotline_tv"));
		qqText = (TextView) findViewById(ResUtil.getId(activity, "abc_s_qq_tv"));
		
		// Both labels start empty, so a missing value leaves its line blank rather than showing
		// the layout's default text.
		hotlineText.setText("");
		qqText.setText("");
		
		// The QQ label is filled from getLoginUrl and the hotline label from getNoticeText; each
		// is applied only when its value is non-null and non-empty.
		String qq = SdkBaseInfo.getLoginUrl(activity);
		String phone = SdkBaseInfo.getNoticeText(activity);
		if(phone != null && !"".equals(phone))
		{
			String hotlineStr = ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_hotline"));
			hotlineText.setText(hotlineStr.replace("x", phone));
		}
		if(qq != null && !"".equals(qq))
		{
			String qqStr = ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_qq"));
			qqText.setText(qqStr.replace("x", qq));
		}
		
		serviceLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_s_4"));
		// The service layout is hidden when FLAG_02 is 0 and shown for any other value.
		if(DevBase.PermissionFlags.FLAG_02 == 0)
			serviceLayout.setVisibility(View.GONE);
		else 
			serviceLayout.setVisibility(View.VISIBLE);
    }
	
	LinearLayout serviceLayout;

	@Override
	protected void onAttachedToWindow()
	{
		activity.showTitleBar(true); 
		activity.showMenuItems(0, 2);
	
		activity.setTitleDesc(0, ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_login_contactus_tv1")));
		super.onAttachedToWindow();
	}
	
	@Override
    protected void onDetachedFromWindow()
	{
		activity.showTitleBar(false);
		activity.setTitleDesc(8, "");
		activity.showMenuItems(View.GONE, View.VISIBLE);
		super.onDetachedFromWindow();
	}
	
	

}
