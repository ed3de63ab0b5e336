/*
 * Shared steps for the pay tests: sign a user in through the demo's login screens, open the pay
 * page from a demo button, confirm a channel, and read what the SDK showed or sent. Every step
 * drives the shared UiDriver ui and polls with a timeout instead of sleeping. A screen that never
 * appears fails the test through assertTrue. lastBlock reads BackendStub's recorded requests by
 * action number, which lets tests check what the SDK sent.
 */
package com.abc.sdk.pay;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.abc.sdk.ABCSdkDemo;
import com.abc.sdk.SdkTestBase;
import com.abc.sdk.UiDriver;
import com.abc.sdk.stub.BackendStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

/** Signs a user in from the demo and opens the pay page, as a player would, for the pay tests. */
public abstract class PayTestBase extends SdkTestBase {
    static final String USER = "payer01";
    static final String PASSWORD = "pay12345";
    /**
     * Action codes passed to BackendStub.requests to pick the recorded requests of one kind.
     */
    static final int GET_PAYLIST = 51, GET_CHARGE = 52, RETURN_CHARGERESULT = 53;

    /** Starts the demo, agrees to the privacy terms and signs USER in with account and password. */
    void login() throws Exception {
        // The account exists in BackendStub before the app starts, so the later
        // account-and-password sign-in can succeed.
        BackendStub.createAccount(USER, PASSWORD, "");
        ui = UiDriver.launch();
        assertTrue(ui.waitFor(() -> ui.find("abc_privacy_agree") != null, 5000));
        ui.click("abc_privacy_agree");
        ui.click("testLoginModuleBtn");
        ui.submitAccountLogin(USER, PASSWORD);
        // Each poll first dismisses the verify-later prompt if it is shown. The poll passes only
        // once the demo is back on top with its pay area visible, within 15 s.
        assertTrue("signed in", ui.waitFor(() -> {
            View later = ui.find("abc_warn_dialog_view_cancel"); // a prompt to verify the real name later
            if (later != null) later.performClick();
            return ui.top() instanceof ABCSdkDemo && ui.find("abc_demo_pay").getVisibility() == View.VISIBLE;
        }, 15000));
    }

    /** Signs in with no real-name check asked for by the server, then taps a demo pay button. */
    void openPayPage(String button) throws Exception {
        openPayPage(button, "");
    }

    /** The same, with an amount typed into the demo's money field first. */
    void openPayPage(String button, String money) throws Exception {
        BackendStub.set("RealNameSwitch", "a", "0");
        login();
        // Typing "" leaves the field empty, which the demo turns into the 1-yuan default checked
        // in PayRulesTest.
        ui.type("abc_demo_money", money);
        ui.click(button);
        assertTrue("pay page", ui.waitFor(() -> ui.find("abc_pay_help") != null, 10000));
    }

    /** Opens a channel of the pay list and taps its confirm button. */
    void confirmWith(String channel) throws Exception {
        ui.click(channel);
        ui.click("abc_paydetail_confirm");
    }

    /**
     * Only the latest toast is compared, so a newer toast hides an earlier match. The result is
     * false after 10 s, and callers wrap it in assertTrue.
     */
    boolean toastIs(String text) throws Exception {
        return ui.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** The block of the last request of an action that the stand-in received, waiting for it to come. */
    JSONObject lastBlock(int action, String block) throws Exception {
        // The array lets the lambda hand its result out, since a lambda cannot assign a local
        // variable.
        JSONObject[] found = new JSONObject[1];
        ui.waitFor(() -> {
            try {
                JSONArray a = new JSONArray(BackendStub.requests(action));
                // This takes the last recorded request's "body". optJSONObject gives null while
                // the block is absent, so polling continues.
                if (a.length() > 0) found[0] = a.getJSONObject(a.length() - 1).getJSONObject("body").optJSONObject(block);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return found[0] != null;
        }, 10000);
        // The result of waitFor is not checked, so null comes back if nothing arrived within 10 s.
        return found[0];
    }
}
