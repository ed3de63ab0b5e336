/*
 * Second step of account deletion: the user proves ownership with a verification code requested
 * for the stored phone or, when no phone is stored, with the account password. onClick routes the
 * send-code, submit, next and eye buttons. submitVerification sends doRequest through a
 * BackgroundTask under a waiting dialog and hands the result to handleResult, which pushes
 * DelAccountCheckIdentityView when the code is 0. messageHandler receives countdown text tagged
 * with sendCodeWhat and restores the send button at "0". The phone and account strings are read in
 * the constructor before initViews, which depends on them.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.util.VerifyCodeManager;
import com.abc.sdk.common.util.WaitingDialogUtil;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.request.CancellationAccountTypeReq;
import com.abc.sdk.utils.ResUtil;

public class DelAccountCheckView extends BaseView {
    /**
     * Hosting activity, used for resource lookups, toasts, the title bar and pushing the next
     * view.
     */
    BaseActivity activity = null;
    EditText pwdEdit;
    EditText codeEdit;
    Button sendCodeButton;
    Button submitButton;
    Button nextButton;
    RelativeLayout phoneLayout;
    RelativeLayout accountLayout;
    TextView accountNameView;
    TextView phoneDescView;
    ImageView eyeImage;

    /**
     * Tag handed to requestVerifyCode together with messageHandler; handleMessage passes any
     * message with a different what to super. It is static, so every instance uses the same value.
     */
    private static int sendCodeWhat = 1256;
    String phone;
    String account;

    public DelAccountCheckView(BaseActivity activity) {
        super(activity, ResUtil.getLayoutId(activity, "abc_del_account_check_view"));
        this.activity = activity;

        // Must run before initViews, which appends these values to the labels and picks the
        // visible layout by whether phone is empty.
        phone = SessionPrefs.getNickname(this.activity);
        account = SessionPrefs.getToken(this.activity);
        initViews();
    }

    /**
     * Locks the send button and shows the starting count; for a value of 60 the text is "60"
     * followed by the resend string. Later counts arrive through messageHandler.
     */
    private void showResendCountdown(int second) {
        sendCodeButton.setEnabled(false);
        sendCodeButton.setSelected(true);
        String text = second + ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_get_vcode_again"));
        sendCodeButton.setText(text);
    }

    // Receives the remaining countdown seconds; "0" means the countdown has ended
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (sendCodeWhat == msg.what) {
                // The count arrives as an object converted to text, so the end is detected by
                // comparing with the string "0", not a number.
                String o = msg.obj.toString();
                if ("0".equals(o)) {
                    resetSendButton();
                    return;
                } else {
                    // Guards the update for an intermediate count, while the "0" branch calls
                    // resetSendButton, which has no such check.
                    if (sendCodeButton != null) {
                        sendCodeButton.setText(o
                                + ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_get_vcode_again")));
                    }
                }
            } else {
                super.handleMessage(msg);
            }
        }
    };

    /**
     * type is 1 for the password and 2 for the code, as chosen in onClick. The waiting dialog
     * shown here is dismissed by handleResult.
     */
    private void submitVerification(final int type, final String code) {
        WaitingDialogUtil.showWaitingDialog(activity);

        BackgroundTask task = new BackgroundTask() {
            protected Object doInBackground() {
                // The value returned here reaches onPostExecute, which casts it back to
                // BaseResult.
                return doRequest(type, code);
            }

            protected void onCancelled() {

            }

            protected void onPostExecute(Object result) {
                handleResult((BaseResult) result);
            }

            public Activity getOwnerActivity() {
                return activity;
            }
        };

        task.execute();
    }

    private BaseResult doRequest(int type, String code) {
        CancellationAccountTypeReq req = new CancellationAccountTypeReq(type, code);
        return LoginApi.getInstance(activity).request(req);
    }

    private void initViews() {
        phoneLayout = (RelativeLayout) findViewById(ResUtil.getId(activity, "abc_del_accout_check_phone"));
        accountLayout = (RelativeLayout) findViewById(ResUtil.getId(activity, "abc_del_accout_check_account"));

        codeEdit = (EditText) findViewById(ResUtil.getId(activity, "abc_del_accout_check_code_edit"));
        // The send button starts enabled and unselected, the same state resetSendButton restores
        // apart from the text.
        sendCodeButton = (Button) findViewById(ResUtil.getId(activity, "abc_del_accout_check_phone_code"));
        sendCodeButton.setOnClickListener(this);
        sendCodeButton.setEnabled(true);
        sendCodeButton.setSelected(false);

        submitButton = (Button) findViewById(ResUtil.getId(activity, "abc_del_accout_phone_check"));
        submitButton.setOnClickListener(this);

        accountNameView = (TextView) findViewById(ResUtil.getId(activity, "abc_del_accout_check_account_name"));
        String text = ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_delete_account_check_account_name"));
        // The label shows the string resource, a space, then the account value.
        text = text + " " + account;
        accountNameView.setText(text);
        pwdEdit = (EditText) findViewById(ResUtil.getId(activity, "abc_del_accout_check_account_pwd"));
        nextButton = (Button) findViewById(ResUtil.getId(activity, "abc_del_accout_account_next"));
        nextButton.setOnClickListener(this);

        phoneDescView = (TextView) findViewById(ResUtil.getId(activity, "abc_del_accout_check_phone_desc"));
        String desc = ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_delete_account_check_phone_desc"));
        desc = desc + " " + phone;
        phoneDescView.setText(desc);

        // TextUtils.isEmpty is true for null as well as "", so a missing phone shows the password
        // layout and any phone value shows the code layout.
        if (TextUtils.isEmpty(phone)) {
            phoneLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
        } else {
            phoneLayout.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.GONE);
        }
        // The eye starts unselected with the eye_off drawable; onClick keeps selection, drawable
        // and password visibility in step.
        eyeImage = (ImageView) findViewById(ResUtil.getId(activity, "abc_del_account_modify_eye_img"));
        eyeImage.setSelected(false);
        eyeImage.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_eye_off"));
        eyeImage.setOnClickListener(this);
    }

    /**
     * Called when the countdown reports "0", making the button usable again.
     */
    private void resetSendButton() {
        sendCodeButton.setEnabled(true);
        sendCodeButton.setSelected(false);
        sendCodeButton.setText(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_vcode_submit_bt")));
    }

    @Override
    protected void onAttachedToWindow() {
        // Shows the title bar, hides the bottom bar and sets the delete-account title;
        // onDetachedFromWindow hides the title bar and menu items.
        activity.showTitleBar(true);
        activity.showBottomBar(false);
        String mTitle = ResourceHelper.getString(getContext(), ResUtil.getStringId(getContext(), "abc_mc_delete_account"));
        activity.setTitleDesc(0, mTitle);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        activity.showTitleBar(false);
        activity.showMenuItems(View.GONE, 0);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtil.getId(this.activity, "abc_del_accout_check_phone_code")) {
            // The countdown is shown right after the request call, without waiting for its
            // outcome.
            VerifyCodeManager vMgr = new VerifyCodeManager();
            String token = SessionPrefs.getToken(activity);
            vMgr.requestVerifyCode(activity, token, phone, VerifyCodeManager.VcodeType.DEL_ACCOUNT_TYPE, messageHandler, sendCodeWhat);
            showResendCountdown(VerifyCodeManager.countdownSeconds);
        } else if (id == ResUtil.getId(this.activity, "abc_del_accout_phone_check")) {
            String code = codeEdit.getText().toString();
            // An empty code only shows a toast; no request is sent.
            if (!TextUtils.isEmpty(code)) {
                submitVerification(2, code);
            } else {
                String desc = ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_delete_account_check_code_hint"));
                activity.showToastMsg(desc);
            }
        } else if (id == ResUtil.getId(this.activity, "abc_del_accout_account_next")) {
            String pwd = pwdEdit.getText().toString();
            // An empty password only shows a toast; otherwise the password is submitted as type 1.
            if (!TextUtils.isEmpty(pwd)) {
                submitVerification(1, pwdEdit.getText().toString());
            } else {
                String desc = ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_delete_account_check_account_pwd"));
                activity.showToastMsg(desc);
            }
        } else if (id == ResUtil.getId(this.activity, "abc_del_account_modify_eye_img")) {
            // Selected means the password is visible; each click flips selection, drawable and
            // input type together.
            if (eyeImage.isSelected()) {
                eyeImage.setSelected(false);
                eyeImage.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_eye_off"));
                pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                eyeImage.setSelected(true);
                eyeImage.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_eye_on"));
                pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
        }
    }

    private void handleResult(BaseResult result) {
        // Dismissed before the result is examined, so the dialog closes on every outcome,
        // including a null result.
        WaitingDialogUtil.dismissWaitingDialog();
        String resultStr = null;
        if (result != null) {
            if (0 == result.code) {
                String identityNum = pwdEdit.getText().toString();
                // Passes the account and the current text of the password field to the next view.
                activity.pushViewToStack(new DelAccountCheckIdentityView(activity, account, identityNum));
                return;
            } else if (!TextUtils.isEmpty(result.message)) {
                activity.showToastMsg(result.message);
                resultStr = "CancellationAccountSubmitReq result.resultCode != Result.IS_OK";
            } else {
                resultStr = "CancellationAccountSubmitReq result.resultDesc is empty";
            }
        } else {
            // result is null here, so the concatenation yields the text ending in "= null".
            resultStr = "CancellationAccountVerifyReq Result = " + result;
        }
        // Every path except success reaches this log; success returns earlier.
        Logger.log(resultStr);
    }
}
