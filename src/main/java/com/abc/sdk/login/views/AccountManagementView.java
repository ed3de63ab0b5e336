/*
 * Account management menu shown inside a BaseActivity's view stack. initViews looks up every row
 * and button, picks the operation list or the account info panel by last login type, and binds the
 * auto-login switch to DeviceIdentity. On each attach, onAttachedToWindow sets the title and
 * chooses the visible rows from the stored nickname and a pay-detail flag. onClick maps a tapped
 * row or its arrow button to a new page and pushes it onto the activity stack, and
 * onDetachedFromWindow restores the title bar and menu items.
 */
package com.abc.sdk.login.views;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.util.DeviceIdentity;
import com.abc.sdk.common.util.PrefStore;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.utils.ResUtil;

/**
 * Description:账号管理的界面
 */
public class AccountManagementView extends BaseView {
	/**
	 * Typed as BaseActivity because the title, bottom bar, menu item and view stack calls below
	 * all go through it.
	 */
	BaseActivity activity = null;
	LinearLayout bindLayout, unbindLayout, modifyLayout, changeLayout, delAccountLayout,
			detailLayout;
	LinearLayout operationLayout;
	RelativeLayout accountInfoLayout;
	Button bindButton, unbindButton, modifyButton, changeButton, extraButton, detailButton;
	Switch autoLoginSwitch;

	public AccountManagementView(BaseActivity activity) {
		super(activity, ResUtil.getLayoutId(activity, "abc_account_manage_view"));
		this.activity = activity;
		initViews();
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		operationLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_mc_acct_operation_layout"));
		accountInfoLayout = (RelativeLayout) findViewById(ResUtil.getId(activity, "abc_mc_acct_info_layout"));
		
		// Login types 1, 11 and 14 show the operation rows and hide the account info panel; any
		// other value, for example 2, does the reverse.
		int loginType = SdkBaseInfo.getLastLoginType(getContext());
		if(1 == loginType || 11 == loginType 
				 || 14 == loginType ){
			accountInfoLayout.setVisibility(View.GONE);
			operationLayout.setVisibility(View.VISIBLE);
		}else{
			accountInfoLayout.setVisibility(View.VISIBLE);
			operationLayout.setVisibility(View.GONE);
		}
		
		bindLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_mc_bind_layout"));
		bindLayout.setOnClickListener(this);
		// Highlights the row while the finger is down and clears it on release; returning false
		// leaves the event unconsumed so the click listener still fires.
		bindLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bindLayout.setBackgroundColor(0xfff5f4ed);
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					bindLayout.setBackgroundColor(Color.TRANSPARENT);
				}
				return false;
			}
		});
		unbindLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_mc_unbind_layout"));
		unbindLayout.setOnClickListener(this);
		unbindLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					unbindLayout.setBackgroundColor(0xfff5f4ed);
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					unbindLayout.setBackgroundColor(Color.TRANSPARENT);
				}
				return false;
			}
		});
		detailLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_mc_detail_layout"));
		detailLayout.setOnClickListener(this);
		detailLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					detailLayout.setBackgroundColor(0xfff5f4ed);
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					detailLayout.setBackgroundColor(Color.TRANSPARENT);
				}
				return false;
			}
		});
		modifyLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_mc_modify_layout"));
		modifyLayout.setOnClickListener(this);
		modifyLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					modifyLayout.setBackgroundColor(0xfff5f4ed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					modifyLayout.setBackgroundColor(Color.TRANSPARENT);
				}
				return false;
			}
		});
		changeLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_mc_change_layout"));
		changeLayout.setOnClickListener(this);
		changeLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bindLayout.setBackgroundColor(0xfff5f4ed);
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					bindLayout.setBackgroundColor(Color.TRANSPARENT);
				}
				return false;
			}
		});
		// Unlike the other rows, this one also clears its highlight on ACTION_OUTSIDE.
		delAccountLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_mc_del_account_layout"));
		delAccountLayout.setOnClickListener(this);
		delAccountLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					delAccountLayout.setBackgroundColor(0xfff5f4ed);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					delAccountLayout.setBackgroundColor(Color.TRANSPARENT);
				}
				return false;
			}
		});
		// The arrow buttons share this view as click listener, and onClick treats each button id
		// the same as its row id.
		modifyButton = (Button) findViewById(ResUtil.getId(activity, "abc_mc_modify_go"));
		modifyButton.setOnClickListener(this);
		bindButton = (Button) findViewById(ResUtil.getId(activity, "abc_mc_bind_go"));
		bindButton.setOnClickListener(this);
		changeButton = (Button) findViewById(ResUtil.getId(activity, "abc_mc_change_go"));
		changeButton.setOnClickListener(this);
		unbindButton = (Button) findViewById(ResUtil.getId(activity, "abc_mc_unbind_go"));
		unbindButton.setOnClickListener(this);
		detailButton = (Button) findViewById(ResUtil.getId(activity, "abc_mc_detail_go"));
		detailButton.setOnClickListener(this);
		
		// The switch may be absent from the layout, hence the null check. It starts from the saved
		// auto-login setting and writes every change straight back, so no separate save step
		// exists.
		autoLoginSwitch = (Switch) findViewById(ResUtil.getId(activity, "abc_mc_autologin_go"));
		if(autoLoginSwitch != null){
			autoLoginSwitch.setTextOff("");
			autoLoginSwitch.setTextOn("");
			autoLoginSwitch.setChecked(DeviceIdentity.isAutoLogin(activity));
			autoLoginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					DeviceIdentity.saveAutoLogin(activity, isChecked);
				}
			});
		}
	}

	/**
	 * 加载view到主界面，并显示标题
	 */
	@Override
	protected void onAttachedToWindow() {
		// Runs on every attach, so coming back to this view from a pushed page re-reads the
		// nickname and the pay switch.
		activity.showTitleBar(true);
		activity.showBottomBar(false);
		String string = ResourceHelper.getString(getContext(), ResUtil.getStringId(getContext(), "abc_m_title_acct"));
		activity.setTitleDesc(0, string);
		changeLayout.setVisibility(View.GONE);
		// An empty or missing nickname offers binding; any non-empty nickname offers unbinding
		// instead. The change row stays hidden in both cases.
		if(SessionPrefs.getNickname(activity) == null || "".equals(SessionPrefs.getNickname(activity))){
			bindLayout.setVisibility(View.VISIBLE);
			changeLayout.setVisibility(View.GONE);
			unbindLayout.setVisibility(View.GONE);
		} else{
			bindLayout.setVisibility(View.GONE);
			unbindLayout.setVisibility(View.VISIBLE);
		}
		// Reads the dealPaySwitch flag from the THIRDSWITCH store; true shows the detail row.
		if (PrefStore.getBoolean(activity, "THIRDSWITCH",
				"dealPaySwitch")) {
			detailLayout.setVisibility(View.VISIBLE);
		} else {
			detailLayout.setVisibility(View.GONE);
		}
		super.onAttachedToWindow();
	}

	/**
	 * 页面跳转添加
	 */
	@Override
	public void onClick(View v) {
		// At most one page is created per click; an id matching no branch leaves view null and
		// nothing is pushed.
		BaseView view = null;
		if (v.getId() == ResUtil.getId(activity, "abc_mc_modify_layout")
				|| v.getId() == ResUtil.getId(activity, "abc_mc_modify_go")) {
			// The modify page receives the session token and false.
			view = new ModifyPasswordView(activity, SessionPrefs.getToken(activity), false);
		} else if (v.getId() == ResUtil.getId(activity, "abc_mc_bind_layout")
				|| v.getId() == ResUtil.getId(activity, "abc_mc_bind_go")) {
			view = new BindPhoneView(activity);
		} else if (v.getId() == ResUtil.getId(activity, "abc_mc_unbind_layout")
				|| v.getId() == ResUtil.getId(activity, "abc_mc_unbind_go")) {
			// Unbind and change both open UnbindPhoneView, differing only in the boolean passed.
			view = new UnbindPhoneView(activity, false);
		}else if (v.getId() == ResUtil.getId(activity, "abc_mc_change_layout")
				|| v.getId() == ResUtil.getId(activity, "abc_mc_change_go")) {
			view = new UnbindPhoneView(activity, true);
		}else if (v.getId() == ResUtil.getId(activity, "abc_mc_change_layout")
				|| v.getId() == ResUtil.getId(activity, "abc_mc_change_go")) {
			view = new UnbindPhoneView(activity, true);
		}
		else if (v.getId() == ResUtil.getId(activity, "abc_mc_detail_layout")
				|| v.getId() == ResUtil.getId(activity, "abc_mc_detail_go")) {
			view = new PayDealView(activity, 0);
		} else if (v.getId() == ResUtil.getId(activity, "abc_mc_del_account_layout")
				|| v.getId() == ResUtil.getId(activity, "abc_mc_del_account_go")) {
			view = new DelAccountView(activity);
		}
		if (view != null) {
			activity.pushViewToStack(view);
		}
	}

	/**
	 * 去除标题
	 */
	@Override
	protected void onDetachedFromWindow() {
		// Undoes the title shown on attach and sets the menu items back to GONE and VISIBLE for
		// whatever view is shown next.
		activity.showTitleBar(false);
		activity.showMenuItems(View.GONE, View.VISIBLE);
		super.onDetachedFromWindow();
	}

}
