/*
 * Tests cancelling an account from account management. The flow goes through the terms page, whose
 * agree button unlocks only after a count-down, then a password check (no phone bound) or a
 * phone-code check (phone bound), then a name and identity-number step and a confirmation dialog.
 * agreeToTheTerms moves the main looper's clock past the count-down. The tests check that nothing
 * reaches the server before the second confirmation, that saved sign-ins are cleared, and that
 * confirming the result ends the process.
 */
package com.abc.sdk.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.abc.sdk.ABCSdkDemo;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.views.ConfirmDialog;
import com.abc.sdk.login.flow.AccountManager;
import com.abc.sdk.login.flow.AccountProvider;
import com.abc.sdk.stub.BackendStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

/** Cancelling the account: the terms page and its count-down, the password or code check, the identity, the submit. */
public class DeleteAccountTest extends AccountCentreBase {
    /**
     * Typed on the identity step; the tests only need the server to accept it.
     */
    static final String ID_NUMBER = "11010519491231002X";

    /** Account management's delete row, then the terms page's agree button once its count-down has run. */
    private void agreeToTheTerms() throws Exception {
        openAccountManagement();
        ui.click("abc_mc_del_account_layout");
        // The terms page is the cancellation URL from SdkBaseInfo, read through the visible web
        // view.
        assertEquals(SdkBaseInfo.getCancelationUrl(ui.top()), page());
        // While the count-down runs, the agree button is not clickable and its label ends in " s";
        // later(5) runs the count-down to its end.
        assertFalse("not before the count-down ends", ui.find("abc_del_accout_argee").isClickable());
        assertTrue(text("abc_del_accout_argee").endsWith(" s"));
        later(5);
        assertTrue(ui.find("abc_del_accout_argee").isClickable());
        ui.click("abc_del_accout_argee");
        // Which screen follows depends on the account: with no phone the password step, with a
        // phone the code step.
        assertTrue(ui.waitFor(() -> shown("abc_del_accout_account_next") || shown("abc_del_accout_phone_check"), 6000));
    }

    /**
     * A substring match on the accounts JSON, true when any account is marked deleted.
     */
    private boolean deletedOnServer() {
        return BackendStub.accounts().contains("\"deleted\":true");
    }

    @Test
    public void deleteWithThePasswordClearsTheSavedAccountsAndEndsTheGame() throws Exception {
        login("");
        agreeToTheTerms();
        assertTrue("no phone: the password check", shown("abc_del_accout_check_account_pwd"));
        ui.type("abc_del_accout_check_account_pwd", "wrong999");
        ui.click("abc_del_accout_account_next");
        toast("密码错误");
        ui.type("abc_del_accout_check_account_pwd", PASSWORD);
        ui.click("abc_del_accout_account_next");
        await("abc_del_accout_check_identity_name");

        ui.type("abc_del_accout_check_identity_name", "张三");
        ui.type("abc_del_accout_check_identity_num", ID_NUMBER);
        ui.click("abc_del_accout_sumbit");
        // Submitting the identity only opens a ConfirmDialog; the request goes out on its confirm
        // button.
        assertTrue(ui.dialog() instanceof ConfirmDialog);
        assertFalse("nothing sent before the second confirmation", deletedOnServer());
        ui.click("abc_confirm_dialog_view_conform");
        assertTrue(ui.waitFor(() -> shown("abc_confirm_dialog_view_title")
                && "注销账号成功".equals(text("abc_confirm_dialog_view_title")), 6000));
        assertTrue(deletedOnServer());
        // Saved sign-ins are cleared, but AccountManager still lists the name, with its password
        // emptied.
        assertTrue("no remembered sign-in left", AccountProvider.getSavedAccounts(ui.top(), false).isEmpty());
        assertEquals("the name stays listed without its password", "",
                AccountManager.getInstance(ui.top()).getAccounts().get(0).password);

        // The success dialog's confirm button ends the process, which ShadowProcess records for
        // this pid.
        ui.click("abc_confirm_dialog_view_conform");
        assertTrue("confirming ends the game", ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void phoneBoundAccountIsCheckedByCodeAndIdentityIsRequired() throws Exception {
        login(BindPhoneTest.PHONE);
        agreeToTheTerms();
        assertTrue(text("abc_del_accout_check_phone_desc").endsWith(BindPhoneTest.PHONE));
        ui.click("abc_del_accout_phone_check");
        // Checking with no code typed is refused on the device, before any code has been
        // requested.
        toast("请输入短信验证码");
        String code = askCode("abc_del_accout_check_phone_code", BindPhoneTest.PHONE);
        ui.type("abc_del_accout_check_code_edit", "000000");
        ui.click("abc_del_accout_phone_check");
        toast("验证码错误");
        ui.type("abc_del_accout_check_code_edit", code);
        ui.click("abc_del_accout_phone_check");
        await("abc_del_accout_check_identity_name");

        // The identity checks run in order: the name first, then the number, each with its own
        // toast.
        ui.click("abc_del_accout_sumbit");
        toast("请输入真实姓名");
        ui.type("abc_del_accout_check_identity_name", "张三");
        ui.click("abc_del_accout_sumbit");
        toast("请输入身份证号码");
        // Cancel at the identity step shows a toast, closes the centre and sends nothing to the
        // server.
        ui.click("abc_del_accout_cancel");
        toast("取消注销账号");
        assertTrue("cancel closes the centre", ui.waitFor(() -> ui.top() instanceof ABCSdkDemo, 5000));
        assertFalse(deletedOnServer());
    }
}
