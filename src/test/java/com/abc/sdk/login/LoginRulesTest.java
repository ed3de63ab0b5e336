/*
 * Checks the rules the login jobs depend on: InputValidator's answers, the checks the login page
 * makes before sending, when auto-login is skipped, and how a cancellation ends a request. The
 * @Before method turns real-name off in BackendStub. openLoginPage launches the demo, accepts
 * privacy, opens a page and reveals its account fields. Where a test must prove nothing was sent,
 * it reads BackendStub.requests for that action and expects an empty array.
 */
package com.abc.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.abc.sdk.login.flow.InputValidator.*;

import android.content.Context;
import android.widget.TextView;

import com.abc.sdk.ABCSdkDemo;
import com.abc.sdk.ABCSdkManager;
import com.abc.sdk.IUserCallback;
import com.abc.sdk.RealNameInfo;
import com.abc.sdk.SdkTestBase;
import com.abc.sdk.UiDriver;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.login.flow.AccountProvider;
import com.abc.sdk.login.flow.LoginRequester;
import com.abc.sdk.privacy.dialog.PrivacyDialog;
import com.abc.sdk.stub.BackendStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The checks and branches the login jobs rest on. */
public class LoginRulesTest extends SdkTestBase {

    @Before
    public void noRealNameStep() {
        BackendStub.set("RealNameSwitch", "a", "0");
    }

    private void openLoginPage(String demoButton) throws Exception {
        ui = UiDriver.launch();
        assertTrue(ui.waitFor(() -> ui.find("abc_privacy_agree") != null, 5000));
        ui.click("abc_privacy_agree");
        ui.click(demoButton);
        assertTrue(ui.waitFor(() -> ui.find("abc_login_submit_bt") != null, 6000));
        // If the one-key start button is showing, submit first reveals the account fields.
        if (ui.find("abc_login_start_bt").isShown()) ui.click("abc_login_submit_bt");
    }

    private boolean toast(String text) throws Exception {
        // A missing toast becomes the text "null", so startsWith does not throw before any toast
        // appears.
        return ui.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(text), 5000);
    }

    @Test
    public void inputValidatorAnswers() {
        Context c = RuntimeEnvironment.getApplication();
        String name = "账号须为4-20位字母、数字或下划线", pwd = "密码须为6-20位字符，不能含空格", phone = "请输入正确的11位手机号";
        assertEquals(VALID, validateUsername("abc_12", c));
        // A name of spaces only counts as empty rather than as a badly formed name.
        assertEquals("请输入账号", validateUsername(" ", c));
        // Three characters are below the minimum of 4; a hyphen is outside letters, digits and
        // underscore.
        assertEquals(name, validateUsername("abc", c));
        assertEquals(name, validateUsername("ab-cd", c));
        assertEquals(VALID, validatePassword("pa$$w0rd", c));
        assertEquals("请输入密码", validatePassword("", c));
        // Five characters are below 6; a space fails even at 7 characters.
        assertEquals(pwd, validatePassword("12345", c));
        assertEquals(pwd, validatePassword("123 456", c));
        assertEquals(VALID, checkPhone("13800000000", c));
        // A null phone gets the empty-phone message instead of throwing.
        assertEquals("请输入手机号", checkPhone(null, c));
        // A phone must start with 1 and have 11 digits: this one fails the first digit, the next
        // has only 10.
        assertEquals(phone, checkPhone("23800000000", c));
        assertEquals(phone, checkPhone("1380000000", c));
        assertEquals(VALID, checkVerifyCode("123456", c));
        assertEquals("请输入验证码", checkVerifyCode("", c));
        // A letter fails the code even though its length of 4 is allowed.
        assertEquals("验证码须为4-6位数字", checkVerifyCode("12a4", c));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndDoesNotLogIn() throws Exception {
        BackendStub.createAccount("player01", "secret01", "");
        openLoginPage("testLoginModuleBtn");
        ui.type("abc_login_username_et", "player01");
        ui.type("abc_login_password_et", "wrong01");
        ui.click("abc_reg_cb_sele");
        ui.click("abc_login_submit_bt");
        assertTrue(toast("密码错误"));
        assertTrue(ui.top() instanceof LoginActivity);
        assertNull("the waiting dialog is closed", ui.dialog());
        // A failed login saves no last account.
        assertNull(AccountProvider.getLastAccount(ui.top()));
    }

    @Test
    public void loginPageChecksAgreementAndEmptyPasswordBeforeSending() throws Exception {
        openLoginPage("Button01");
        ui.type("abc_login_username_et", "player01");
        ui.click("abc_login_submit_bt");
        // The agreement is checked before the password, so this toast comes first.
        assertTrue(toast("请先阅读并勾选同意用户协议和隐私政策"));

        ui.click("abc_reg_cb_sele");
        ui.idle(2100); // one tap per two seconds
        ui.click("abc_login_submit_bt");
        assertTrue(toast("请输入密码"));
        // No request of action 3 reached the stub; trim drops whitespace around the empty array.
        assertEquals("[]", BackendStub.requests(3).trim());
    }

    @Test
    public void autoLoginIsSkippedWhenTheSavedAccountFailsValidation() throws Exception {
        AccountProvider.saveAccount(RuntimeEnvironment.getApplication(), "ab", "secret01", 0); // too short a name
        SdkBaseInfo.setLastLoginType(RuntimeEnvironment.getApplication(), 1);
        openLoginPage("Button01");
        assertTrue(ui.top() instanceof LoginActivity);
        // No quick-login dialog and no login request, because the saved account fails validation
        // and is never sent.
        assertNull(ui.find("abc_login_popuwind_bt"));
        assertEquals("[]", BackendStub.requests(3).trim());
    }

    @Test
    public void aOneKeyLoginCancelledOrRefusedAtThePrivacyQuestionEndsForTheGame() throws Exception {
        ui = UiDriver.launch();
        assertTrue(ui.waitFor(() -> ui.find("abc_privacy_agree") != null, 5000));
        ui.click("abc_privacy_agree");
        List<String> told = new ArrayList<>();
        // A 1000 ms delay keeps the request pending, so the cancel lands before the answer.
        BackendStub.delay(1000);
        LoginRequester.requestOneKeyLogin(ui.top(), (r, tips, ok, msg) -> told.add(ok + " " + msg));
        LoginRequester.cancelCurrentTask(); // as the login page does when its waiting dialog is cancelled
        assertTrue(ui.waitFor(() -> !told.isEmpty(), 5000));
        BackendStub.delay(0);
        // Exactly one report, not ok with the cancel message; the late answer adds nothing.
        assertEquals(List.of("false 登录已取消"), told);

        BackendStub.set("UserLoginCommon", "s", "1"); // the server asks for the privacy terms once more
        ABCSdkManager.getInstance().setUserListener(new IUserCallback() { // the game's own listener
            public void agreeProtocol() { }
            public void killApp() { told.add("kill"); }
            public void updateReal(RealNameInfo info) { }
        });
        LoginRequester.requestOneKeyLogin(ui.top(), (r, tips, ok, msg) -> told.add(ok + " " + msg));
        assertTrue(ui.waitFor(() -> ui.dialog() instanceof PrivacyDialog, 5000));
        ui.click("abc_privacy_refuse");
        // Refusing the privacy terms calls the game's killApp, and the request's own callback adds
        // nothing.
        assertEquals(List.of("false 登录已取消", "kill"), told);
    }

    @Test
    public void cancellingTheWaitingDialogReleasesTheLoginLock() throws Exception {
        BackendStub.createAccount("player01", "secret01", "");
        openLoginPage("testLoginModuleBtn");
        ui.type("abc_login_username_et", "player01");
        ui.type("abc_login_password_et", "secret01");
        ui.click("abc_reg_cb_sele");
        // A 6000 ms delay keeps the first request waiting while its dialog is cancelled.
        BackendStub.delay(6000);
        ui.click("abc_login_submit_bt");
        assertNotNull("the waiting dialog", ui.dialog());
        // Back cancels the waiting dialog.
        ui.back();
        assertTrue(toast("操作已取消"));

        BackendStub.delay(0);
        // The 2100 ms idle clears the page's limit of one tap per two seconds.
        ui.idle(2100);
        ui.click("abc_login_submit_bt");
        assertTrue("the second request is sent at once", ui.waitFor(() -> ui.top() instanceof ABCSdkDemo
                && ((TextView) ui.find("textView1")).getText().toString().contains("userName=player01"), 3000));
        // showedToast searches every toast shown, so the cancelled request's message is found even
        // after the later success toast.
        assertTrue("the cancelled one ends as cancelled", ui.waitFor(() -> ShadowToast.showedToast("登录已取消"), 8000));
    }
}
