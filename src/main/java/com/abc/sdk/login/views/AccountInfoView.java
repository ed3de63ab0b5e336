/*
 * Shows the account name and nickname after a successful login. When the user taps either the
 * confirm button or the cancel icon, it saves a screenshot of itself under the app label, then
 * reports the login result to LoginActivity. createView inflates the layout and wires both
 * controls to onClick.
 */
package com.abc.sdk.login.views;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.sdk.LoginResult;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.flow.ImageSaver;
import com.abc.sdk.utils.ResUtil;

/**
 * Description:登录成功后的账号信息界面
 */
public class AccountInfoView extends BaseView implements View.OnClickListener {
	private LoginActivity activity = null;
	private LoginResult loginResult = null;
	private Button loginButton = null;
	/**
	 * Passed through to notifyLoginSucceeded; the value 1 also makes onClick back out and close
	 * the login pages first.
	 */
	private int loginType;
	private int style;
	
	public AccountInfoView(LoginActivity activity, String userName, String nickName, LoginResult loginResult,
			int loginType) {
		super(activity);
		setOrientation(LinearLayout.HORIZONTAL);
		this.activity = activity;
		this.loginResult = loginResult;
		this.loginType = loginType;
		View contentView = createView(activity, userName, nickName, loginResult);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(contentView);
	}

	/**
	 * 创建view
	 */
	private View createView(LoginActivity activity, String userName, String nickName, LoginResult loginResult) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		int layoutId = ResUtil.getLayoutId(activity, "abc_account_info_view");
		// Hides the activity title bar while this view is built; nothing in this class shows it
		// again.
		activity.showTitleBar(false);
		View view = inflater.inflate(layoutId, null);
		TextView accountTv = (TextView) view.findViewById(ResUtil.getId(activity, "abc_account_info_account"));
		TextView passwdTv = (TextView) view.findViewById(ResUtil.getId(activity, "abc_account_info_password"));
		accountTv.setText(userName);
		// The TextView with the password id displays the nickname.
		passwdTv.setText(nickName);
		ImageView cancelBtn = (ImageView) view.findViewById(ResUtil.getId(activity, "abc_account_info_cancel"));
		cancelBtn.setOnClickListener(this);
		loginButton = (Button) view.findViewById(ResUtil.getId(activity, "abc_user_account_info_btn"));
		loginButton.setOnClickListener(this);
		return view;
	}

	/**
	 * 点击事件的响应
	 */
	@Override
	public void onClick(View v) {
		// Both ids take the same path. The bitmap is captured from this view, so it records the
		// account info on screen. For login type 1 the activity backs out and closes its login
		// pages before notifyLoginSucceeded runs; for other types the pages stay open.
		if (v.getId() == ResUtil.getId(getContext(), "abc_user_account_info_btn")
				|| v.getId() == ResUtil.getId(activity, "abc_account_info_cancel")) {
			PackageManager packageManager  = activity.getPackageManager();
            String mAppName = (String) packageManager.getApplicationLabel(activity.getApplicationInfo());
            Bitmap bitmap= ImageSaver. captureView(activity , this, true);
            ImageSaver.saveBitmap(activity, bitmap, mAppName);
            if(1 == loginType){
            	activity.onBackPressed();
            	activity.closeLoginPages();
            }
        	LoginActivity.notifyLoginSucceeded(activity, loginResult, loginType);
		}
	}
}
