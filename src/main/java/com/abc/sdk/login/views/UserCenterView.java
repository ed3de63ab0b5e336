/*
 * Shows the user-center menu with two entries, account management and the privacy agreement. Each
 * entry can be opened by tapping its row or its go button, which pushes the matching view onto the
 * BaseActivity stack. Attach and detach set up and restore the activity's title and bars.
 */
package com.abc.sdk.login.views;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.utils.ResUtil;

public class UserCenterView extends BaseView {
	BaseActivity activity = null;
	Button accountManagerButton;
	Button privacyButton;

	LinearLayout accountManagerLayout;
	LinearLayout privacyLayout;

	public UserCenterView(BaseActivity context) {
		super(context, ResUtil.getLayoutId(context, "abc_user_center_view"));
		activity = context;
		initViews();
	}

	private void initViews() {
		accountManagerLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_account_manager_layout"));
		accountManagerLayout.setOnClickListener(this);

		privacyLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_user_private_agreement_layout"));
		privacyLayout.setOnClickListener(this);

		accountManagerButton = (Button) findViewById(ResUtil.getId(activity, "abc_account_manager_go"));
		accountManagerButton.setOnClickListener(this);

		privacyButton = (Button) findViewById(ResUtil.getId(activity, "abc_user_private_agreement_go"));
		privacyButton.setOnClickListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		activity.showTitleBar(true);
		// On attach the title bar shows the user-center title and the bottom bar is hidden.
		activity.showBottomBar(false);
		String title = ResourceHelper.getString(getContext(), ResUtil.getStringId(getContext(), "abc_dragon_user_center"));

		activity.setTitleDesc(View.VISIBLE, title);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {

		activity.showTitleBar(false);
		// On detach the title bar is hidden, and showMenuItems is called with GONE then VISIBLE.
		activity.showMenuItems(View.GONE, View.VISIBLE);
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		// Each entry opens the same view from either its row or its go button; any other id is
		// ignored.
		if (id == ResUtil.getId(activity, "abc_account_manager_layout") || id == ResUtil.getId(activity, "abc_account_manager_go")) {

			activity.pushViewToStack(new AccountManagementView(activity));
		} else if (id == ResUtil.getId(activity, "abc_user_private_agreement_layout") || id == ResUtil.getId(activity, "abc_user_private_agreement_go")) {

			activity.pushViewToStack(new PolicyPrivacyView(activity));
		} else {
			return;
		}
	}

}
