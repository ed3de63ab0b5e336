/*
 * Shows the activity's charge items in a grid, highlights one, and swaps the right-hand page of
 * PayActivity to match the chosen pay type. createView inflates the layout and calls bindData.
 * bindData builds ChargeAdapter over activity.chargeLists, wires the click listener and calls
 * refreshSelection. refreshSelection preselects the item whose pay type equals
 * PayToast.getLastPayType, or shows PayHelpView when none matches. Clicks and that preselection
 * both go through selectItem, which stores selectedIndex and invalidates the adapter so getView
 * redraws the highlight.
 */
package com.abc.sdk.pay.common.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.sdk.pay.PayActivity;
import com.abc.sdk.pay.PayPage;
import com.abc.sdk.pay.alipay.AlipayPayDialog;
import com.abc.sdk.pay.caifutong.CaifutongPayPage;
import com.abc.sdk.pay.card.CardPayView;
import com.abc.sdk.pay.qrcode.ChargeDialog;
import com.abc.sdk.pay.common.entity.ChargeItem;
import com.abc.sdk.pay.common.tracking.PayToast;
import com.abc.sdk.pay.kuai.KuaiPayPage;
import com.abc.sdk.pay.qq.QqPayDialog;
import com.abc.sdk.pay.weixin.WeixinPayView;
import com.abc.sdk.utils.ResUtil;

public class PayListView extends PayPage{
	PayActivity activity;
	
	PayGridView gridView;
	
	ChargeAdapter adapter;
	View rootView;
	/**
	 * -1 matches no grid position, so until selectItem runs every cell gets the normal background.
	 */
	private int selectedIndex = -1;//记录选中条目，刷新时高亮选中条目
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			// The item comes from the adapter at the clicked position, so the index passed on is
			// the same one getView compares with selectedIndex.
			final ChargeItem item = (ChargeItem) arg0.getAdapter().getItem(arg2);
			selectItem(item, arg2);
		}
	};
	
	public PayListView(PayActivity activity){
		this.activity = activity;
	}

	/**
	 * 选择支付方式
	 * @param item
	 */
	private void selectItem(ChargeItem item, int selectIndex){
		// Maps the pay type to a page. For example, type 25 builds YysPayView(activity, 25), which
		// replaceRight shows before the index is stored. Types without a case, such as 80, which
		// has an icon in getView, fall to default and only move the highlight.
		int payType = item.getPayType();
		
		PayPage page = null;
		switch(payType){
		
		case 3:
		case 6:
		case 7:
			page = new CardPayView( activity, payType) ;
			break;
		case 25:
		case 26:
		case 28:
			page = new YysPayView( activity, payType) ;
			break;
		case 13:
			page = new AlipayPayDialog( activity, payType) ;
			break;
		case 14:
		    page = new CaifutongPayPage( activity, payType) ;
		    break;
		case 123:
			page = new ChargeDialog( activity, payType) ;
			break;
		case 22:
		case 23:
		case 222:
		case 223:
			page =  new WeixinPayView( activity, payType) ;
			break;
		case 21:
			page =  new KuaiPayPage( activity, payType) ;
			break;
			//QQ支付
			case 70:
			     page = new QqPayDialog( activity, payType) ;
			     break;
			default:
				// 无对应页面时只刷新选中状态
				this.selectedIndex = selectIndex;
				this.adapter.notifyDataSetInvalidated();
				return;
		}
		 activity.replaceRight(page);
		this.selectedIndex = selectIndex;
		// Invalidating makes the grid rebuild its cells, so getView checks selectedIndex again for
		// every position.
		this.adapter.notifyDataSetInvalidated();
		
	}
	
	@Override	
	public View createView() {
		rootView = LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "abc_pay_paylist_view"), null);
		// The inflated layout must hold a PayGridView under this id, or the cast fails.
		gridView = (PayGridView)rootView.findViewById(ResUtil.getId(activity, "abc_paylist"));
		// bindData uses gridView, so it can only run after the lookup above.
		bindData();
		return rootView;
	}

	@Override
	public void bindData() {
		
		adapter = new ChargeAdapter(activity.chargeLists);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClickListener);
		// refreshSelection reads from adapter, so it must follow the adapter's creation.
		refreshSelection();
	}

	//刷新
	public void refreshSelection(){
		//默认选中上次支付方式
		int lastPayType =  PayToast.getLastPayType(activity);
		ChargeItem selectItem = null;
		int selectIndex = -1;
		// The loop does not break, so when several items share the last pay type the last one
		// wins. With matches at 1 and 4, index 4 is selected.
		for (int i = 0; i < adapter.getCount(); i++) {
			final ChargeItem item = (ChargeItem) adapter.getItem(i);
			if (lastPayType == item.getPayType()) {
				selectIndex = i;
				selectItem = item;
			} 
		}
		// Both values are set together in the loop. When nothing matched, including an empty list,
		// the help page is shown and selectedIndex keeps its old value.
		if (selectItem != null && selectIndex != -1) {
			selectItem(selectItem, selectIndex);	
		}else {
			PayHelpView helpView =new PayHelpView(activity);
			activity.replaceRight(helpView);
		}
	}

	/**
	 * Caches the views of one cell and is stored as that cell's tag, so recycled cells skip the
	 * findViewById lookups.
	 */
	class PayItemHolder{
		public LinearLayout container;
		public ImageView icon;
		public TextView title;
	}

	class ChargeAdapter extends BaseAdapter{
		private ChargeItem[] chargeItems;

		public ChargeAdapter(ChargeItem[] chargeItems){
			this.chargeItems = chargeItems;
		}

		@Override
		public int getCount() {
			// Reads the array length directly, so the array passed in must be non-null.
			return chargeItems.length;
		}

		@Override
		public Object getItem(int position) {
			return chargeItems[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PayItemHolder holder;

			// Only a new cell is inflated and given a holder. A recycled cell gets its holder back
			// from getTag.
			if( null == convertView ){
				convertView = LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "abc_pay_paylist_adaper"), null);
				holder = new PayItemHolder();
				holder.container = (LinearLayout) convertView;
				holder.icon = (ImageView)holder.container.findViewById(ResUtil.getId(activity, "abc_pay_paylist_iv"));
				holder.title = (TextView)holder.container.findViewById(ResUtil.getId(activity, "abc_pay_paylist_tv"));
				convertView.setTag(holder);
			}else {
				holder = (PayItemHolder) convertView.getTag();
			}
			
			ChargeItem item = chargeItems[position];
			// Both branches set the background because a recycled cell may still carry the
			// highlight of another position.
			if (selectedIndex== position) {
				//选中
				holder.container.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_paylist_sel_bg"));
			}else {
				//未选中
				holder.container.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_paylist_bg"));
			}
			int payType = item.getPayType();
			// Pay types with no case set no icon here, so the cell keeps whatever icon background
			// it already had.
			switch( payType ){
			case 13:
				holder.icon.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_zhifubao"));
				break;
			case 22:
			case 23:
			case 222:
			case 223:
				holder.icon.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_weixin_icon"));
				break;
			case 14:
				holder.icon.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_caifutong"));
				break;
		case 6:
			holder.icon.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_liantong"));
			break;
		case 3:
			holder.icon.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_yidong"));
			break;
		case 7:
			holder.icon.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_zycard"));
			break;
		case 80:
			holder.icon.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_jd_icon"));
			break;
			//QQ支付
		case 70:
			holder.icon.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_qq_icon"));
			break;
		// Types 13 and 123 use the same drawable.
		case 123:
			holder.icon.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_zhifubao"));
			break;
		case 21:
			holder.icon.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_kuai"));
			break;
			}
			holder.title.setText(item.getName());

			return convertView;
		}

	}

}
