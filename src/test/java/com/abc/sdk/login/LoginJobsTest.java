/*
 * Runs each demo login job end to end through UiDriver against BackendStub. The @Before method
 * turns real-name off, launches the demo and accepts its privacy prompt. The private helpers open
 * pages by tapping and waiting for a view, fill forms, and confirm success by the demo's toast and
 * by ABCSdkDemo being back on top. Server traffic is checked by counting entries of
 * BackendStub.requests per action with count. Phone codes are read back from BackendStub.lastCode
 * rather than typed as constants.
 */
package com.abc.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.abc.sdk.ABCSdkDemo;
import com.abc.sdk.ABCSdkManager;
import com.abc.sdk.SdkTestBase;
import com.abc.sdk.UiDriver;
import com.abc.sdk.login.flow.AccountProvider;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.request.GameLoginReq;
import com.abc.sdk.pay.common.views.PayNoticeDialog;
import com.abc.sdk.stub.BackendStub;
import com.tormerel.jtlyanalytics.addiction.AddictionUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Each account login job of the demo, run as a user would, against the backend stand-in. */
public class LoginJobsTest extends SdkTestBase {

    @Before
    public void startDemo() throws Exception {
        BackendStub.set("RealNameSwitch", "a", "0"); // no real-name step: another job's
        ui = UiDriver.launch();
        assertTrue(ui.waitFor(() -> ui.find("abc_privacy_agree") != null, 5000));
        ui.click("abc_privacy_agree");
    }

    /**
     * Taps a button, then waits for a view to appear, failing with "no " plus the view's name if
     * it is not shown within 6000 ms.
     */
    private void open(String button, String view) throws Exception {
        ui.click(button);
        await(view);
    }

    private void await(String view) throws Exception {
        // The view must both exist and be shown, because pages keep hidden views in the tree, such
        // as the start button that login checks with isShown.
        assertTrue("no " + view, ui.waitFor(() -> ui.find(view) != null && ui.find(view).isShown(), 6000));
    }

    private void toast(String start) throws Exception {
        // The failure message adds the latest toast seen, which prints as null when none has been
        // shown.
        assertTrue("toast " + start + ", saw " + ShadowToast.getTextOfLatestToast(),
                ui.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start), 6000));
    }

    /** The demo's answer to callback 0. */
    private void loggedIn(String name) throws Exception {
        toast("Demo: [" + name + "] 登录成功");
        // ABCSdkDemo back on top shows the login page has closed.
        assertTrue(ui.top() instanceof ABCSdkDemo);
    }

    /** The rows of the drop-down list shown. */
    private int rows() {
        // Walks down first children from the window root until a ListView is found; a first child
        // on the way that is not a ViewGroup throws ClassCastException.
        View v = ui.root();
        while (!(v instanceof ListView)) v = ((ViewGroup) v).getChildAt(0);
        return ((ListView) v).getCount();
    }

    private String text(String view) {
        return ((TextView) ui.find(view)).getText().toString();
    }

    /** Fills the classic login page and submits it. */
    private void login(String name, String password) throws Exception {
        if (ui.find("abc_login_start_bt").isShown()) ui.click("abc_login_submit_bt"); // shows the fields
        ui.type("abc_login_username_et", name);
        ui.type("abc_login_password_et", password);
        ui.click("abc_reg_cb_sele");
        ui.click("abc_login_submit_bt");
    }

    private String startGame() throws Exception {
        // The agreement box is ticked before the start button, as every submit in these tests
        // needs.
        ui.click("abc_reg_cb_sele");
        open("abc_login_start_bt", "abc_account_info_account");
        String name = text("abc_account_info_account");
        // The displayed name must be an account the stub now holds; the quotes keep a longer name
        // that contains it from matching.
        assertTrue(BackendStub.accounts().contains("\"" + name + "\""));
        // Confirming the account info page finishes the login, and the name is returned for later
        // steps.
        ui.click("abc_user_account_info_btn");
        loggedIn(name);
        return name;
    }

    private void askCode(String phoneField, String button, String phone) throws Exception {
        ui.type(phoneField, phone);
        ui.click(button);
        // Waits until the stub has issued a code for this phone, so the next step can type it.
        assertTrue(ui.waitFor(() -> !BackendStub.lastCode(phone).isEmpty(), 5000));
    }

    private void newPassword(String password) throws Exception {
        ui.type("abc_modify_new_password_et", password);
        ui.type("abc_modify_confirm_password_et", password);
    }

    @Test
    public void startScreenOfflineOffersRetryThenInitShowsTheLoginPage() throws Exception {
        // With the network off, the start screen shows its retry message and no init request
        // reaches the stub.
        ui.network(false);
        open("Button01", "abc_start_confirm_btn");
        assertEquals("网络异常，初始化失败，请检查网络后点击重试", text("abc_start_display_tv"));
        assertEquals(0, count(BackendStub.requests(1)));
        ui.network(true);
        // Retrying after the network returns sends exactly one init and reaches the login page.
        open("abc_start_confirm_btn", "abc_login_start_bt");
        assertEquals(1, count(BackendStub.requests(1)));
    }

    @Test
    public void payNoticeShowsOncePerNoticeText() throws Exception {
        // Field am gives the notice content that is compared with the dialog's text later.
        BackendStub.set("GameLoginResp", "al", "补偿公告");
        BackendStub.set("GameLoginResp", "am", "停服补偿已发放");
        ui.click("Button01");
        assertTrue(ui.waitFor(() -> ui.dialog() instanceof PayNoticeDialog, 6000));
        ui.click("abc_coupon_notice_cbox"); // 不再提醒
        ui.click("abc_coupon_notice_cancel_btn");
        // Back leaves the login page, so Button01 can start a new login with its own init.
        ui.back();
        open("Button01", "abc_login_start_bt");
        // Two inits in all, yet the notice is skipped the second time because its text is
        // unchanged and the opt-out was ticked.
        assertEquals(2, count(BackendStub.requests(1)));
        assertNull("the same notice is not shown again", ui.dialog());
        ui.back();

        // New content makes the dialog show again despite the earlier opt-out.
        BackendStub.set("GameLoginResp", "am", "新版本公告");
        ui.click("Button01");
        assertTrue(ui.waitFor(() -> ui.dialog() instanceof PayNoticeDialog, 6000));
        assertEquals("新版本公告", text("abc_coupon_notice_content"));
    }

    @Test
    public void accountLoginFromTestLoginModuleButton() throws Exception {
        BackendStub.createAccount("player01", "secret01", "");
        open("testLoginModuleBtn", "abc_login_submit_bt");
        login("player01", "secret01");
        loggedIn("player01");
        // A successful login is stored as the device's last account.
        assertEquals("player01", AccountProvider.getLastAccount(ui.top()).accountName);
    }

    @Test
    public void savedAccountsDropDownPicksAnAccountAndDeletesOne() throws Exception {
        BackendStub.createAccount("player01", "secret01", "");
        // Only player01 exists in the stub; player02 is saved last, so the page prefills it.
        AccountProvider.saveAccount(ui.top(), "player01", "secret01", 0);
        AccountProvider.saveAccount(ui.top(), "player02", "secret02", 0);
        open("Button01", "abc_login_down_container");
        assertEquals("player02", text("abc_login_username_et"));

        ui.click("abc_login_down_container");
        // Both saved accounts are listed.
        assertEquals(2, rows());
        // Tapping the row by its text picks that account and fills in its saved password.
        ui.click("player01");
        assertEquals("secret01", text("abc_login_password_et"));

        ui.click("abc_login_down_container");
        ui.click("abc_account_dele"); // the first row: player02
        assertEquals(1, rows());
        // Deleting a row also removes the account from storage, not just from the list.
        assertEquals(1, AccountProvider.getSavedAccounts(ui.top(), false).size());
        ui.click("player01");
        ui.click("abc_reg_cb_sele");
        ui.click("abc_login_submit_bt");
        loggedIn("player01");
    }

    @Test
    public void startGameMakesAOneKeyAccountAndShowsIt() throws Exception {
        open("Button01", "abc_login_start_bt");
        startGame();
    }

    @Test
    public void registerWithPhoneCodeThenWithAGeneratedName() throws Exception {
        open("Button01", "abc_login_submit_bt");
        // The page opens on its one-key screen, so this first submit only reveals the account
        // fields.
        ui.click("abc_login_submit_bt");
        open("abc_login_reg_bt", "abc_get_verfiy_code_bt");
        askCode("abc_bind_phonenumber_et", "abc_get_verfiy_code_bt", "13800000002");
        ui.type("abc_user_account_info_vcode_et", BackendStub.lastCode("13800000002"));
        newPassword("secret02");
        ui.click("abc_reg_cb_sele");
        ui.idle(2100); // the page takes one tap per two seconds
        ui.click("abc_modify_submit_bt");
        // A phone registration uses the phone number as the account name.
        loggedIn("13800000002");

        // bindMBtn opens the login page again so a second account can be registered.
        open("bindMBtn", "abc_login_reg_bt");
        open("abc_login_reg_bt", "abc_step2");
        ui.click("abc_step2");
        // The generated name appears some time after the tap, so the test waits for its abc prefix
        // before reading it.
        assertTrue(ui.waitFor(() -> text("abc_modify_username").startsWith("abc"), 5000));
        String name = text("abc_modify_username");
        newPassword("secret03");
        ui.click("abc_reg_cb_sele");
        ui.idle(2100);
        ui.click("abc_modify_submit_bt");
        loggedIn(name);
    }

    @Test
    public void findPasswordByPhoneCodeThenTheNewPasswordLogsIn() throws Exception {
        BackendStub.createAccount("13800000003", "oldpass1", "13800000003");
        BackendStub.set("GameLoginResp", "f", "10690000"); // the server's number for a reset by SMS
        // A direct gameLogin call loads the answer with the SMS number before the find-password
        // page opens.
        LoginApi.getInstance(ui.top()).gameLogin(new GameLoginReq(false));
        open("bindMBtn", "abc_find_password_tv");
        open("abc_find_password_tv", "abc_get_verfiy_code_bt");
        ui.find("abc_find_phone_send_bt").performClick();
        // Robolectric records the SMS intent the button starts, and it is taken as the next
        // started activity.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("smsto:10690000", sms.getDataString());
        assertEquals("客服服务时间：每天 9:00-21:00", sms.getStringExtra("sms_body"));
        askCode("abc_bind_phonenumber_et", "abc_get_verfiy_code_bt", "13800000003");
        ui.type("abc_user_account_info_vcode_et", BackendStub.lastCode("13800000003"));
        // abc_step2 moves on from the code step to the new-password step.
        ui.click("abc_step2");
        newPassword("newpass1");
        ui.click("abc_reg_cb_sele");
        ui.click("abc_modify_submit_bt");
        toast("密码修改成功");
        // After the change the page returns to the login form, where the new password must work.
        await("abc_login_submit_bt");
        login("13800000003", "newpass1");
        loggedIn("13800000003");
    }

    @Test
    public void changePasswordFromTheLoginPageThenTheNewPasswordLogsIn() throws Exception {
        BackendStub.createAccount("player03", "oldpass1", "");
        open("bindMBtn", "abc_login_submit_bt"); // a switch runs no init: the page shows its account fields
        ui.type("abc_login_username_et", "player03");
        open("abc_modify_password_tv", "abc_modify_old_password_et");
        assertEquals("player03", text("abc_modify_username"));
        ui.type("abc_modify_old_password_et", "oldpass1");
        newPassword("newpass3");
        ui.click("abc_modify_submit_bt");
        toast("密码修改成功");
        await("abc_login_submit_bt");
        assertEquals("the page it returns to holds the new password", "newpass3", text("abc_login_password_et"));
        // A click toggles the box, so it is tapped only when not already ticked.
        if (!((android.widget.CheckBox) ui.find("abc_reg_cb_sele")).isChecked()) ui.click("abc_reg_cb_sele");
        ui.click("abc_login_submit_bt");
        loggedIn("player03");
    }

    @Test
    public void nextStartLogsTheLastAccountInThroughTheQuickLoginDialog() throws Exception {
        open("Button01", "abc_login_start_bt");
        String name = startGame();
        // restart relaunches the demo, and resetting toasts makes sure the success toast checked
        // next is new.
        ui.restart();
        ShadowToast.reset();
        open("Button01", "abc_login_popuwind_bt");
        assertEquals(name + "，欢迎回来！正在为您自动登录…", text("abc_popuwind_title"));
        loggedIn(name);
        // One request of action 3 in all: the automatic login after the restart; startGame's
        // one-key login made none.
        assertEquals(1, count(BackendStub.requests(3)));
    }

    @Test
    public void nextStartReplaysTheLastPhoneAndItsSwitchButtonOpensTheLoginPage() throws Exception {
        BackendStub.createAccount("13800000004", "secret04", "13800000004");
        open("Button03", "abc_mlogin_changesafe_view");
        ui.click("abc_mlogin_changesafe_view");
        askCode("abc_login_username_et", "abc_mlogin_get_vercode", "13800000004");
        ui.type("abc_login_vercode_et", BackendStub.lastCode("13800000004"));
        ui.click("abc_reg_cb_sele");
        ui.click("abc_mlogin_btn");
        loggedIn("13800000004");

        ui.restart();
        ShadowToast.reset();
        open("Button01", "abc_login_popuwind_bt");
        assertEquals("13800000004，欢迎回来！正在为您自动登录…", text("abc_popuwind_title"));
        loggedIn("13800000004");

        ui.restart();
        open("Button01", "abc_login_popuwind_bt");
        open("abc_login_popuwind_bt", "abc_login_submit_bt");
        // The 3500 ms idle outlasts the automatic login, showing that the button stopped it and
        // the login page stays.
        ui.idle(3500);
        assertTrue(ui.top() instanceof LoginActivity);
        assertEquals("the switch button stops the auto login", 2, count(BackendStub.requests(3)));
    }

    @Test
    public void switchAccountOpensTheLoginPageDirectlyAndLogsInAnother() throws Exception {
        BackendStub.createAccount("player04", "secret04", "");
        open("Button01", "abc_login_start_bt");
        startGame();
        open("bindMBtn", "abc_login_submit_bt");
        assertNull("no quick-login dialog", ui.dialog());
        assertEquals("no new init", 1, count(BackendStub.requests(1)));
        login("player04", "secret04");
        loggedIn("player04");
    }

    @Test
    public void backOnTheLoginPageQuitsWithMinus2() throws Exception {
        open("Button01", "abc_login_start_bt");
        ui.back();
        // Leaving the login page reports back to the demo, which shows its quit toast.
        toast("Demo: 退出登录模块");
        assertTrue(ui.top() instanceof ABCSdkDemo);
    }

    @Test
    public void antiAddictionKickEndsWithMinus3() throws Exception {
        BackendStub.set("RealNameSwitch", "f", "4"); // the game-time limit on
        BackendStub.set("UserRealNameQueryResp", "n", "2"); // a guest may play 2 s
        LoginCalls calls = new LoginCalls();
        ABCSdkManager.getInstance().launchLoginActivity(ui.top(), calls, false); // as a game calls it
        try {
            await("abc_login_start_bt");
            ui.click("abc_reg_cb_sele");
            open("abc_login_start_bt", "abc_user_account_info_btn");
            ui.click("abc_user_account_info_btn");
            // The time-limit warning is an AlertDialog that appears after the login has already
            // reported 0.
            assertTrue(ui.waitFor(() -> ui.dialog() instanceof AlertDialog, 8000));
            assertEquals("[0]", calls.codes.toString());
            ui.click("退出游戏");
            // Tapping exit reports -3 before the tap returns, since the codes are checked at once
            // without waiting.
            assertEquals("[0, -3]", calls.codes.toString());
            // One request of action 14 follows the exit.
            assertTrue(ui.waitFor(() -> count(BackendStub.requests(14)) == 1, 5000));
        } finally {
            // The addiction timer task is stopped even when an assertion fails, so it does not
            // keep running into later tests.
            AddictionUtil.getInstatnce().stopStaticscicsTask(null);
        }
    }

    static int count(String json) {
        // Counts the "seq" keys in the raw JSON: n matches split into n+1 parts, and limit -1
        // keeps a trailing empty part. For example [{"seq":1},{"seq":2}] gives 3 parts, so 2; "[]"
        // gives 1 part, so 0.
        return json.split("\"seq\"", -1).length - 1;
    }
}
