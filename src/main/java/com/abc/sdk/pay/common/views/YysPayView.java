/*
 * Handles the pay types that PayListView maps to it. It finds the first charge item in
 * activity.chargeLists with the given pay type and shows that item's channels as a grid of price
 * buttons. createView inflates the layout and picks selectedItem. initViews then fills the help
 * reminder and attaches YysOptionAdapter, which reads selectedItem.channels. Pressing a button
 * passes that channel and the pay type to activity.startDoYysPay with false.
 */
package com.abc.sdk.pay.common.views;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.abc.sdk.common.util.DensityUtil;
import com.abc.sdk.pay.PayActivity;
import com.abc.sdk.pay.PayPage;
import com.abc.sdk.pay.common.entity.ChargeChannel;
import com.abc.sdk.pay.common.entity.ChargeItem;
import com.abc.sdk.utils.ResUtil;

public  class YysPayView extends PayPage{
    protected PayActivity activity;
	protected Context context;
	protected View rootView;
	protected Dialog dialog = null;
	private int payType =0;
	private GridView optionGrid;
	private ChargeItem selectedItem;
	private RelativeLayout reminderLayout= null;
	private TextView helpText = null;
	public YysPayView(PayActivity activity,int payType )
	{
		this.activity = activity;
		this.payType = payType;
		// Inflation and resource reads use this base context, while ResUtil ids are looked up
		// through activity.
		this.context = activity.getBaseContext();
	}
	
	@Override
	public void bindData() {
			
	}

	private void initViews()
	{
		reminderLayout =(RelativeLayout) rootView.findViewById(ResUtil.getId(activity, "abc_yyspay_reminder"));
		helpText = (TextView)rootView.findViewById(ResUtil.getId(activity, "abc_yys_help_info"));
		// The reminder is visible only when the help info is neither null nor empty. Otherwise it
		// is GONE and takes no space.
		if(selectedItem!=null&&selectedItem.getHelpInfo()!=null&&!"".equals(selectedItem.getHelpInfo())){
			reminderLayout.setVisibility(View.VISIBLE);
			 helpText.setText(Html.fromHtml(selectedItem.getHelpInfo()));
		}else{
			reminderLayout.setVisibility(View.GONE);
	    }
		 optionGrid = (GridView)rootView.findViewById(ResUtil.getId(activity, "abc_yys_options_gv"));
		 optionGrid.setAdapter(new YysOptionAdapter());
		
	}
	@Override
	public View createView() {
		rootView = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(activity,
				 "abc_yys_pay"), null);
		// The break keeps the first match. When no item has this pay type, selectedItem stays null
		// and initViews hides the reminder.
		for (ChargeItem item : activity.chargeLists) {
			if(item.getPayType() ==payType )
			{
				selectedItem = item;
				break;
			}
		}
		// initViews reads selectedItem, so it must run after the search loop.
		initViews();
		return rootView;
	}
	void startPay(ChargeChannel price){
		activity.startDoYysPay(price,payType, false);		
	}
	
	class YysOptionAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			return selectedItem.channels.size();
		}

		@Override
		public Object getItem(int arg0) {
			
			return selectedItem.channels.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			
			return arg0;
		}

		@Override
		public View getView(int arg0, View view, ViewGroup arg2) {
			final ChargeChannel channel =selectedItem.channels.get(arg0); 
			 Button price;
			 // A recycled button is reused as is. A new one gets full width and a 35dp height only
			 // in portrait, and no layout params here in landscape.
			 if (view != null) {
				 price = (Button) view;
			 } else {
			    	price = new  Button(activity.getBaseContext());
				 if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
				 {
			        price.setLayoutParams(new AbsListView.LayoutParams(
		                       AbsListView.LayoutParams.MATCH_PARENT,  DensityUtil.dip2px(context,35)));
				 }
			    }
			     // Background, padding, text and listener are set on every call because a recycled
			     // button may have been bound to another channel.
			     price.setBackgroundDrawable(context.getResources().getDrawable(ResUtil.getDrawableId(context, "abc_login_bt_s")));

				 if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
				 {
			    	 price.setPadding(DensityUtil.dip2px(context,5),DensityUtil.dip2px(context,5), 
			    			 DensityUtil.dip2px(context,5),DensityUtil.dip2px(context,5));
				 }
			    // The int cast drops any fraction, so a price of 10.5 would show as 10 followed by
			    // the unit string.
			    price.setText((int) channel.price + context.getString(ResUtil.getStringId(context, "abc_pay_unit_price")));
                price.setTextColor(Color.WHITE);
			    // A new listener on each bind captures this position's channel, so a recycled
			    // button pays for the channel it now shows.
			    price.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						startPay(channel);
					}
				});
			
				
			return price;
		}
		
		
		
		
	}

}
