/*
 * Shows a modal dialog that collects an activation code, sends it to LoginApi.activate inside a
 * BackgroundTask, and reports the outcome to an ActivateListener as success, failure or cancel.
 * The OK button calls activate. The task's result goes through onPostExecute into handleResult,
 * which decides what the listener hears. The cancel button drops the running task and reports
 * cancel. activateTask is the shared state: it marks the one request whose outcome still counts,
 * and the task callbacks and the cancel button all clear it.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.DensityUtil;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.request.ActivateRequest;
import com.abc.sdk.utils.ResUtil;

public class ActivateDialog extends Dialog implements View.OnClickListener {
    private Activity ownerActivity;
    private EditText codeEdit;
    private Button cancelButton, okButton;
    private ActivateListener listener;

    public interface ActivateListener {
        public void onActivateResult(ActivateResult result, String reason);
    }

    public enum ActivateResult {
        ACTIVATE_SUCCESS,
        ACTIVATE_FAIL,
        ACTIVATE_CANCEL
    }

    public ActivateDialog(Activity activity, ActivateListener listener) {
        super(activity, ResUtil.getStyleId(activity, "abc_waiting_dialog"));
        // A transparent background leaves only the inflated layout visible. With
        // setCancelable(false) the back key cannot close the dialog, so it ends only through the
        // buttons or the failure paths, and each of those calls the listener.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCancelable(false);
        this.ownerActivity = activity;
        // Window features must be requested before any content is set, so this call has to come
        // before initView, which calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The listener is stored before initView because initView's catch block reports
        // ACTIVATE_FAIL through it.
        this.listener = listener;
        initView(activity);
    }

    /**
     * Holds the request whose outcome still counts, and is null when none is pending. onCancelled
     * compares itself against this field, and the cancel button clears it, so a dropped task stays
     * silent.
     */
    private BackgroundTask<BaseResult> activateTask;

    private void activate(final Activity activity, final String code) {
        activateTask = new BackgroundTask() {
            @Override
            public Activity getOwnerActivity() {
                return activity;
            }

            protected BaseResult fetchResult() {
                ActivateRequest activateRequest = new ActivateRequest(code);
                return LoginApi.getInstance(ActivateDialog.this.getContext()).activate(activateRequest);
            }

            protected void handleResult(BaseResult result) {
                // This is the default reason, used when the result is null or carries an empty
                // message.
                String failReason = ResourceHelper.getString(ActivateDialog.this.getContext(), ResUtil.getStringId(ActivateDialog.this.getContext(), "abc_netwrok_error"));
                if (result != null) {
                    if (result.code == 0) {
                        // Only a code of 0 closes the dialog, and the dialog is dismissed before
                        // the listener runs. On failure the dialog stays open, so the user can
                        // edit the code and tap OK again.
                        ActivateDialog.this.dismiss();
                        listener.onActivateResult(ActivateResult.ACTIVATE_SUCCESS, null);
                    } else {
                        if (result.message != null && !result.message.equals("")) {
                            failReason = result.message;
                        }
                        listener.onActivateResult(ActivateResult.ACTIVATE_FAIL, failReason);
                    }
                } else {
                    listener.onActivateResult(ActivateResult.ACTIVATE_FAIL, failReason);
                }
                // Cleared after every outcome, so a later cancel tap does not try to cancel a
                // finished task.
                activateTask = null;
            }

            @Override
            protected void onCancelled() {
                // A cancelled task is reported as ACTIVATE_FAIL with the cancel text, unless the
                // cancel button dropped it: that button reports ACTIVATE_CANCEL alone.
                if (activateTask != this) {
                    return;
                }
                String info = ResourceHelper.getString(ActivateDialog.this.getContext(), ResUtil.getStringId(ActivateDialog.this.getContext(), "abc_activate_cancel"));
                listener.onActivateResult(ActivateResult.ACTIVATE_FAIL, info);
                activateTask = null;
            }

            @Override
            protected void onPostExecute(Object result) {
                handleResult((BaseResult) result);
            }

            @Override
            protected Object doInBackground() {
                return fetchResult();
            }
        };
        // A second OK tap before this task finishes builds a new task and overwrites activateTask,
        // so only the newest request is tracked for cancel.
        activateTask.execute();
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        try {
            View view = inflater.inflate(ResUtil.getLayoutId(context, "abc_activate_dialog_view"), null);
            setContentView(view);
            codeEdit = (EditText) view.findViewById(ResUtil.getId(context, "abc_activate_dialog_et"));
            okButton = (Button) view.findViewById(ResUtil.getId(context, "abc_activate_dialog_view_ok"));
            okButton.setOnClickListener(this);
            cancelButton = (Button) view.findViewById(ResUtil.getId(context, "abc_activate_dialog_view_cancel"));
            cancelButton.setOnClickListener(this);
        } catch(Exception e) {
            Logger.error("UI hava a problem");
            // If inflating or finding a view throws, the failure is logged, reported to the
            // listener, and the dialog closes.
            listener.onActivateResult(ActivateResult.ACTIVATE_FAIL, "UI hava a problem");
            dismiss();
        }
    }

    @Override
    public void onAttachedToWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int width = 280;
        // Width is fixed at 280 dp, converted to pixels by DensityUtil, and the height wraps the
        // content.
        params.width = DensityUtil.dip2px(getContext(), width);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() ==  ResUtil.getId(getContext(), "abc_activate_dialog_view_ok")) {
            // The code is trimmed, so input made only of spaces counts as empty and just shows the
            // error toast without sending any request.
            String code = codeEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(code)) {
                activate(ownerActivity, code);
            } else {
                String info = ResourceHelper.getString(getContext(), ResUtil.getStringId(getContext(), "abc_activate_code_err"));
                Toast.makeText(getContext(), info, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == ResUtil.getId(getContext(), "abc_activate_dialog_view_cancel")) {
            if (activateTask != null) {
                // The task is cancelled and the field nulled first, so the task's onCancelled sees
                // a different activateTask and returns. That leaves ACTIVATE_CANCEL as the only
                // report.
                activateTask.cancel(true);
                activateTask = null;
            }
            String info = ResourceHelper.getString(getContext(), ResUtil.getStringId(getContext(), "abc_activate_cancel"));
            listener.onActivateResult(ActivateResult.ACTIVATE_CANCEL, info);
            dismiss();
        }
    }
}
