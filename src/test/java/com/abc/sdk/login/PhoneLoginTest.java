package com.abc.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;

import com.abc.sdk.ABCSdkDemo;
import com.abc.sdk.ABCSdkManager;
import com.abc.sdk.SdkTestBase;
import com.abc.sdk.UiDriver;
import com.abc.sdk.common.views.WarningDialog;
import com.abc.sdk.login.views.MLoginCommonView;
import com.abc.sdk.login.views.MLoginSafeView;
import com.abc.sdk.login.views.TermsView;
import com.abc.sdk.stub.BackendStub;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Phone and verify-code login from the demo, the page switch, the terms links and switchPhoneModelLogin. */
public class PhoneLoginTest extends SdkTestBase {

    /**
     * Launches the demo and waits up to five seconds for the privacy prompt before agreeing to it,
     * then returns the driver with the demo past that prompt.
     */
    static UiDriver startDemo() throws Exception {
        UiDriver ui = UiDriver.launch();
        ui.waitFor(() -> ui.find("abc_privacy_agree") != null, 5000);
        ui.click("abc_privacy_agree");
        return ui;
    }

    /** Types the phone, asks for a code, types the code the stand-in sent and taps login. */
    static void enterPhoneAndCode(UiDriver ui, String phone) throws Exception {
        ui.type("abc_login_username_et", phone);
        ui.click("abc_mlogin_get_vercode");
        // the code has come when the stand-in printed it and the waiting dialog has gone again
        ui.waitFor(() -> !BackendStub.lastCode(phone).isEmpty() && ui.find("abc_login_vercode_et") != null, 5000);
        ui.type("abc_login_vercode_et", BackendStub.lastCode(phone));
        ui.click("abc_mlogin_btn");
    }

    /**
     * Returns the first child of the login container, which is the page showing now, or null while
     * the container is absent; the cast assumes the container is a ViewGroup. Tests compare the
     * result with instanceof, so null simply fails every page check.
     */
    private Object page() {
        View v = ui.find("abc_login_content");
        return v == null ? null : ((android.view.ViewGroup) v).getChildAt(0);
    }

    @Test
    public void newPhoneUserSetsAPasswordAndEndsLoggedIn() throws Exception {
        ui = startDemo();
        ui.click("Button03");
        // Button03 opens the login on the account page by default, so the test switches to the
        // phone page before entering anything.
        assertTrue(ui.waitFor(() -> page() instanceof MLoginCommonView, 8000));
        ui.click("abc_mlogin_changesafe_view");
        assertTrue(page() instanceof MLoginSafeView);

        enterPhoneAndCode(ui, "13800000001");
        assertTrue("a new phone user sets a password first",
                ui.waitFor(() -> ui.find("abc_mlogin_confirm_password_et") != null, 8000));
        ui.type("abc_login_password_et", "abc12345");
        ui.type("abc_mlogin_confirm_password_et", "abc12345");
        ui.click("abc_mlogin_common_lbt");
        // the stand-in's account is not verified, so the optional real-name warning comes; "not now" ends the login
        assertTrue(ui.waitFor(() -> ui.dialog() instanceof WarningDialog, 8000));
        ui.click("abc_warn_dialog_view_cancel");
        assertTrue(ui.waitFor(() -> ui.top() instanceof ABCSdkDemo, 5000));
        // The toast text doubles as the assertion message, so a failure shows what the demo said;
        // this new account appears under its phone number, while the existing account in the next
        // test appears under its name.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                ShadowToast.getTextOfLatestToast().toString().startsWith("Demo: [13800000001] 登录成功"));
        assertTrue("the password was set on the server", BackendStub.accounts().contains("\"hasPassword\":true"));
    }

    @Test
    public void dialogPhoneButtonLogsAnExistingPhoneUserStraightIn() throws Exception {
        // The account exists before the demo starts, so the verify-code login finds a known phone
        // and goes straight in without the password step.
        BackendStub.createAccount("phoneuser", "secret12", "13900000002");
        BackendStub.set("GameLoginResp", "ax", "2"); // the phone page is the default one
        // RealNameSwitch a=0 is set here and in the other straight-in tests, and none of them has
        // to dismiss the real-name warning the first test meets.
        BackendStub.set("RealNameSwitch", "a", "0");
        ui = startDemo();
        ui.click("dialogPhoneModelBtn");
        assertTrue(ui.waitFor(() -> page() instanceof MLoginSafeView, 8000));
        // dialogPhoneModelBtn opens the login in dialog style, which the visible close button
        // shows.
        assertEquals("dialog style: a close button", View.VISIBLE, ui.find("mlogin_close").getVisibility());

        enterPhoneAndCode(ui, "13900000002");
        assertTrue(ui.waitFor(() -> ui.top() instanceof ABCSdkDemo, 8000));
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Demo: [phoneuser] 登录成功"));
    }

    @Test
    public void phonePageAndAccountPageSwitchBothWays() throws Exception {
        BackendStub.set("GameLoginResp", "br", "2"); // account login allowed beside the phone login
        ui = startDemo();
        ui.click("Button03");
        assertTrue(ui.waitFor(() -> page() instanceof MLoginCommonView, 8000));
        ui.click("abc_mlogin_changesafe_view");
        assertTrue(page() instanceof MLoginSafeView);
        ui.click("abc_mlogin_changecommon_view");
        assertTrue(page() instanceof MLoginCommonView);
        // After two switches the back key still closes the whole login, so the switches replaced
        // the page rather than stacking pages.
        ui.back();
        assertFalse("one page at a time: back leaves the login", ui.top() instanceof LoginActivity);
    }

    @Test
    public void wrongVerifyCodeShowsTheServerMessageAndDoesNotLogIn() throws Exception {
        BackendStub.set("GameLoginResp", "ax", "2");
        ui = startDemo();
        ui.click("Button03");
        assertTrue(ui.waitFor(() -> page() instanceof MLoginSafeView, 8000));
        ui.type("abc_login_username_et", "13800000003");
        ui.click("abc_mlogin_get_vercode");
        ui.waitFor(() -> !BackendStub.lastCode("13800000003").isEmpty(), 5000);
        String wrong = BackendStub.lastCode("13800000003").equals("111111") ? "222222" : "111111";
        ui.type("abc_login_vercode_et", wrong);
        ui.click("abc_mlogin_btn");
        // Waits for the server's message as the latest toast; afterwards the login stays open on
        // the phone page and no account for this phone appears.
        assertTrue(ui.waitFor(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 8000));
        assertTrue(ui.top() instanceof LoginActivity);
        assertTrue(page() instanceof MLoginSafeView);
        assertFalse(BackendStub.accounts().contains("13800000003"));
    }

    @Test
    public void phonePageChecksThePhoneAndTheCodeBeforeAskingTheServer() throws Exception {
        BackendStub.set("GameLoginResp", "ax", "2");
        ui = startDemo();
        ui.click("Button03");
        assertTrue(ui.waitFor(() -> page() instanceof MLoginSafeView, 8000));
        // This number has ten digits, one short of the eleven the toast asks for, so the page
        // refuses it before sending anything.
        ui.type("abc_login_username_et", "2380000000");
        ui.click("abc_mlogin_get_vercode");
        assertEquals("请输入正确的11位手机号", String.valueOf(ShadowToast.getTextOfLatestToast()));
        ui.type("abc_login_username_et", "13800000004");
        // A valid phone with an empty code box is refused locally as well.
        ui.click("abc_mlogin_btn");
        assertEquals("请输入验证码", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals("[]", BackendStub.requests(6));
        assertEquals("[]", BackendStub.requests(3));
    }

    @Test
    public void termsAndPrivacyLinksOpenTheServersPagesAndBackReturns() throws Exception {
        ui = startDemo();
        ui.click("Button03");
        assertTrue(ui.waitFor(() -> page() instanceof MLoginCommonView, 8000));
        String base = BackendStub.runningBaseUrl();
        for (String[] link : new String[][] {{"abc_reg_txt_protocal", "page/agreement"},
                {"abc_private_agreement_protocal", "page/privacy"}}) {
            ui.click(link[0]);
            assertTrue(page() instanceof TermsView);
            // webView digs the WebView out of the TermsView, because the page itself is a
            // container.
            assertEquals(base + link[1], Shadows.shadowOf(webView((View) page())).getLastLoadedUrl());
            ui.back();
            assertTrue(page() instanceof MLoginCommonView);
            // After back, the title bar the terms page used must be hidden again.
            assertEquals("the page's title bar goes with it", View.GONE, ui.find("abc_title_bar").getVisibility());
        }
    }

    @Test
    public void switchPhoneModelLoginOpensThePhonePageAtOnceAndLogsIn() throws Exception {
        BackendStub.createAccount("phoneuser", "secret12", "13900000002");
        BackendStub.set("RealNameSwitch", "a", "0");
        ui = startDemo();
        // Counts this kind of request before the call, so the later equality proves
        // switchPhoneModelLogin sent none.
        int inits = count(BackendStub.requests(1));
        LoginCalls calls = new LoginCalls();
        // Called directly, with the demo activity on top and this test's callback, instead of
        // through a demo button.
        ABCSdkManager.getInstance().switchPhoneModelLogin(ui.top(), calls, false);
        assertTrue(ui.waitFor(() -> page() != null, 5000));
        assertNull("no start screen", ui.find("abc_start_confirm_btn"));
        assertEquals("no new SDK init", inits, count(BackendStub.requests(1)));
        assertTrue(page() instanceof MLoginSafeView);

        enterPhoneAndCode(ui, "13900000002");
        assertTrue(ui.waitFor(() -> !calls.codes.isEmpty(), 8000));
        // Exactly one callback, carrying code 0, and its data holds the phone that was logged in.
        assertEquals("[0]", calls.codes.toString());
        assertEquals("13900000002", calls.last.phoneNumber);
    }

    /**
     * Depth-first search that checks the view itself, then its children in order, and returns the
     * first WebView it meets, or null when the tree has none.
     */
    static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /**
     * Counts occurrences of the "seq" key by splitting on it: [{"seq":1},{"seq":2}] gives three
     * pieces, so 2. The limit of -1 keeps trailing empty pieces, so a match at the very end still
     * counts, and "[]" gives one piece, so 0.
     */
    static int count(String json) {
        return json.split("\"seq\"", -1).length - 1;
    }
}
