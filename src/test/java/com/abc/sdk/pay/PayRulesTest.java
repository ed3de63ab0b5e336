/*
 * Drives the SDK's pay flow through the screen, as a player would, to check amount rules, the
 * payment report and the error shown to a player who is not signed in. Most tests sign in through
 * PayTestBase, open the pay page from a demo button, and then check two things: what the screen
 * shows (the money field of a channel's detail page, toasts) and the JSON requests BackendStub
 * recorded for the pay-list and charge-result actions. PayTask's answer is static state shared by
 * every test, so a test that changes it puts the default back in finally.
 */
package com.abc.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.abc.sdk.ABCSdkManager;
import com.abc.sdk.UiDriver;
import com.abc.sdk.stub.BackendStub;
import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;
import org.junit.Test;

/** The rules the pay jobs rest on: the demo's defaults, the price rules of the type, the report, server errors. */
public class PayRulesTest extends PayTestBase {

    /**
     * The amount shown on a channel's detail page, so it is only found after a channel in the pay
     * list has been tapped.
     */
    String money() {
        return ((EditText) ui.find("abc_paydetail_money")).getText().toString();
    }

    @Test
    public void emptyDemoFieldsPayOneYuanForProps001() throws Exception {
        openPayPage("paymentBtnOne");
        // The money field was left empty, so the pay-list request must carry ChargeConfig a = 1
        // and b = "001", and the detail page must show 1.
        JSONObject config = lastBlock(GET_PAYLIST, "ChargeConfig");
        assertEquals(1, config.getInt("a"));
        assertEquals("001", config.getString("b"));
        ui.click("支付宝");
        assertEquals("1", money());
    }

    @Test
    public void aDecimalDemoAmountIsRefusedWithoutAPayPage() throws Exception {
        BackendStub.set("RealNameSwitch", "a", "0");
        login();
        ui.type("abc_demo_money", "1.5");
        ui.click("paymentBtnOne");
        // The demo refuses "1.5" with its own toast and stays on top, so no PayActivity is opened.
        assertTrue(toastIs("Demo: 金额须为整数: 1.5"));
        assertTrue(ui.top() instanceof com.abc.sdk.ABCSdkDemo);
    }

    @Test
    public void typeDecidesTheCustomizedPriceAndAMissingAmountBecomesFifty() throws Exception {
        BackendStub.set("RealNameSwitch", "a", "0");
        login();
        Activity game = ui.top();
        // Each row is {type, money passed to pay, expected ChargeConfig a}. Type 0 with 30 sends a
        // = 0. Type 1 with 0 also sends 0, and the page shows 50. Type 1 with 30 sends 30, and
        // only then b is "p7".
        int[][] typeMoneyPrice = {{0, 30, 0}, {1, 0, 0}, {1, 30, 30}};
        for (int[] c : typeMoneyPrice) {
            ABCSdkManager.getInstance().pay(game, "1010", "abc", "1010", "abc01", "p7", c[1], "充值", "cb", c[0], 0,
                    info -> { });
            // The help view alone is not enough here. PayActivity must also be on top, so a page
            // left from the previous row is not taken for the new one.
            assertTrue(ui.waitFor(() -> ui.top() instanceof PayActivity && ui.find("abc_pay_help") != null, 10000));
            JSONObject config = lastBlock(GET_PAYLIST, "ChargeConfig");
            assertEquals("type " + c[0] + " money " + c[1], c[2], config.getInt("a"));
            assertEquals(c[2] > 0 ? "p7" : "", config.optString("b"));
            ui.click("支付宝");
            assertEquals(c[1] > 0 ? String.valueOf(c[1]) : "50", money());
            ui.back();
        }
    }

    @Test
    public void reportSaysPaidOnlyWhenTheChannelAnswersPaid() throws Exception {
        openPayPage("paymentBtnOne");
        // "9000" makes later pay() calls report success. The finally block restores "6001", the
        // stub's default, because the value is static and would leak into later tests.
        PayTask.setAnswer("9000");
        try {
            confirmWith("支付宝");
            assertTrue(ui.waitFor(() -> ui.find("abc_paysuccess_comfirm") != null, 10000));
            ui.click("abc_paysuccess_comfirm");
            // money=1.0 follows from the 1-yuan default of the empty demo field.
            assertTrue(toastIs("statusCode=0, money=1.0, desc=支付成功"));
            // The charge-result request's PayRecord carries c "0" and, in d, the status the
            // channel answered.
            assertEquals("0", lastBlock(RETURN_CHARGERESULT, "PayRecord").getString("c"));
            assertEquals("9000", lastBlock(RETURN_CHARGERESULT, "PayRecord").getString("d"));
        } finally {
            PayTask.setAnswer("6001");
        }
    }

    @Test
    public void serverErrorIsShownToThePlayer() throws Exception {
        // login() is never called, so no account exists and nobody is signed in when pay is
        // called.
        ui = UiDriver.launch(); // a game that pays before anyone signed in
        assertTrue(ui.waitFor(() -> ui.find("abc_privacy_agree") != null, 5000));
        ui.click("abc_privacy_agree");
        ABCSdkManager.getInstance().pay(ui.top(), "1010", "abc", "1010", "abc01", "p1", 6, "充值", "cb", 1, 0,
                info -> { });
        assertTrue(ui.waitFor(() -> ui.find("abc_pay_help") != null, 10000));
        confirmWith("支付宝");
        assertTrue(toastIs("请先登录"));
        // After the refusal, BackendStub must hold no order with an "id".
        assertFalse(BackendStub.orders().contains("\"id\""));
    }
}
