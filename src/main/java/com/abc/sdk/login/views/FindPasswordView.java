/*
 * Password-recovery screen: the user enters a phone number, requests an SMS verification code and
 * sets a new password, which a background task sends to the server; on success the account is
 * saved locally and the view is popped. A ViewFlipper holds two steps, and currentStep keeps it in
 * step with the activity's title step indicator. The handler and MSG_VCODE_TICK are handed to
 * VerifyCodeManager, and the handler rewrites the code button text for each tick until "0" resets
 * it. Attaching sets up the title bar and detaching clears it, while setActive cancels pending
 * requests and the waiting dialog. The screen can also compose an SMS to a configured service
 * number and open the agreement pages.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.DeviceIdentity;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.util.VerifyCodeManager;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.flow.AccountProvider;
import com.abc.sdk.login.flow.InputValidator;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.model.ConfigResp;
import com.abc.sdk.utils.ResUtil;

public class FindPasswordView extends BaseView {

    TextView findMsgContentTv;
    TextView findPhoneMsgTv;
    TextView hotlineTv;
    TextView qqTv;
    TextView protocolTv;
    TextView privateProtocolTv;
    /**
     * Both SMS fields start empty and are filled in initViews only from non-empty SdkBaseInfo
     * values; the SMS button does nothing unless both are non-empty.
     */
    String smsBody = "";
    String smsPhone = "";
    /**
     * Holds 1 or 2; backToStepOne and goToStepTwo check it so a repeated call does not flip the
     * ViewFlipper a second time.
     */
    int currentStep = 1;
    ViewFlipper viewFlipper;
    private EditText phoneEdit;
    private ImageView phoneImg;
    private EditText vcodeEdit;
    private ImageView vcodeImg;
    private EditText newPasswordEdit;
    private ImageView newPasswordImg;
    private ImageView eyeImg;
    private EditText confirmPasswordEdit;
    private ImageView confirmPasswordImg;
    private Button vcodeButton;
    private Button submitButton;
    /**
     * Kept so that setActive can cancel an in-flight password update.
     */
    private BackgroundTask<ConfigResp> modifyTask;
    private CheckBox agreeCheckBox;
    /**
     * Stays null until the first code request, which is why setActive checks it before cancelling.
     */
    private VerifyCodeManager sendTask = null;
    /**
     * Passed with the handler to requestVerifyCode and compared against msg.what in handleMessage,
     * so both sides must use this same value.
     */
    private static int MSG_VCODE_TICK = 1;
    // Receives the remaining countdown seconds; "0" means the countdown has finished
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (MSG_VCODE_TICK == msg.what) {
                // The payload is turned into text with toString, so it is compared to "0" as a
                // string rather than as a number.
                String tvStr = msg.obj.toString();
                if ("0".equals(tvStr)) {
                    resetVcodeButton();
                } else {
                    if (vcodeButton != null) {
                        // The label is the seconds followed by a resource suffix, so a payload of
                        // 42 shows "42" plus that suffix.
                        String cStr = ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_get_vcode_again"));
                        vcodeButton.setText(tvStr + cStr);
                    }
                }
            } else {
                // Any other message code falls through to the default Handler behaviour.
                super.handleMessage(msg);
            }
        }
    };
    BaseActivity activity;

    /**
     * BaseView inflates the layout first, and activity must be assigned before initViews because
     * every id lookup there goes through it.
     */
    public FindPasswordView(BaseActivity context) {
        super(context, ResUtil.getLayoutId(context, "abc_find_password_view"));
        activity = context;
        initViews();
    }

    /**
     * Puts the code button into its counting state with the starting number; later handler ticks
     * overwrite this text, and resetVcodeButton undoes all three changes.
     */
    private void startVcodeCountdown(int seconds) {
        vcodeButton.setEnabled(false);
        vcodeButton.setSelected(true);
        String cStr = ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_get_vcode_again"));
        vcodeButton.setText(seconds + cStr);
    }

    private void initViews() {
        viewFlipper = findViewById(ResUtil.getId(activity, "abc_find_view_flipper"));
        vcodeButton = findViewById(ResUtil.getId(activity, "abc_get_verfiy_code_bt"));
        vcodeButton.setOnClickListener(this);
        // The user-info toggle section of the shared layout is hidden on this screen.
        View toggleUserInfoLayout = findViewById(ResUtil.getId(activity, "abc_abc_modify_userifo_layout"));
        toggleUserInfoLayout.setVisibility(View.GONE);

        phoneEdit = findViewById(ResUtil.getId(activity, "abc_bind_phonenumber_et"));
        phoneImg = findViewById(ResUtil.getId(activity, "abc_bind_phone_img"));
        phoneEdit.setOnFocusChangeListener(new FocusIconListener(phoneImg));
        // The phone field is pre-filled from the stored nickname, but only when that value is
        // non-null and non-empty.
        String phone = SessionPrefs.getNickname(activity);
        if (phone != null && !phone.equals("")) {
            phoneEdit.setText(phone);
        }

        vcodeEdit = findViewById(ResUtil.getId(activity, "abc_user_account_info_vcode_et"));
        vcodeImg = findViewById(ResUtil.getId(activity, "abc_user_account_info_vcode_img"));
        vcodeEdit.setOnFocusChangeListener(new FocusIconListener(vcodeImg));

        newPasswordEdit = findViewById(ResUtil.getId(activity, "abc_modify_new_password_et"));
        newPasswordImg = findViewById(ResUtil.getId(activity, "abc_modify_pass2_img"));
        newPasswordEdit.setOnFocusChangeListener(new FocusIconListener(newPasswordImg));

        confirmPasswordEdit = findViewById(ResUtil.getId(activity, "abc_modify_confirm_password_et"));
        confirmPasswordImg = findViewById(ResUtil.getId(activity, "abc_modify_pass3_img"));
        confirmPasswordEdit.setOnFocusChangeListener(new FocusIconListener(confirmPasswordImg));
        confirmPasswordEdit.setOnClickListener(this);

        findMsgContentTv = findViewById(ResUtil.getId(activity, "abc_find_phone_qq_tv_find_1_1_msg_content"));
        findPhoneMsgTv = findViewById(ResUtil.getId(activity, "abc_find_phone_qq_tv_find_1_1_msg_phone"));

        hotlineTv = findViewById(ResUtil.getId(activity, "abc_find_apply_hotline_tv"));
        qqTv = findViewById(ResUtil.getId(activity, "abc_find_apply_qq_tv"));

        submitButton = findViewById(ResUtil.getId(activity, "abc_modify_submit_bt"));
        submitButton.setOnClickListener(this);

        protocolTv = findViewById(ResUtil.getId(activity, "abc_reg_txt_protocal"));
        protocolTv.setOnClickListener(this);
        protocolTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privateProtocolTv = mainView.findViewById(ResUtil.getId(getContext(), "abc_private_agreement_protocal"));
        privateProtocolTv.setOnClickListener(this);
        privateProtocolTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Each agreement link is shown only when its URL is configured and hidden when the URL is
        // null or empty.
        String provision = SdkBaseInfo.getUserAgreementUrl(activity);
        String privateUrl = SdkBaseInfo.getPrivateUrl(getContext());
        if (provision == null || "".equals(provision)) {
            protocolTv.setVisibility(View.GONE);
        } else {
            protocolTv.setVisibility(View.VISIBLE);
        }
        if (privateUrl == null || "".equals(privateUrl)) {
            privateProtocolTv.setVisibility(View.GONE);
        } else {
            privateProtocolTv.setVisibility(View.VISIBLE);
        }

        // The eye starts unselected with the "off" drawable, so both password fields start in
        // masked mode.
        eyeImg = findViewById(ResUtil.getId(activity, "abc_modify_eye_img"));
        eyeImg.setSelected(false);
        eyeImg.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_eye_off"));
        // The eye toggles selection and applies the same input type to both password fields, so
        // they are always masked or shown together.
        eyeImg.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                int val = 0;
                if (eyeImg.isSelected()) {
                    eyeImg.setSelected(false);
                    eyeImg.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_eye_off"));
                    val = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                } else {
                    eyeImg.setSelected(true);
                    eyeImg.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_eye_on"));
                    val = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                }
                newPasswordEdit.setInputType(val);
                confirmPasswordEdit.setInputType(val);
            }
        });
        // These four SdkBaseInfo values fill the hotline and contact labels and the SMS target and
        // body; empty or null values leave the layout defaults in place.
        String url = SdkBaseInfo.getLoginUrl(activity);
        String hotline = SdkBaseInfo.getNoticeText(activity);
        String body = SdkBaseInfo.getServiceText(activity);
        String phoneNo = SdkBaseInfo.getPrivacyText(activity);
        if (hotline != null && !"".equals(hotline)) {
            String hs = ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_hotline"));
            // String.replace substitutes every "x" character in the resource text with the
            // hotline, not just the first one.
            hs = hs.replace("x", hotline);
            hotlineTv.setText(hs);
        }
        if (url != null && !"".equals(url)) {
            String qq = ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_qq"));
            qq = qq.replace("x", url);
            qqTv.setText(qq);
        }
        if (body != null && !"".equals(body)) {
            smsBody = body;
        }
        if (phoneNo != null && !"".equals(phoneNo)) {
            smsPhone = phoneNo;
        }
        findViewById(ResUtil.getId(activity, "abc_find_phone_send_bt")).setOnClickListener(this);
        agreeCheckBox = (CheckBox) findViewById(ResUtil.getId(activity, "abc_reg_cb_sele"));
        // The agreement box starts checked or unchecked according to SdkSettings.payEnabled.
        agreeCheckBox.setChecked(SdkSettings.payEnabled);
    }

    /**
     * Returns whether the agreement box is ticked, showing a short toast as a side effect when it
     * is not.
     */
    private boolean isAgreementChecked() {
        boolean isChecked = agreeCheckBox.isChecked();
        if (!isChecked) {
            Toast.makeText(
                activity,
                ResUtil.getStringId(activity, "abc_check_usr_private_agreement"),
                Toast.LENGTH_SHORT
            ).show();
            return false;
        }
        return true;
    }

    /**
     * Restores the idle state of the code button; the handler calls this when the countdown
     * payload is "0".
     */
    private void resetVcodeButton() {
        vcodeButton.setEnabled(true);
        vcodeButton.setSelected(false);
        vcodeButton.setText(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_vcode_submit_bt")));
    }

    /**
     * Whatever value active has, both pending requests are cancelled and the waiting dialog is
     * dismissed; the flag is only passed through to modifyTask.cancel.
     */
    @Override
    public void setActive(boolean active) {
        if (modifyTask != null) {
            modifyTask.cancel(active);
        }
        if (sendTask != null) {
            sendTask.cancelRequest();
        }
        activity.cancelWaitingDialog();
    }

    /**
     * Goes back to the first page with left-to-right animations; the animations are set before
     * showPrevious so they apply to this transition.
     */
    public void backToStepOne() {
        if (currentStep != 1) {
            activity.showTitleSteps(View.VISIBLE, 1);
            currentStep = 1;
            viewFlipper.setInAnimation(
                getContext(),
                ResUtil.getAnimId(activity, "abc_find_in_left_to_right")
            );
            viewFlipper.setOutAnimation(
                getContext(),
                ResUtil.getAnimId(activity, "abc_find_out_left_to_right")
            );
            viewFlipper.showPrevious();
        }
    }

    /**
     * Goes to the second page with right-to-left animations, updating currentStep and the title
     * indicator before flipping.
     */
    public void goToStepTwo() {
        if (currentStep != 2) {
            currentStep = 2;
            activity.showTitleSteps(View.VISIBLE, 2);
            viewFlipper.setInAnimation(
                getContext(),
                ResUtil.getAnimId(activity, "abc_find_in_right_to_left")
            );
            viewFlipper.setOutAnimation(
                getContext(),
                ResUtil.getAnimId(activity, "abc_find_out_right_to_left")
            );
            viewFlipper.showNext();
        }
    }

    /**
     * Shows the title bar with step 1 highlighted and fills both step labels from string resources
     * each time the view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        activity.showTitleBar(true);
        activity.showTitleSteps(View.VISIBLE, 1);
        String step1Content = ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_find_s1"));
        activity.setTitleStep1Content(step1Content);
        String step2Content = ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_find_s2"));
        activity.setTitleStep2Content(step2Content);
        super.onAttachedToWindow();
    }

    /**
     * Clicks are dispatched by comparing the view id against ids looked up by name on every click.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtil.getId(this.activity, "abc_get_verfiy_code_bt")) {
            // When DeviceIdentity.isCallAllowed() is false the click is ignored without any
            // message.
            if (DeviceIdentity.isCallAllowed()) {
                String phone = phoneEdit.getText().toString().trim();
                String msg = InputValidator.checkPhone(phone, this.activity);
                if (!msg.equals(InputValidator.VALID)) {
                    this.activity.showToastMsg(msg);
                    return;
                }
                // Each valid click creates a new manager and replaces the reference, so setActive
                // can only cancel the most recent request.
                sendTask = new VerifyCodeManager();
                sendTask.requestVerifyCode(
                    activity,
                    SessionPrefs.getToken(activity),
                    phone,
                    VerifyCodeManager.VcodeType.RVCODE_FIND_PHONE_TYPE,
                    handler,
                    MSG_VCODE_TICK
                );
                // The countdown display starts right after the request is issued, using the
                // manager's countdownSeconds value.
                startVcodeCountdown(VerifyCodeManager.countdownSeconds);
            }
        } else if (v.getId() == ResUtil.getId(this.activity, "abc_modify_submit_bt")) {
            // The checks run in a fixed order (phone, code, password, confirmation, match,
            // network, agreement), and the first failure shows a toast and stops the submit.
            final String phone = phoneEdit.getText().toString().trim();
            final String vcode = vcodeEdit.getText().toString().trim();
            final String password = newPasswordEdit.getText().toString().trim();
            final String newPass = confirmPasswordEdit.getText().toString().trim();
            String msg = InputValidator.checkPhone(phone, getContext());
            if (!msg.equals(InputValidator.VALID)) {
                this.activity.showToastMsg(msg);
                return;
            }
            msg = InputValidator.checkVerifyCode(vcode, getContext());
            if (!msg.equals(InputValidator.VALID)) {
                this.activity.showToastMsg(msg);
                return;
            }
            msg = InputValidator.validatePassword(password, getContext());
            if (!msg.equals(InputValidator.VALID)) {
                this.activity.showToastMsg(msg);
                return;
            }
            msg = InputValidator.validatePassword(newPass, getContext());
            if (!msg.equals(InputValidator.VALID)) {
                this.activity.showToastMsg(msg);
                return;
            }
            // Both entries are compared after trimming, so entries that differ only in leading or
            // trailing spaces count as a match.
            if (!newPass.equals(password)) {
                String temp = ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_password_match_error"));
                this.activity.showToastMsg(temp);
                return;
            }
            if (!NetworkUtil.isNetworkAvailable(getContext())) {
                String temp = ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_no_netwrok_connected"));
                this.activity.showToastMsg(temp);
                return;
            }
            if (!isAgreementChecked()) {
                return;
            }
            // The update runs off the main thread and its result is handled in onPostExecute
            // through onResult.
            modifyTask = new BackgroundTask<ConfigResp>() {
                @Override
                protected ConfigResp doInBackground() {
                    return requestConfig();
                }

                protected ConfigResp requestConfig() {
                    // The request sends the phone, a null second argument, the confirmed password,
                    // the code and the find-by-phone update type.
                    return LoginApi.getInstance(FindPasswordView.this.getContext()).updatePassword(
                        phone,
                        null,
                        newPass,
                        vcode,
                        ModifyPasswordView.UpdateType.UPDATE_TYPE_FIND_PASS_PHONE.type
                    );
                }

                @Override
                protected void onCancelled() {
                }

                @Override
                protected void onPostExecute(ConfigResp result) {
                    onResult(result);
                }

                protected void onResult(ConfigResp result) {
                    // The waiting dialog shown after execute is dismissed on every completion path
                    // handled here.
                    FindPasswordView.this.activity.cancelWaitingDialog();
                    if (result != null) {
                        // A result code of 0 counts as success, so the account is stored with the
                        // typed password and the current time before the view is popped.
                        if (result.code == 0) {
                            AccountProvider.saveAccount(activity, phone, password, System.currentTimeMillis());
                            String temp = ResourceHelper.getString(
                                FindPasswordView.this.getContext(),
                                ResUtil.getStringId(FindPasswordView.this.activity, "abc_modify_password_ok")
                            );
                            FindPasswordView.this.activity.showToastMsg(temp);
                            FindPasswordView.this.activity.popViewFromStackWithUpdatedContent();
                        } else {
                            // For a non-zero code, a toast appears only when the server message is
                            // non-empty; otherwise nothing is shown.
                            if (result.message != null && !"".equals(result.message)) {
                                FindPasswordView.this.activity.showToastMsg(result.message);
                            }
                        }
                    } else {
                        // A null result is reported to the user as a network error.
                        String temp = ResourceHelper.getString(
                            FindPasswordView.this.getContext(),
                            ResUtil.getStringId(FindPasswordView.this.activity, "abc_netwrok_error")
                        );
                        FindPasswordView.this.activity.showToastMsg(temp);
                    }
                }

                @Override
                public Activity getOwnerActivity() {
                    return activity;
                }
            };
            // The dialog is shown after the task starts, and onResult closes it again.
            modifyTask.execute();
            this.activity.showWaitingDialog();
        } else if (v.getId() == ResUtil.getId(this.activity, "abc_find_phone_send_bt")) {
            // Composes an SMS with the configured body through ACTION_SENDTO and an smsto: URI;
            // FLAG_ACTIVITY_NEW_TASK is set because the activity is started from the view's
            // context.
            if (!smsPhone.equals("") && !smsBody.equals("")) {
                Intent sendIntent = new Intent(
                    Intent.ACTION_SENDTO,
                    Uri.parse("smsto:" + smsPhone)
                );
                sendIntent.putExtra("sms_body", smsBody);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(sendIntent);
            }
        } else if (v.getId() == ResUtil.getId(this.activity, "abc_reg_txt_protocal")) {
            // Opens the user agreement page on top of this view; the privacy link below opens the
            // same view with the private-URL type.
            this.activity.pushViewToStack(new TermsView(this.activity));
        } else if (v.getId() == ResUtil.getId(this.activity, "abc_private_agreement_protocal")) {
            this.activity.pushViewToStack(
                new TermsView(this.activity, TermsView.TermsUrlType.USR_PRIVATE_URL)
            );
        }
    }

    /**
     * Reverses the setup done in onAttachedToWindow by clearing the step labels and hiding the
     * step indicator and the title bar.
     */
    @Override
    protected void onDetachedFromWindow() {
        activity.setTitleStep1Content("");
        activity.setTitleStep2Content("");
        activity.showTitleSteps(View.GONE, 0);
        activity.showTitleBar(false);
        super.onDetachedFromWindow();
    }
}
