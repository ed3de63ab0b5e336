/*
 * Checks how a phone login goes on when the server's login answer asks for a further step.
 * phoneLogin prepares BackendStub with a phone account, field ax of GameLoginResp and the
 * real-name mode, then drives the demo up to the login request. Each test flags one step in the
 * stub, acts on the dialog that appears, and reads the LoginCalls recorder to see whether, and
 * with which code, the game's callback fired. An empty codes list means the login has not reported
 * to the game yet.
 */
package com.abc.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.abc.sdk.ABCSdkManager;
import com.abc.sdk.SdkTestBase;
import com.abc.sdk.login.views.ActivateDialog;
import com.abc.sdk.privacy.dialog.PrivacyDialog;
import com.abc.sdk.common.views.TipDialog;
import com.abc.sdk.stub.BackendStub;
import com.realname.sdk.ui.dialog.RealNameDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** What comes after a login when the server's answer asks for it: activation code, real-name, minor tip, privacy. */
public class LoginAnswerTest extends SdkTestBase {

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty recorder.
     */
    private final LoginCalls calls = new LoginCalls();

    /** The demo's phone login call with this test's callback, up to the server's login answer. */
    private void phoneLogin(String realNameType) throws Exception {
        BackendStub.createAccount("phoneuser", "secret12", "13900000002");
        BackendStub.set("GameLoginResp", "ax", "2");
        // The tests pass 0 for no real-name dialog and 2 for a dialog that must be answered.
        BackendStub.set("RealNameSwitch", "a", realNameType);
        ui = PhoneLoginTest.startDemo();
        // The login is started through ABCSdkManager with calls as the callback, so results land
        // in this test's recorder rather than only in the demo's toast.
        ABCSdkManager.getInstance().lauchPhoneModelLogin(ui.top(), calls, false);
        assertTrue(ui.waitFor(() -> ui.find("abc_mlogin_get_vercode") != null, 8000));
        PhoneLoginTest.enterPhoneAndCode(ui, "13900000002");
    }

    @Test
    public void activationCodeIsAskedThenAWrongCodeIsRefusedAndTheRightOneLogsIn() throws Exception {
        // With field ab of UserLoginCommon at 1, the login answer leads to the ActivateDialog
        // awaited below.
        BackendStub.set("UserLoginCommon", "ab", "1");
        phoneLogin("0");
        assertTrue(ui.waitFor(() -> ui.dialog() instanceof ActivateDialog, 8000));
        ui.type("abc_activate_dialog_et", "WRONG123");
        ui.click("abc_activate_dialog_view_ok");
        assertTrue(ui.waitFor(() -> "激活码无效".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
        assertTrue("the dialog stays", ui.dialog() instanceof ActivateDialog);
        // A refused code must not report anything to the game.
        assertTrue(calls.codes.isEmpty());

        // The valid code is read from the stub's state JSON as the first entry of activationCodes,
        // matched as word characters.
        Matcher m = Pattern.compile("\"activationCodes\":\\[\"(\\w+)\"").matcher(BackendStub.state());
        assertTrue(m.find());
        ui.type("abc_activate_dialog_et", m.group(1));
        ui.click("abc_activate_dialog_view_ok");
        assertTrue(ui.waitFor(() -> !calls.codes.isEmpty(), 5000));
        // Exactly one callback with code 0, and the stub has marked the account activated.
        assertEquals("[0]", calls.codes.toString());
        assertTrue(BackendStub.accounts().contains("\"activated\":true"));
    }

    @Test
    public void activationCancelledWhileTheCodeIsCheckedGoesNoFurther() throws Exception {
        BackendStub.set("UserLoginCommon", "ab", "1");
        phoneLogin("0");
        assertTrue(ui.waitFor(() -> ui.dialog() instanceof ActivateDialog, 8000));
        Matcher m = Pattern.compile("\"activationCodes\":\\[\"(\\w+)\"").matcher(BackendStub.state());
        assertTrue(m.find());
        ui.type("abc_activate_dialog_et", m.group(1));
        // Every stub answer now waits 1500 ms, so the code check is still in flight when cancel is
        // tapped right after OK.
        BackendStub.delay(1500);
        ui.click("abc_activate_dialog_view_ok");
        ui.click("abc_activate_dialog_view_cancel");
        // What was reported up to the cancel is the baseline; the 2500 ms idle outlasts the delay,
        // so the late answer has time to arrive and is shown to change nothing.
        String afterCancel = calls.codes.toString();
        ui.idle(2500);
        BackendStub.delay(0);
        assertEquals("the answer that comes after the cancel is dropped", afterCancel, calls.codes.toString());
    }

    @Test
    public void mandatoryRealNameDeclinedEndsWithMinusOne() throws Exception {
        phoneLogin("2");
        assertTrue(ui.waitFor(() -> ui.dialog() instanceof RealNameDialog, 8000));
        // ui.click with a button's text taps the dialog's exit choice.
        ui.click("退出");
        assertTrue(ui.waitFor(() -> !calls.codes.isEmpty(), 3000));
        assertEquals("[-1]", calls.codes.toString());
    }

    @Test
    public void mandatoryRealNameAcceptedOpensTheVerificationPageBeforeAnyResult() throws Exception {
        phoneLogin("2");
        assertTrue(ui.waitFor(() -> ui.dialog() instanceof RealNameDialog, 8000));
        ui.click("立即认证");
        assertTrue(ui.waitFor(() -> ui.top() instanceof ManagementCenterActivity, 5000));
        Intent i = ui.top().getIntent();
        // The management page opens at its real-name view; -1 is the default if the extra is
        // absent.
        assertEquals(com.abc.sdk.login.views.ViewId.REALNAME_VIEW_ID.getValue(), i.getIntExtra("mc_view_id", -1));
        // No callback yet: the game hears nothing while the verification page is open.
        assertTrue(calls.codes.isEmpty());
    }

    @Test
    public void minorGetsTheServersTipThenTheLoginEnds() throws Exception {
        // Field a is read back as the age (15, checked at the end) and field r as the tip text
        // shown in the TipDialog.
        BackendStub.set("UserRealNameQueryResp", "a", "15");
        BackendStub.set("UserRealNameQueryResp", "r", "未成年人提示：每天限玩一小时。");
        phoneLogin("0");
        assertTrue(ui.waitFor(() -> ui.dialog() instanceof TipDialog, 8000));
        assertEquals("未成年人提示：每天限玩一小时。",
                ((TextView) ui.find("abc_tip_dialog_view_content")).getText().toString());
        // The tip holds the callback back until OK is tapped.
        assertTrue(calls.codes.isEmpty());
        ui.click("abc_tip_dialog_view_ok");
        assertTrue(ui.waitFor(() -> !calls.codes.isEmpty(), 3000));
        assertEquals("[0]", calls.codes.toString());
        assertEquals(15, calls.last.realNameInfo.age);
    }

    @Test
    public void privacyConfirmDuringLoginAgreedLogsIn() throws Exception {
        // With field s of UserLoginCommon at 1, the login answer brings up the PrivacyDialog
        // again.
        BackendStub.set("UserLoginCommon", "s", "1");
        phoneLogin("0");
        assertTrue(ui.waitFor(() -> ui.dialog() instanceof PrivacyDialog, 8000));
        assertTrue(calls.codes.isEmpty());
        ui.click("abc_privacy_agree");
        assertTrue(ui.waitFor(() -> !calls.codes.isEmpty(), 5000));
        assertEquals("[0]", calls.codes.toString());
    }

    @Test
    public void privacyConfirmDuringLoginDeclinedClosesTheLoginWithoutAResult() throws Exception {
        BackendStub.set("UserLoginCommon", "s", "1");
        phoneLogin("0");
        assertTrue(ui.waitFor(() -> ui.dialog() instanceof PrivacyDialog, 8000));
        ui.click("abc_privacy_refuse");
        // Refusing closes LoginActivity; the 300 ms idle gives any late callback time to arrive
        // before asserting none came.
        assertTrue(ui.waitFor(() -> !(ui.top() instanceof LoginActivity), 5000));
        ui.idle(300);
        assertTrue(calls.codes.isEmpty());
    }
}
