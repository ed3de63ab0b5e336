/*
 * Lists payment records in a ListView one page at a time: for the current month when mode is 0,
 * and for the previous month otherwise. Scrolling to the end of the list starts a LoadRecordsTask
 * for the next page while a loading footer shows. The loading flag keeps other scroll callbacks
 * from starting a second request, and totalPages, taken from each response, caps the page number.
 * A good page is appended to PayDealAdapter and the footer is removed. A failed page rolls
 * pageIndex back and sets failed, which the next scroll gesture clears. After detaching, finished
 * makes late results be dropped.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.JsonParser;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.model.ChargeDetailResp;
import com.abc.sdk.login.model.PayDealItem;
import com.abc.sdk.login.request.ChargeDetailReq;
import com.abc.sdk.utils.ResUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PayDealView extends BaseView implements AbsListView.OnScrollListener {
	
	BaseActivity activity = null;

	LinearLayout headerLayout = null;
	LinearLayout loadingFooter;
	ListView listView = null;
	/**
	 * Set on detach; applyRecords then returns at once, leaving loading set, so no further page is
	 * requested.
	 */
	boolean finished = false;

	PayDealAdapter adapter;
	int mode;
	
	/**
	 * Number of the last page requested. It starts at 0, and totalPages starts at 1, so the first
	 * time the end is reached page 1 is asked for.
	 */
	int pageIndex  =  0;
	int totalPages = 1;
	// True while a page request is out, so scroll callbacks meanwhile ask for nothing more.
	boolean loading = false;
	// True after a page failed, until the user scrolls the list again.
	boolean failed = false;

	/**
	 * mode picks the month queried and the deal menu shown: 0 means the current month, and any
	 * other value means the previous month.
	 */
	public PayDealView(BaseActivity parent, int mode) {
		
		super(parent, ResUtil.getLayoutId(parent, "abc_pay_deal_view"));

		activity = parent;
		this.mode = mode;

		initViews();
	}
	
	private void initViews() {

		headerLayout = (LinearLayout)findViewById(ResUtil.getId(activity, "abc_paydeal_head"));
		headerLayout.setBackgroundColor(Color.parseColor("#313133"));

		listView = (ListView)findViewById(ResUtil.getId(activity, "abc_paydeal"));
		addLoadingFooter(listView);
		listView.setOnScrollListener(this);

	}

	/**
	 * Builds a centred row holding a spinner and a text label, then adds it as a non-selectable
	 * footer with no data.
	 */
	public void addLoadingFooter(ListView listView) {
		
		//define the footer
        //add the elements into the layout linearLayout
        loadingFooter         = new LinearLayout(activity);
        loadingFooter.setOrientation(LinearLayout.HORIZONTAL);

        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setPadding(0, 0, 15, 0);
        loadingFooter.addView(progressBar, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        TextView loadingText = new TextView(activity);
        loadingText.setText("加载中...");
        loadingText.setGravity(Gravity.CENTER_VERTICAL);
        loadingFooter.addView(loadingText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        loadingFooter.setGravity(Gravity.CENTER);

        //add the footer object to the listview object
        listView.addFooterView(loadingFooter,null,false);

        //no adapter until the first page is loaded
        listView.setAdapter(null);
    }

	@Override
	protected void onAttachedToWindow() {
		activity.showTitleBar(true);
		// Tells the host which deal menu to show: 1 for mode 0, 2 for any other mode.
		activity.showMenuDeal(View.VISIBLE, ((mode == 0) ? 1 : 2));
		
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		activity.showTitleBar(false);
		activity.showMenuDeal(View.GONE, 0);
		
		finished = true;
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * The count includes the footer. With no adapter, the footer alone gives 0 + 1 == 1, so the
	 * first call requests page 1. With 10 records, a first visible item of 4 and 7 visible rows
	 * give 11, which matches the total and requests the next page.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {

			if (!loading && !failed && pageIndex < totalPages) {
				
				loading = true;
				pageIndex++;
				
				// The first page uses the footer added in addLoadingFooter.
				if (pageIndex != 1) {
				    listView.addFooterView(loadingFooter);
				}
				
				new LoadRecordsTask().execute();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any drag or fling clears failed, so the failed page can be requested again by the next
		// onScroll.
		if (scrollState != SCROLL_STATE_IDLE) {
			failed = false;
		}
	}
	
	class LoadRecordsTask extends BackgroundTask {

		@Override
		protected void onCancelled() {}

		/**
		 * Turns the chosen month into an int of six digits, year then month, and pairs it with
		 * pageIndex in a ChargeDetailReq. It returns the raw JSON string from queryChargeDetail.
		 */
		protected String fetchRecords() {
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
	        Date currentDate     = null;
			
			if (mode == 0) {
				currentDate = new Date();
			}else {
				
		      Calendar c = Calendar.getInstance();
		      c.setTime(new Date()); //当前日期  
		      // add keeps the day within the shorter month (31 March gives 28 or 29 February) and
		      // goes back from January to December of the previous year.
		      c.add(Calendar.MONTH, -1);  
		      currentDate = c.getTime(); //上个月日期
			}
	        
			final int tm = Integer.parseInt(sdf.format(currentDate));
			
			ChargeDetailReq request = new ChargeDetailReq(pageIndex, tm);
			
			return LoginApi.getInstance(activity).queryChargeDetail(request);
		}

		@Override
		protected Object doInBackground() {
			return fetchRecords();
		}

		@Override
		protected void onPostExecute(Object result) {
			
			applyRecords((String)result);
			
		}
		
		/**
		 * Parses the body twice: first as BaseResult to read code and message, then, only when
		 * code is 0, as ChargeDetailResp for the records.
		 */
		protected void applyRecords(String info) {
			
			if (finished)
				return;
			loading = false;
			
			ChargeDetailResp resp = null;
			BaseResult commonResp = (BaseResult)JsonParser.fromJson(BaseResult.class, info);
			
			if (commonResp != null) {
				if (commonResp.code == 0) {
					
					resp = (ChargeDetailResp)JsonParser.fromJsonNamed(ChargeDetailResp.class, info);
					if (resp != null) {
						
						if (resp.details != null && resp.details.length > 0) {
							
							// The response's chargeType becomes the page limit that onScroll
							// checks. A page with no details leaves both that limit and the
							// adapter unchanged but still counts as loaded.
							totalPages = (resp.chargeType);
							
							final List<PayDealItem> payDealitems = new ArrayList<PayDealItem>();
							for (final PayDealItem item : resp.details) {
								payDealitems.add(item);
							}
					   	  	   // The first non-empty page creates the adapter and attaches it;
					   	  	   // later pages append to its list.
					   	  	   if (adapter != null) {
						   			adapter.appendItems(payDealitems);
						   	  	    } else {
									adapter = new PayDealAdapter(payDealitems);
									listView.setAdapter(adapter);
						       	  		}
						}
					}
					
					listView.removeFooterView(loadingFooter);
					return;
				}
			}
			// A failed page is asked for again once the user scrolls; its footer goes, and the
			// message says why.
			pageIndex--;
			failed = true;
			listView.removeFooterView(loadingFooter);
			// Shows the server's message when the body parsed and carried a non-empty one.
			// Otherwise it shows the network-error string, which also covers a body that did not
			// parse.
			activity.showToastMsg(commonResp != null && commonResp.message != null && !"".equals(commonResp.message)
					? commonResp.message : ResourceHelper.getString(activity, ResUtil.getStringId(activity, "abc_netwrok_error")));
		}

		@Override
		public Activity getOwnerActivity() {
			return activity;
		}
	}
	
	class PayDealAdapter extends BaseAdapter {
		
		private List<PayDealItem> items = null;
		
		public PayDealAdapter(List<PayDealItem> list) {
			items = list;
		}
		
		/**
		 * Adds to the list the adapter was built with, so the first page's ArrayList grows in
		 * place, then notifies the ListView so that it redraws.
		 */
		public void appendItems(List<PayDealItem> list) {
			
			for (int i = 0; i < list.size(); i++) {
				items.add(list.get(i));
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when the ListView supplies one and inflates abc_pay_deal_item
		 * otherwise. It sets all three texts on each call, so a recycled row shows only this
		 * item's values. A null or empty time or title is shown blank; otherwise the time is
		 * trimmed and its characters 5 through 15 are shown.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LinearLayout itemLayout = (LinearLayout)convertView;

			if (itemLayout == null) {
				
				itemLayout = (LinearLayout)LayoutInflater.from(activity).inflate(
			   			ResUtil.getLayoutId(activity, "abc_pay_deal_item"), null);
			}
			
			TextView timeView = (TextView)itemLayout.findViewById(ResUtil.getId(activity, "abc_paydeal_textView1"));
			if (items.get(position).time == null || items.get(position).time.length() == 0) {
				timeView.setText("");
			}else {
				timeView.setText(items.get(position).time.trim().substring(5, 16));
			}
			
			TextView titleView = (TextView)itemLayout.findViewById(ResUtil.getId(activity, "abc_paydeal_textView2"));
			if (items.get(position).title == null || items.get(position).title.length() == 0) {
				titleView.setText("");
			}else {
				titleView.setText(items.get(position).title);
			}
			
			TextView amountView = (TextView)itemLayout.findViewById(ResUtil.getId(activity, "abc_paydeal_textView3"));
			amountView.setText(items.get(position).amount);
			
			return itemLayout;
		}
	}
}
