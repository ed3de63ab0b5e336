/*
 * Lets the user set a new password: it checks the entered and confirmation passwords, sends an
 * update request on a background task, and on success stores the account record and session before
 * leaving the host activity's view stack and calling back. A click on the common button drives
 * submitModify, whose task reports through onResult on the owning LoginActivity. The eye icon
 * toggles whether the confirmation field shows its text. When attached, it sizes the activity
 * window as a centred dialog if isDialog is set and adjusts the title and logo bars from
 * permission flags; detaching cancels any running task.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.abc.sdk.common.entity.DevBase;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.DensityUtil;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.flow.AccountManager;
import com.abc.sdk.login.flow.AccountProvider;
import com.abc.sdk.login.flow.InputValidator;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.model.ConfigResp;
import com.abc.sdk.utils.ResUtil;

/**
 * Relies on the hosting LoginActivity for toasts, the waiting dialog, the view stack, the window
 * attributes and the title and logo bars.
 */
public class MLoginPasswordView  extends BaseView implements View.OnClickListener
{
    private Button commonButton;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    /**
     * These ids are captured while the views are looked up in initViews, so onClick can match the
     * clicked view by id.
     */
    private int commonButtonId;
    private int passwordEditId;
    private int confirmPasswordEditId;
    private ImageView eyeImage;
    private AccountManager mgr;
    /**
     * Kept so onDetachedFromWindow can cancel a running request; it is null before the first
     * submit and after cancellation.
     */
    private BackgroundTask<ConfigResp> modifyTask;

    private LoginActivity activity = null;
    private boolean isDialog = false;
    private String password;
    /**
     * Invoked only after a successful update, once this view has been popped from the activity's
     * stack.
     */
    private Callback call;
    
    public MLoginPasswordView(LoginActivity activity, boolean isDialog, Callback call, String password)
    {
        super(activity, ResUtil.getLayoutId(activity, "abc_mlogin_password_view"));
        this.activity = activity;
        this.isDialog = isDialog;
        this.password = password;
        this.call = call;
        this.mgr = AccountManager.getInstance(activity);
        initViews();
    }
    
    public static interface Callback
    {
    	public void perform();
    };

    /**
     * Finds each child view by resource name through ResUtil and wires the click handlers; the
     * layout must contain every named id.
     */
    private void initViews()
    {
        commonButton = (Button) findViewById(commonButtonId = ResUtil.getId(getContext(),
                "abc_mlogin_common_lbt"));
        commonButton.setOnClickListener(this);

        passwordEdit = (EditText) findViewById(passwordEditId = ResUtil.getId(getContext(),
                "abc_login_password_et"));
        confirmPasswordEdit = (EditText) findViewById(confirmPasswordEditId = ResUtil.getId(
                getContext(), "abc_mlogin_confirm_password_et"));
        
        eyeImage = (ImageView)findViewById(ResUtil.getId(this.activity, "abc_mlogin_confirm_password_eye_img"));
        // The selected flag is the toggle's only state: unselected means masked, which matches the
        // starting off icon.
        eyeImage.setSelected(false);
        eyeImage.setBackgroundResource(ResUtil.getDrawableId(this.activity, "abc_eye_off"));
        eyeImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click flips the selected flag, swaps the icon, and switches only the
				// confirmation field between visible-password and password input types;
				// passwordEdit keeps its own input type.
				if(!eyeImage.isSelected())
		        {
		        	eyeImage.setSelected(true);
		        	eyeImage.setBackgroundResource(ResUtil.getDrawableId(MLoginPasswordView.this.activity, "abc_eye_on"));
		        	confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		        }
		        else
		        {
		        	eyeImage.setSelected(false);
		        	eyeImage.setBackgroundResource(ResUtil.getDrawableId(MLoginPasswordView.this.activity, "abc_eye_off"));
		        	confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		        }
			}
		});

    }

    /**
     * Checks run in a fixed order and the first failure shows its toast and returns, so no request
     * is sent and no waiting dialog appears; type is passed unchanged to updatePassword.
     */
    private void submitModify(int type)
    {
        final String username = password.trim();
        final String token = password.trim();
        // This local shadows the field from here on, so the task below sends and stores the newly
        // entered password.
        final String password = passwordEdit.getText().toString().trim();
        final String confirmPassword = confirmPasswordEdit.getText().toString().trim();

        String msg = InputValidator.validateUsername(username, getContext());
        if (!msg.equals(InputValidator.VALID))
        {
            activity.showToastMsg(msg);
            return;
        }
        msg = InputValidator.validatePassword(token, getContext());
        if (!msg.equals(InputValidator.VALID))
        {
            activity.showToastMsg(msg);
            return;
        }
        msg = InputValidator.validatePassword(password, getContext());
        if (!msg.equals(InputValidator.VALID))
        {
            activity.showToastMsg(msg);
            return;
        }
        // Both values are already trimmed, so "abc " and "abc" count as a match.
        if (!password.equals(confirmPassword))
        {
            activity.showToastMsg(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity,
                    "abc_password_match_error")));
            return;
        }

        // The network check comes only after all local validation has passed.
        if (!NetworkUtil.isNetworkAvailable(getContext()))
        {
            activity.showToastMsg(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity,
                    "abc_no_netwrok_connected")));
            return;
        }

        // doInBackground runs the request and hands its response to onPostExecute, which passes it
        // to onResult; getOwnerActivity ties the task to the hosting activity.
        modifyTask = new BackgroundTask<ConfigResp>()
        {

            @Override
            protected ConfigResp doInBackground()
            {
                return request();
            }

            protected void onPostExecute(ConfigResp resp)
            {
                onResult(resp);
            }

            protected void onCancelled()
            {

            }

            @Override
            public Activity getOwnerActivity()
            {
                return activity;
            }

            private ConfigResp request()
            {
                ConfigResp resp = LoginApi.getInstance(getContext()).updatePassword(username, token,
                		password, null, type);
                return resp;
            }

            // The waiting dialog is always dismissed first. A null response gives the
            // network-error toast, code 0 is success, and any other code shows the server message
            // only when it is non-empty.
            private void onResult(ConfigResp resp)
            {
                activity.cancelWaitingDialog();
                if (resp != null)
                {
                    if (resp.code == 0)
                    {
                    	AccountManager.AccountRecord rd = new AccountManager.AccountRecord();
                        rd.status = 1;
                        rd.userName = username;
                        rd.password = password;
                        rd.vipLevel = SessionPrefs.getVipLevel(activity);
                        rd.provider = AccountProvider.DEFAULT_PROVIDER;
                        rd.updateTime = System.currentTimeMillis();
                        // Whether the record is updated or inserted follows mgr.contains, which
                        // keeps a repeated change from adding a second record for the same
                        // account.
                        if(mgr.contains(rd))
                        {
                        	mgr.update(rd);
                        }
                        else
                         mgr.insert(rd);
                        // The saved session carries the new password with the current time and the
                        // default provider, matching the stored record.
                        final AccountProvider.SessionEntry info = new AccountProvider.SessionEntry(username, password, AccountProvider.DEFAULT_PROVIDER, System.currentTimeMillis());
                        AccountProvider.saveSession(activity, info);
                        activity.showToastMsg(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity,
                                "abc_modify_password_ok")));
                        // The pop happens before call.perform, so the callback runs after this
                        // view has left the stack.
                        activity.popViewFromStackWithUpdatedContent();
                        call.perform();
                    }
                    else
                    {
                        if (resp.message != null && !"".equals(resp.message))
                            activity.showToastMsg(resp.message);
                    }
                }
                else
                {
                    activity.showToastMsg(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity,
                            "abc_netwrok_error")));
                }
            }
        };
        // The waiting dialog is shown right after execute, and onResult dismisses it whatever the
        // outcome.
        modifyTask.execute();
        activity.showWaitingDialog();
    }
    
    @Override
    protected void onAttachedToWindow()
    {
    	// Applies the dialog theme, then sizes the window. The height is 220 dp when a user
    	// agreement URL is set and 200 dp otherwise, converted to pixels and capped at the display
    	// height. For example, if 220 dp converts to more pixels than the display is tall, the
    	// display height is used.
    	if (isDialog)
    	{
    		activity.setTheme(ResUtil.getStyleId(activity, "abc_DialogTheme"));
    		Display d = activity.getWindowManager().getDefaultDisplay(); 
    		
    		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            int dialogHeight = 200;
            String agreementUrl = SdkBaseInfo.getUserAgreementUrl(getContext());
            if(agreementUrl != null && !"".equals(agreementUrl))
            	dialogHeight = 220;
            
    		
    		int orientation = activity.getResources().getConfiguration().orientation;
			if(Configuration.ORIENTATION_PORTRAIT == orientation)
			{
				lp.height = DensityUtil.dip2px(activity, dialogHeight);
				if (lp.height > d.getHeight())
				{
					lp.height = d.getHeight();
				}
			}
			else
			{
				lp.height = DensityUtil.dip2px(activity, dialogHeight);
				if (lp.height > d.getHeight())
				{
					lp.height = d.getHeight();
				}
			}
			
			// The width is 320 dp converted with dip2px and is not capped; the window is centred.
			lp.width = DensityUtil.dip2px(activity, 320);
            lp.gravity = Gravity.CENTER;
            activity.getWindow().setAttributes(lp);
    	}
    	
    	// The bars change only when FLAG_02 is 0: FLAG_01 of 1 shows the title bar with the login
    	// title, 0 calls showLogoBar(8) and hides the title bar, and any other value leaves both
    	// as they are.
    	if (DevBase.PermissionFlags.FLAG_02 == 0)
        {
            if (DevBase.PermissionFlags.FLAG_01 == 1)
            {
            	activity.showTitleBar(true);
            	activity.setTitleDesc(0, ResourceHelper.getString(getContext(), ResUtil.getStringId(activity,
                        "abc_login_title")));
            }
            else
            {
            	if(DevBase.PermissionFlags.FLAG_01 == 0)
            	{
            		activity.showLogoBar(8);
            		activity.showTitleBar(false);
            	}

            }
        }
    	
    	// This runs after the flag checks, so in dialog mode the title bar ends up hidden whatever
    	// the flags say.
    	if(isDialog)
    	{
    		activity.showTitleBar(false);
    	}

        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v)
    {
        // Only the common button leads to submitModify, using the common update type from
        // ModifyPasswordView.
        int id = v.getId();
        if (id == commonButtonId)
        {
            submitModify(ModifyPasswordView.UpdateType.UPDATE_TYPE_COMMON.type);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
    	// Calls cancel(true) on the running task and drops the reference, so the next submit
    	// creates a fresh task.
    	if( modifyTask != null)
    	{
    		modifyTask.cancel(true);
    		modifyTask = null;
    	}

        super.onDetachedFromWindow();
    }

}
