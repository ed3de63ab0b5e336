/*
 * Asks the user to confirm a login started by scanning a QR code. The scanned code is stored at
 * construction. Confirm first checks the network, then runs a background request through LoginApi
 * and shows a waiting dialog. The result is reported with a toast only on failure, and the
 * activity is finished either way. Cancel finishes the activity without sending any request.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.JsonParser;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.util.StringUtil;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.request.QrCodeLoginReq;
import com.abc.sdk.utils.ResUtil;

public class QrCodeLoginconfirmView extends BaseView{
	BackgroundTask<BaseResult> loginResult = null;
	private Button confirmButton;
	private Button cancelButton;
	BaseActivity activity;
	private BackgroundTask<String> loginTask = null;
	private boolean cancelled = false;
	private String qrCode ="";

	public QrCodeLoginconfirmView(BaseActivity activity , String QrCode) {
		super(activity, ResUtil.getLayoutId(activity, "abc_qrcode_login_comfirm_view"));
		this.activity = activity;	
		qrCode = QrCode;
		initViews();

		
	}
	private void confirmLogin(final String QrCode) {
		// With no network, a toast is shown and no task starts; the activity stays open so the
		// user can retry.
		if(!NetworkUtil.isNetworkAvailable(activity)){
			activity.showToastMsg(ResourceHelper.getString(getContext(),ResUtil.getStringId(activity, "abc_no_netwrok_connected")));
            return;
        }
		loginTask = new BackgroundTask<String>() {
            protected void handleResult(String result) {
            	// The waiting dialog is dismissed before the cancelled check, so it is closed even
            	// when the result is ignored.
            	activity.cancelWaitingDialog();
                if(cancelled){
                    return;
                }
                String defaultMessage = activity.getResources().getString(ResUtil.getStringId(activity, "abc_no_netwrok_connected"));
                if(!StringUtil.isBlank(result)){
                    BaseResult loginRet = JsonParser.fromJson(BaseResult.class, result);
                    // Code 0 means success and shows nothing; a null parse result falls back to
                    // the default no-network message.
                    if(loginRet != null && loginRet.code == 0){
                    	
                    } else {
                        activity.showToastMsg(loginRet!=null?loginRet.message:defaultMessage);
                    }
                } else{
                	activity.showToastMsg(defaultMessage);
                }
                // Reached after success, failure, and a blank response alike, so any completed
                // request closes the activity.
                activity.finish();
            }

            protected String requestLogin() {
                // The request carries the scanned code, the fixed value 3 and the stored VIP level
                // converted to a string.
                return LoginApi.getInstance(activity).qrCodeLogin(new QrCodeLoginReq(QrCode,3, String.valueOf(SessionPrefs.getVipLevel(activity))));
            }

            @Override
            protected String doInBackground() {
                return requestLogin();
            }

            @Override
            protected void onPostExecute(String result) {
                handleResult(result);
            }

            @Override
            protected void onCancelled() {
               
            }

			@Override
			public Activity getOwnerActivity() {
				return activity;
			}
        };
        loginTask.execute();
        // The waiting dialog is shown right after execute and is dismissed in handleResult.
        activity.showWaitingDialog();
	
	}

	private void initViews() {


		confirmButton = (Button) findViewById(ResUtil.getId(activity, "qrcode_login_confirm"));
		confirmButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(ResUtil.getId(activity, "qrcode_login_cancel"));
		cancelButton.setOnClickListener(this);
		
	
	
	}

	@Override
	protected void onAttachedToWindow() {	
		activity.showTitleBar(false);
		
        
		super.onAttachedToWindow();
	
	}
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == ResUtil.getId(activity, "qrcode_login_confirm") ) {
			confirmLogin(qrCode);
        } else if (id == ResUtil.getId(activity, "qrcode_login_cancel")) {
        	// Cancel closes the activity directly; no request is sent for the scanned code.
        	activity. finish();

        }
	}

	@Override
	protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
	}
}
