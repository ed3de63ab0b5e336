/*
 * Shows a password-change form with a username, the old password and the new password twice. The
 * username field is prefilled with the constructor's name and can be locked. A submit click passes
 * a two-second throttle. submitUpdate then validates the fields and the network in order, toasting
 * and stopping at the first failure. Only after every check passes does it start a BackgroundTask
 * that calls LoginApi.updatePassword, and show the waiting dialog. applyResult closes the dialog
 * and, on code 0, writes the new password into AccountManager and the saved session before popping
 * this view; setActive cancels a pending task and the dialog.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.flow.AccountManager;
import com.abc.sdk.login.flow.AccountProvider;
import com.abc.sdk.login.flow.InputValidator;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.model.ConfigResp;
import com.abc.sdk.utils.ResUtil;

public class ModifyPasswordView extends BaseView {

	/**
	 * Pairs each update kind with the int that fetchResult forwards to updatePassword; the submit
	 * button passes UPDATE_TYPE_COMMON, value 1, with a null phone.
	 */
	public enum UpdateType {
		UPDATE_TYPE_COMMON(1), UPDATE_TYPE_FIND_PASS_PHONE(2);
		public int type;
		UpdateType(int _type) {type = _type;}
	}
	
	BaseActivity activity = null;
	private EditText usernameField;
	private EditText oldPasswordField;
	private EditText newPasswordField;
	private EditText confirmPasswordField;
	private Button submitButton;
	private Button cancelButton;
	
	private ImageView userIcon;
	private ImageView oldPasswordIcon;
	private ImageView newPasswordIcon;
	private ImageView confirmPasswordIcon;
	
	/**
	 * Set by the constructor. When false, initViews disables the username field, so the submitted
	 * username is the prefilled accountName, trimmed.
	 */
	boolean usernameEditable = false;
	private ImageView eyeIcon;
	private String accountName = "";
	/**
	 * Holds the most recently started update so that setActive can cancel it; each submit that
	 * passes all checks replaces it.
	 */
	BackgroundTask<ConfigResp> updateTask;

	AccountManager accountStore;

	/**
	 * Time of the last accepted submit click in milliseconds; starting at 0 lets the first click
	 * through.
	 */
	private long lastClickTime = 0;

	/**
	 * Inflates the layout named abc_modify_password_view and keeps the parent for dialogs, toasts,
	 * the title bar and navigation. accountName and usernameEditable must be set before initViews,
	 * which reads both.
	 */
	public ModifyPasswordView(BaseActivity parent, String name, boolean userEditable) {
		
		super(parent, ResUtil.getLayoutId(parent, "abc_modify_password_view"));

		activity = parent;
      accountName = name;
      usernameEditable = userEditable;
      
		accountStore = AccountManager.getInstance(getContext());

		initViews();

	}

	/**
	 * Passes the flag straight to cancel on a task that has been started, and dismisses the
	 * waiting dialog whether or not a task exists.
	 */
	@Override
	public void setActive(boolean active) {
		if (updateTask != null)
			updateTask.cancel(active);
		activity.cancelWaitingDialog();
	}
	
	/**
	 * Shows the host's title bar with this screen's title while attached; onDetachedFromWindow
	 * hides the bar and blanks the title again.
	 */
	@Override
	protected void onAttachedToWindow() {

		activity.showTitleBar(true);
		activity.setTitleDesc(View.VISIBLE, ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_modify_password_title")));
		
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		activity.showTitleBar(false);
		activity.setTitleDesc(View.GONE, "");
		
		super.onDetachedFromWindow();
	}

	/**
	 * Looks up each widget by resource name through ResUtil and gives each text field a
	 * FocusIconListener with its matching icon. IME_FLAG_NO_EXTRACT_UI keeps the keyboard from
	 * switching to the full-screen extract editor.
	 */
	private void initViews() {
		
		confirmPasswordIcon = (ImageView)findViewById(ResUtil.getId(activity, "abc_modify_pass3_img"));
		userIcon = (ImageView)findViewById(ResUtil.getId(activity, "abc_modify_user_img"));
		usernameField = (EditText)findViewById(ResUtil.getId(activity, "abc_modify_username"));
		usernameField.setText(accountName);
		usernameField.setOnFocusChangeListener(new FocusIconListener(userIcon));
		usernameField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// A locked username keeps the prefilled name uneditable and shows its icon selected from
		// the start.
		if (!usernameEditable) {
			usernameField.setEnabled(false);
			userIcon.setSelected(true);
		}
		
		oldPasswordIcon = (ImageView)findViewById(ResUtil.getId(activity, "abc_modify_pass1_img"));
		oldPasswordField = (EditText)findViewById(ResUtil.getId(activity, "abc_modify_old_password_et"));
		oldPasswordField.setOnFocusChangeListener(new FocusIconListener(oldPasswordIcon));
		oldPasswordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		newPasswordIcon = (ImageView)findViewById(ResUtil.getId(activity, "abc_modify_pass2_img"));
		newPasswordField = (EditText)findViewById(ResUtil.getId(activity, "abc_modify_new_password_et"));
		newPasswordField.setOnFocusChangeListener(new FocusIconListener(newPasswordIcon));
		newPasswordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		confirmPasswordField = (EditText)findViewById(ResUtil.getId(activity, "abc_modify_confirm_password_et"));
		confirmPasswordField.setOnFocusChangeListener(new FocusIconListener(confirmPasswordIcon));
		confirmPasswordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		eyeIcon = (ImageView)findViewById(ResUtil.getId(activity, "abc_modify_eye_img"));
		// Starts unselected with the closed-eye image, which is the hidden state the click handler
		// below expects.
		eyeIcon.setSelected(false);
		eyeIcon.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_eye_off"));
		eyeIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The eye's selected state tracks visibility. Hidden uses TYPE_CLASS_TEXT plus the
				// password variation; shown uses the text class with the visible-password variation.
				// All three password fields change together.
				int inputType = InputType.TYPE_CLASS_TEXT;
				if (eyeIcon.isSelected()) {
					eyeIcon.setSelected(false);
					eyeIcon.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_eye_off"));
					inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
					oldPasswordField.setInputType(inputType);
					newPasswordField.setInputType(inputType);
					confirmPasswordField.setInputType(inputType);
				}else {
					eyeIcon.setSelected(true);
					eyeIcon.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_eye_on"));
					inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
					oldPasswordField.setInputType(inputType);
					newPasswordField.setInputType(inputType);
					confirmPasswordField.setInputType(inputType);
				}
			}
		});

		submitButton = (Button)findViewById(ResUtil.getId(activity, "abc_modify_submit_bt"));
		submitButton.setOnClickListener(this);

		cancelButton = (Button)findViewById(ResUtil.getId(activity, "abc_modify_cancel_bt"));
		cancelButton.setOnClickListener(this);
	}

	/**
	 * Tells the buttons apart by comparing the clicked id with ids looked up by name. A submit
	 * counts only when more than 2000 ms have passed since the last accepted one: after an
	 * accepted click at 5000 ms, a click at 7000 ms is ignored (2000 is not more than 2000) and
	 * one at 7001 ms goes through. The time is stored before validation, so a rejected submit
	 * still blocks the next two seconds.
	 */
	@Override
	public void onClick(View v) {
		
		int btId = v.getId();
		
		long currentTime = System.currentTimeMillis();

		if (btId == ResUtil.getId(activity, "abc_modify_submit_bt")) {

			if ((currentTime - lastClickTime) > 2000) {
				// submit modify, do background work
				lastClickTime = currentTime;
				submitUpdate(null, UpdateType.UPDATE_TYPE_COMMON.type);
			}

		} else if (btId == ResUtil.getId(activity, "abc_modify_cancel_bt")) {
			
			// return
			activity.popViewFromStackWithUpdatedContent();
			
		}
	}
	
	/**
	 * Reads and trims all four fields, so surrounding spaces are neither checked nor sent. The
	 * checks run in this order: username, old password, new password, exact match of the
	 * confirmation, then the network. Each failure toasts and returns before any request. The old
	 * password must pass the same validatePassword rules as the new one.
	 */
	private void submitUpdate(final String phone, final int updateType) {

		final String username   = usernameField.getText().toString().trim();
		final String oldpassword= oldPasswordField.getText().toString().trim();
		final String password   = newPasswordField.getText().toString().trim();
		final String confirmPassword  = confirmPasswordField.getText().toString().trim();

		// -- check the fields content
		String msg;

		// 1. check the username
		msg = InputValidator.validateUsername(username, getContext());
		// InputValidator returns VALID on success and otherwise the text to show, so the returned
		// string doubles as the toast message.
		if (!msg.equals(InputValidator.VALID)) {
			activity.showToastMsg(msg);
			return;
		}

		// 2. check the old password
		msg = InputValidator.validatePassword(oldpassword, getContext());
		if (!msg.equals(InputValidator.VALID)) {
			activity.showToastMsg(msg);
			return;
		}
		
		// 3. check the new password
		msg = InputValidator.validatePassword(password, getContext());
		if (!msg.equals(InputValidator.VALID)) {
			activity.showToastMsg(msg);
			return;
		}

		// 4. check match of new password
		if (!password.equals(confirmPassword)) {
			msg = ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_password_match_error"));
			activity.showToastMsg(msg);
			return;
		}

		// -- check the network
		if (!NetworkUtil.isNetworkAvailable(getContext())) {
			msg = ResourceHelper
					.getString(getContext(), ResUtil.getStringId(activity, "abc_no_netwrok_connected"));
			activity.showToastMsg(msg);
			return;
		}
		// execute the update task with background thread
		updateTask =  new
		 BackgroundTask() {
			 
			    protected ConfigResp fetchResult() {
			        	// Sends the trimmed username, the old and new passwords, and the phone and
			        	// updateType that submitUpdate received; the submit button supplies null
			        	// and 1.
			        	ConfigResp resp = LoginApi.getInstance(ModifyPasswordView.this.getContext()).updatePassword(username, oldpassword, password, phone, updateType);
			 		
			 		   return resp;
			    	}
				
			    protected void applyResult(ConfigResp resp) {

			       		// Dismisses the waiting dialog before the result is examined, so every
			       		// branch below leaves it closed.
			       		activity.cancelWaitingDialog();
			       		
					if (resp != null) {
			       			// update and return.
						if (resp.code == 0) {

							// 1. update the account record managed by AccountManager
							AccountManager.AccountRecord updated = new AccountManager.AccountRecord();
							// The record carries the username and new password, the VIP level from
							// SessionPrefs, the default provider and the current time, with status
							// set to 1.
							updated.status = 1;
							updated.userName = username;
							updated.password = password;
							updated.vipLevel = SessionPrefs.getVipLevel(activity);
							updated.provider = AccountProvider.DEFAULT_PROVIDER;
							updated.updateTime = System.currentTimeMillis();
							
							// Updates the stored record when the store reports that it already
							// holds a matching one, and inserts it otherwise.
							if (accountStore.contains(updated)) {
								accountStore.update(updated);
							}else{
								accountStore.insert(updated);
							}
							
							// save the session entry
							AccountProvider.saveSession(activity, new AccountProvider.SessionEntry(username, 
		                           password, AccountProvider.DEFAULT_PROVIDER, System.currentTimeMillis()));

							// notify
							final String msg = ResourceHelper.getString(ModifyPasswordView.this.getContext(), ResUtil.getStringId(activity, "abc_modify_password_ok"));
							activity.showToastMsg(msg);
							// return to previous screen
							activity.popViewFromStackWithUpdatedContent();
							
						} else {
							// other errors of server side, with errors msg. 
							if ((resp.message != null) && (!"".equals(resp.message))) {
								// A nonzero code with a null or empty message shows nothing and
								// leaves the form as it was.
								activity.showToastMsg(resp.message);
							}
						}
					} else {
						// no response: network error
						final String msg = ResourceHelper.getString(ModifyPasswordView.this.getContext(), ResUtil.getStringId(activity, "abc_netwrok_error"));
						activity.showToastMsg(msg);
					}
				}
			 @Override
			 protected void onCancelled() {
        		 }
			 @Override
			 protected void onPostExecute(Object result) {
		    		// The task hands its result over as Object; it is cast back to ConfigResp for
		    		// applyResult.
		    		applyResult((ConfigResp) result);
				 }
			 @Override
				protected Object doInBackground() {
					return fetchResult();
				}
			 @Override
		    	public Activity getOwnerActivity() {
		    		return activity;
		    		}
		    };
		    
		    // The waiting dialog appears right after execute and is closed by applyResult or
		    // setActive.
		    updateTask.execute();
         activity.showWaitingDialog();
	}
}
