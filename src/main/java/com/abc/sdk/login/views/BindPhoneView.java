/*
 * Shows a phone-binding form in one of three modes: a plain bind form, a change-bind form that
 * shows the new number, or a done screen that only shows the bound number. The user requests an
 * SMS code, which locks the code button, and VerifyCodeManager then posts countdown messages to
 * handler, which update the button label. Submitting validates the three fields and runs
 * LoginApi.bindPhone on a BackgroundTask. handleResult then either reports back to
 * ManagementCenterActivity or replaces this view on the activity's view stack with a ResultView.
 * Attaching and detaching the view set and clear the activity's title bar to match the mode.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.DeviceIdentity;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.util.VerifyCodeManager;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.ManagementCenterActivity;
import com.abc.sdk.login.flow.InputValidator;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.model.InitExtraResp;
import com.abc.sdk.utils.ResUtil;

public class BindPhoneView extends BaseView
{
	/**
	 * Static, so every instance shares it: it is set false on attach and true on detach, so it
	 * reflects whichever view was most recently attached or detached.
	 */
	public static boolean detached = false;
	/**
	 * The what-code this view hands to VerifyCodeManager and then matches in handler; countdown
	 * messages carry the remaining count in msg.obj.
	 */
	public static final int MSG_GET_VCODE = 753951;
	
	BaseActivity activity;
	boolean changeBind = false;
	String username, newPhone;
	BackgroundTask<BaseResult> bindTask = null;
	VerifyCodeManager smsTask;
	AsyncTask<String, Integer, Integer> countdownTask = null;
	private static final int COUNTDOWN_SECONDS = 60;
	private String boundPhone="";
	private TextView alreadyBoundMsg = null;
	
	/**
	 * Built with no Looper argument, so it handles messages on the looper of the thread that
	 * creates the view. For MSG_GET_VCODE, msg.obj is read as a string: "0" restores the button,
	 * and any other value such as "45" becomes the label 45 followed by the again string. Other
	 * codes go to default handling.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == MSG_GET_VCODE)
			{
				String reCount = msg.obj.toString();
				if("0".equals(reCount))
				{
					resetVcodeButton();
				}
				else 
				{
					if(getVcodeButton!=null)
						getVcodeButton.setText(reCount+ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_get_vcode_again")));
				}
			}
			else
			{
				super.handleMessage(msg);
			}
		}
	};
	
	EditText usernameEdit, phoneEdit, codeEdit;
	LinearLayout changeBindLayout;
	TextView changeBindMsg;
	Button submitButton,getVcodeButton;
	ImageView userImg,vcodeImg,phoneImg;
	
	/**
	 * Plain bind form: changeBind is false, so initViews hides the change-bind notice and attach
	 * sets a single bind title.
	 */
	public BindPhoneView(BaseActivity ctx)
	{
		super(ctx, ResUtil.getLayoutId(ctx, "abc_bind_phone_view"));
		activity = ctx;
		changeBind = false;
		initViews();
	}
	
	/**
	 * This constructor never calls initViews, so every form field and button stays null here. Only
	 * alreadyBoundMsg is set up.
	 */
	public BindPhoneView(BaseActivity ctx , String phone)
	{
		super(ctx, ResUtil.getLayoutId(ctx, "abc_bind_phone_view_done"));
		activity = ctx;
		changeBind = false;
		boundPhone = phone;
		initBoundView();
	}
	
	/**
	 * Change-bind form: when changePhone is true, initViews shows the notice with newPhone filled
	 * in and attach shows the two-step title. The form's username field is still filled from
	 * SessionPrefs, not from the username argument.
	 */
	public BindPhoneView(BaseActivity ctx, boolean changePhone, String username, String newPhone)
	{
		super(ctx, ResUtil.getLayoutId(ctx, "abc_bind_phone_view"));
		activity = ctx;
		changeBind = changePhone;
		this.username = username;
		this.newPhone = newPhone;
		initViews();
	}
	
	/**
	 * Builds the done message by replacing each "x" in the string resource with boundPhone.
	 */
	private void initBoundView() {
		alreadyBoundMsg = (TextView)
				findViewById(ResUtil.getId(activity, "abc_already_binded_dis_msg"));
		String boundMsgText = ResourceHelper.getString(activity, ResUtil.getStringId(activity, "abc_already_finish_binding_phone"));
		boundMsgText = boundMsgText.replace("x", boundPhone);
		alreadyBoundMsg.setText(boundMsgText);
	}

	/**
	 * Finds each widget by resource name through ResUtil, registers this view as the click
	 * listener for the submit and code buttons, and sets up the focus icons and the optional
	 * change-bind notice.
	 */
	private void initViews()
	{
		submitButton = (Button) findViewById(ResUtil.getId(activity, "abc_bind_submit_btn"));
		submitButton.setOnClickListener(this);
		
		getVcodeButton = (Button) findViewById(ResUtil.getId(activity, "abc_get_verfiy_code_bt"));
		getVcodeButton.setOnClickListener(this);
		getVcodeButton.setEnabled(true);
		getVcodeButton.setSelected(false);
		
        usernameEdit = (EditText) findViewById(ResUtil.getId(activity, "abc_bind_username_et"));
        // The field shows SessionPrefs.getToken and is disabled, so the username that submitBind
        // and onClick validate and send is this stored value, not user input.
        String username = SessionPrefs.getToken(activity);
        usernameEdit.setText(username);
        usernameEdit.setEnabled(false);
        userImg = (ImageView) findViewById(ResUtil.getId(activity, "abc_bind_user_img"));
        userImg.setSelected(true);
        
        phoneImg = (ImageView) findViewById(ResUtil.getId(activity, "abc_bind_phone_img"));
        phoneEdit = (EditText) findViewById(ResUtil.getId(activity, "abc_bind_phonenumber_et"));
        // Each input's icon is selected only while that input has focus.
        phoneEdit.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if(hasFocus)
				{
					phoneImg.setSelected(true);
				}
				else {
					phoneImg.setSelected(false);
				}
			}
		}); 
        
        vcodeImg = (ImageView) findViewById(ResUtil.getId(activity, "abc_bind_vcode_img"));
        codeEdit = (EditText) findViewById(ResUtil.getId(activity, "abc_bind_code_et"));
        codeEdit.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if(hasFocus)
				{
					vcodeImg.setSelected(true);
				}
				else {
					vcodeImg.setSelected(false);
				}
			}
		});
        
		changeBindMsg = (TextView) findViewById(ResUtil.getId(activity, "abc_change_bind_dis_msg"));
		changeBindLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_change_bind_dis_layout"));
		// The change-bind notice is shown with newPhone replacing "x" in its template; in plain
		// bind mode the whole notice layout is removed.
		if(changeBind)
		{
			changeBindLayout.setVisibility(View.VISIBLE);
			String msg = ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_change_bind_info"));
			msg = msg.replace("x", newPhone);
			changeBindMsg.setText(msg);
		}
		else {
			changeBindLayout.setVisibility(View.GONE);
		}
		
		// IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to its full-screen extract
		// editor, so the form stays in view while typing.
		usernameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		phoneEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		codeEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	}
	
	/**
	 * Validates username, phone and code in that order; the first result that is not
	 * InputValidator.VALID is shown as a toast and nothing is sent. With a network available, it
	 * runs the bind request in a BackgroundTask and shows the waiting dialog, which handleResult
	 * dismisses.
	 */
	private void submitBind()
	{
		final String username = usernameEdit.getText().toString().trim();
		String usernameRight = InputValidator.validateUsername(username, getContext());
		if(!usernameRight.equals(InputValidator.VALID))
		{
			activity.showToastMsg(usernameRight);
			return;
		}
		
		final String phone = phoneEdit.getText().toString().trim();
		String phoneRight = InputValidator.checkPhone(phone, getContext());
		if(!phoneRight.equals(InputValidator.VALID))
		{
			activity.showToastMsg(phoneRight);
			return;
		}
		
		final String code = codeEdit.getText().toString().trim();
		String codeRight = InputValidator.checkVerifyCode(code, getContext());
		if(!codeRight.equals(InputValidator.VALID))
		{
			activity.showToastMsg(codeRight);
			return;
		}
		
		if(NetworkUtil.isNetworkAvailable(getContext()))
		{
			// The request runs in doInBackground, and handleResult runs from onPostExecute; a null
			// response is treated as a network error.
			bindTask = new BackgroundTask()
	        {
				protected void handleResult(BaseResult resp)
				{
					activity.cancelWaitingDialog();
					if(resp != null)
					{
						InitExtraResp result = (InitExtraResp)resp;
						// Code 0 means success. Any other code shows the server message if it is
						// non-empty and leaves the form as it is, so the user can retry.
						if (result.code == 0)
						{
							if(countdownTask!=null)
							{
								countdownTask.cancel(true);
							}
							// When the management center was opened only for binding, success
							// either reports the session key, token and nickname through
							// bindPhoneCallback and finishes the activity, or goes back if no
							// callback is set. Otherwise this view is popped and replaced by a
							// ResultView showing the username and the new phone.
							if (ManagementCenterActivity.openedForBindPhone == true) {
								activity.showToastMsg(ResourceHelper.getString(activity,
										ResUtil.getStringId(activity, "abc_directly_bind_phone_done"))
										);
			                	if(ManagementCenterActivity.bindPhoneCallback!=null)
			                	{
			                		String session = SessionPrefs.getSessionKey(activity);
							         String accInfo = SessionPrefs.getToken(activity).trim();
							         String accNickName = SessionPrefs.getNickname(activity).trim();
						    		    ManagementCenterActivity.bindPhoneCallback.callback(0, session, accInfo,accNickName);
						    		    activity.finish();
			                	} else {
			                		activity.onBackPressed();
			                	}
							} else {
								activity.popViewFromStack();
								activity.pushViewToStack(new ResultView(getContext(), activity, 
								    			ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_bind_success_title")), 
								    			username, 
								    			phone));
							}
						}
						else
						{
							if(result.message != null && !"".equals(result.message))
							{
								activity.showToastMsg(result.message);
							}
						}
					}
					else
					{
						activity.showToastMsg(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_netwrok_error")));
					}
				}
	
				@Override
				protected void onCancelled()
				{
					
				}
				
				protected InitExtraResp requestBind()
				{
					// The bind request is sent with type fixed at 1 together with the three
					// validated fields.
					int type = 1;
					return LoginApi.getInstance(getContext())
							.bindPhone(username, phone, code, type);
				}
				
				@Override
				protected Object doInBackground()
				{
					return requestBind();
				}
				
				@Override
				protected void onPostExecute(Object result)
				{
					handleResult((BaseResult)result);
				}
	
				@Override
				public Activity getOwnerActivity()
				{
					return activity;
				}
	        };
	        bindTask.execute();
			// The dialog is shown right after execute; handleResult cancels it first on every
			// completion path.
			activity.showWaitingDialog();
		}
		else
		{
			activity.showToastMsg(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_no_netwrok_connected")));
		}
	}
	
	/**
	 * Restores the code button to enabled, unselected and its original label; handler calls it
	 * when the count reaches "0".
	 */
	private void resetVcodeButton()
	{
    	getVcodeButton.setEnabled(true);
    	getVcodeButton.setSelected(false);
    	getVcodeButton.setText(ResourceHelper.getString(getContext(),
    			ResUtil.getStringId(activity, "abc_vcode_submit_bt")));
	}
	
	/**
	 * Locks the button at once and shows the full 60-second label; later labels come from handler
	 * messages.
	 */
	private void startCountdown()
	{
    	getVcodeButton.setEnabled(false);
    	getVcodeButton.setSelected(true);
    	getVcodeButton.setText(COUNTDOWN_SECONDS+
    			ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_get_vcode_again")));
    	
	}
	
	/**
	 * Cancels the bind task (passing active through to cancel), cancels any verification-code
	 * request and dismisses the waiting dialog, whatever value active has.
	 */
	@Override
	public void setActive(boolean active)
	{
		if (null != bindTask)
		{
			bindTask.cancel(active);
		}
		if (null != smsTask)
		{
			smsTask.cancelRequest();
		}
		activity.cancelWaitingDialog();
	}

	/**
	 * Marks the view attached and sets up the title bar. In change-bind mode it shows a two-step
	 * title labelled unbind then bind; otherwise it shows a single bind title.
	 * onDetachedFromWindow undoes whichever mode was used.
	 */
	protected void onAttachedToWindow()
	{
		detached = false;
		activity.showTitleBar(true); 
    	if(changeBind)
    	{
    		activity.showTitleSteps(0, 2);
    		activity.setTitleStep1Content(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_unbind_title")));
    		activity.setTitleStep2Content(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_bind_title")));
    	}
    	else 
    	{
    		activity.setTitleDesc(0, ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_bind_title")));
		}
		super.onAttachedToWindow();
	}
	
	@Override
    protected void onDetachedFromWindow()
	{
    	detached = true;
    	activity.showTitleBar(false);
    	if(!changeBind)
    	{
    		activity.setTitleDesc(8, "");
    	}
    	else 
    	{
    		activity.showTitleSteps(8, 0);
    		activity.setTitleStep1Content("");
    		activity.setTitleStep2Content("");
		}
    	super.onDetachedFromWindow();
    }
    
    /**
     * Both submit and get-code clicks require DeviceIdentity.isCallAllowed before any request is
     * made.
     */
    public void onClick(View v)
    {
        int id = v.getId();
        if(id == ResUtil.getId(activity, "abc_bind_submit_btn"))
        {
        	if(DeviceIdentity.isCallAllowed())
        	{
            	submitBind();
        	}
		}
        else if(id == ResUtil.getId(activity, "abc_get_verfiy_code_bt"))
        {
        	String username = usernameEdit.getText().toString().trim();
        	String phone = phoneEdit.getText().toString().trim();
        	// The phone must pass checkPhone before a code is requested; the empty checks that
        	// follow also require a non-empty username from the disabled field.
        	String phoneRight = InputValidator.checkPhone(phone, activity);
    		if(!phoneRight.equals(InputValidator.VALID))
    		{
    			activity.showToastMsg(phoneRight);
    			return;
    		}
        	if(phone != null && !phone.equals("") && username != null && !username.equals(""))
        	{
        		if(DeviceIdentity.isCallAllowed())
            	{
        			// A new VerifyCodeManager is created for each request and kept in smsTask so
        			// that setActive can cancel it. Passing handler and MSG_GET_VCODE lets it
        			// drive the countdown label, and startCountdown disables the button so it
        			// cannot be clicked again while the code is pending.
        			smsTask = new VerifyCodeManager();
        			smsTask.requestVerifyCode(activity, username, phone, VerifyCodeManager.VcodeType.RVCODE_BIND_PHONE_TYPE, handler, MSG_GET_VCODE);
        			startCountdown();
            	}
        	}
			
		}
    }

}
