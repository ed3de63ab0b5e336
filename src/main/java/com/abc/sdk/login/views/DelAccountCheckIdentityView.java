/*
 * Collects two identity inputs and uses them to delete an account. Submit checks that both inputs
 * are non-empty, asks for confirmation in a ConfirmDialog, then sends a cancellation request on a
 * BackgroundTask. On a zero result code it clears the locally saved accounts and shows a success
 * dialog whose confirm button ends the process. The constructor's username and password are used
 * only when clearing local data; the cancel button shows a toast and finishes the activity.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.util.WaitingDialogUtil;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.common.views.ConfirmDialog;
import com.abc.sdk.login.flow.AccountManager;
import com.abc.sdk.login.flow.AccountProvider;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.request.CancellationAccountSubmitReq;
import com.abc.sdk.utils.ResUtil;

public class DelAccountCheckIdentityView extends BaseView {
    EditText nameEdit, numEdit;
    Button submitButton, cancelButton;
    BaseActivity activity = null;
    String username;
    String password;

    public DelAccountCheckIdentityView(BaseActivity act, String accountname, String pwd) {
        super(act, ResUtil.getLayoutId(act, "abc_del_account_check_identity_view"));
        activity = act;
        username = accountname;
        password = pwd;
        initViews();
    }

    /**
     * Shows the waiting dialog, builds a CancellationAccountSubmitReq from the two inputs and
     * sends it from doInBackground; handleResult dismisses the dialog on every path.
     */
    private void submitDelete(final String account, final String code) {
        WaitingDialogUtil.showWaitingDialog(activity);
        new BackgroundTask() {
            protected BaseResult requestSubmit() {
                CancellationAccountSubmitReq cancellationAccountSubmitReq = new CancellationAccountSubmitReq(account, code);
                return LoginApi.getInstance(activity).submitCancellation(cancellationAccountSubmitReq);
            }

            protected void handleResult(BaseResult result) {
                WaitingDialogUtil.dismissWaitingDialog();
                // A null result is only logged. A non-zero code shows the server message as a
                // toast when there is one, so the user stays on the form and can retry.
                if (result != null) {
                    if (result.code == 0) {
                        // 登出并清除本地帐号
                        logoutAndClear();
                        showDeleteSuccess();
                    } else {
                        if (!TextUtils.isEmpty(result.message)) {
                            activity.showToastMsg(result.message);
                            Logger.log("CancellationAccountSubmitReq result.resultCode != Result.IS_OK");
                        } else {
                            Logger.log("CancellationAccountSubmitReq result.resultDesc is empty");
                        }
                    }
                } else {
                    Logger.log("CancellationAccountSubmitReq Result = " + result);
                }
            }

            @Override
            protected void onCancelled() {

            }

            @Override
            protected Object doInBackground() {
                return requestSubmit();
            }

            @Override
            protected void onPostExecute(Object result) {
                handleResult((BaseResult) result);
            }

            @Override
            public Activity getOwnerActivity() {
                return activity;
            }
        }.execute();

    }

    private void initViews() {
        nameEdit = (EditText) findViewById(ResUtil.getId(activity, "abc_del_accout_check_identity_name"));
        numEdit = (EditText) findViewById(ResUtil.getId(activity, "abc_del_accout_check_identity_num"));
        submitButton = (Button) findViewById(ResUtil.getId(activity, "abc_del_accout_sumbit"));
        submitButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(ResUtil.getId(activity, "abc_del_accout_cancel"));
        cancelButton.setOnClickListener(this);
    }

    /**
     * Only a CONFIRM choice submits; any other result closes the dialog without sending anything.
     */
    private void confirmDelete(final String account, final String code) {
        String secondCheck = ResourceHelper.getString(activity, ResUtil.getStringId(activity, "abc_delete_account_second_check"));
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, new ConfirmDialog.Callback() {
            @Override
            public void onResult(ConfirmDialog.Result choice) {
                if (choice == ConfirmDialog.Result.CONFIRM) {
                    submitDelete(account, code);
                }
            }
        });
        confirmDialog.setTitle("确认注销");
        confirmDialog.setContent(secondCheck);
        confirmDialog.show();
    }

    /**
     * The cancel button is hidden, so confirm is the only choice offered, and it kills the app's
     * process by passing its own pid to killProcess.
     */
    private void showDeleteSuccess() {
        String message = ResourceHelper.getString(activity, ResUtil.getStringId(activity, "abc_delete_account_success"));
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, new ConfirmDialog.Callback() {
            @Override
            public void onResult(ConfirmDialog.Result choice) {
                if (choice == ConfirmDialog.Result.CONFIRM) {
                    // 退出APP
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
        confirmDialog.setTitle("注销账号成功");
        confirmDialog.setCancelVisible(false);
        confirmDialog.setContent(message);
        confirmDialog.show();

    }

    private void showConfirmDialog(final String account, final String code) {
        String secondCheck = ResourceHelper.getString(activity, ResUtil.getStringId(activity, "abc_delete_account_second_check"));
        new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle("确认注销")
                .setMessage(secondCheck)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        submitDelete(account, code);
                    }
                })
                .show();
    }

    /**
     * Writes the username to AccountManager and saves a session entry built from the constructor's
     * credentials, then calls AccountProvider.clearAccounts as the last step.
     */
    private void logoutAndClear() {
        AccountManager accountManager = AccountManager.getInstance(activity);
        AccountProvider.SessionEntry sessionEntry = new AccountProvider.SessionEntry(username, password, 0);
        accountManager.saveAccount(username);
        AccountProvider.saveSession(activity, sessionEntry);
        // 清除本地缓存帐号
        AccountProvider.clearAccounts(activity);
    }


    @Override
    protected void onAttachedToWindow() {
        activity.showTitleBar(true);
        activity.showBottomBar(false);
        String desc = ResourceHelper.getString(getContext(), ResUtil.getStringId(getContext(), "abc_mc_delete_account"));
        activity.setTitleDesc(0, desc);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        activity.showTitleBar(false);
        activity.showMenuItems(View.GONE, View.VISIBLE);

        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtil.getId(activity, "abc_del_accout_sumbit")) {
            String name = nameEdit.getText().toString();
            String num = numEdit.getText().toString();

            if (TextUtils.isEmpty(name)) {
                String string = ResourceHelper.getString(getContext(), ResUtil.getStringId(getContext(), "abc_delete_account_check_identity_name_empty"));
                activity.showToastMsg(string);
            } else if (TextUtils.isEmpty(num)) {
                String string = ResourceHelper.getString(getContext(), ResUtil.getStringId(getContext(), "abc_delete_account_check_identity_num_empty"));
                activity.showToastMsg(string);
            } else {
                confirmDelete(name, num);
            }
        } else if (id == ResUtil.getId(activity, "abc_del_accout_cancel")) {
            activity.showToastMsg("取消注销账号 ");
            activity.finish();
        }
    }
}
