package com.abc.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.abc.sdk.ABCSdkManager;
import com.abc.sdk.login.ManagementCenterActivity;
import com.abc.sdk.login.flow.LoginFlow;
import com.abc.sdk.pay.common.entity.PayCallbackInfo;
import com.abc.sdk.pay.common.views.AmountPickerDialog;
import com.abc.sdk.pay.common.views.CouponDialog;
import com.abc.sdk.paycare.PayCareActivity;
import com.abc.sdk.stub.BackendStub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The pay page from the demo and from a game's calls: the charge list, the help page, coupons, the amount picker,
 * the pay notice, the real-name check, the operator fast path; pay care and the charge-detail list.
 */
public class PayPageTest extends PayTestBase {
    static final String COUPONS = "[{\"a\":\"C100\",\"b\":5,\"c\":\"新人5元券\",\"d\":\"2026.01.01\",\"e\":\"2026.12.31\"},"
            + "{\"a\":\"C200\",\"b\":50,\"c\":\"50元大额券\",\"d\":\"2026.01.01\",\"e\":\"2026.12.31\"}]";

    /**
     * Reads a TextView by id; a missing view or one that is not a TextView throws instead of
     * giving null.
     */
    String text(String id) {
        return ((TextView) ui.find(id)).getText().toString();
    }

    @Test
    public void demoPayButtonLoadsTheChargeListAndShowsTheHelpPage() throws Exception {
        openPayPage("paymentBtnOne");
        assertTrue(ui.top() instanceof PayActivity);
        for (String channel : new String[] {"支付宝", "微信支付", "微信扫码支付", "微信H5支付", "QQ钱包", "扫码支付",
                "充值卡", "财付通", "快钱", "话费支付"}) {
            assertNotNull(channel, ui.find(channel));
        }
        assertTrue(text("abc_pay_help").contains("400-000-0000"));
        // The pay-list request carries the demo's config value 1010 in ChargeConfig.
        assertEquals("1010", lastBlock(GET_PAYLIST, "ChargeConfig").getString("c"));
    }

    @Test
    public void couponChosenInTheCouponDialogGoesWithTheOrder() throws Exception {
        BackendStub.set("PayListResp", "b", COUPONS);
        // Opens with 30 as the amount, and the first coupon applies at once: 30 less 5 leaves 25.
        openPayPage("paymentBtnOne", "30");
        ui.click("支付宝");
        assertEquals("优惠 5 元，实付 25 元", text("abc_paydetail_couponinfo"));
        ui.click("abc_pay_chargecoupon");
        assertTrue(ui.dialog() instanceof CouponDialog);
        ui.click("50元大额券");
        // The 50 coupon is capped at the price of 30, so the discount is 30 and nothing is left to
        // pay.
        assertEquals("优惠 30 元，实付 0 元", text("abc_paydetail_couponinfo"));
        ui.click("abc_pay_chargecoupon");
        ui.click("新人5元券");
        ui.click("abc_paydetail_confirm");
        assertTrue(toastIs(PayChannelTest.FAILED));
        JSONObject order = lastBlock(GET_CHARGE, "OrderId");
        // The coupon chosen last, C100, goes with the order, and the order's price stays the full
        // 30.
        assertEquals("C100", order.getString("y"));
        assertEquals(30.0, order.getDouble("p"), 0);
    }

    @Test
    public void couponInfoFollowsTheAmountAndTheBoxAndOddAmountsDoNotBreakIt() throws Exception {
        BackendStub.set("PayListResp", "b", COUPONS);
        openPayPage("paymentBtnOne", "30");
        ui.click("支付宝");
        // An amount with decimals, then an empty box, must not break the coupon line.
        ui.type("abc_paydetail_money", "1.5");
        ui.type("abc_paydetail_money", "");
        ui.click("abc_pay_chargecoupon");
        ui.click("50元大额券");
        ui.type("abc_paydetail_money", "20");
        // With 20 typed, the 50 coupon covers all of it: 20 off, 0 to pay.
        assertEquals("优惠 20 元，实付 0 元", text("abc_paydetail_couponinfo"));
        ui.click("abc_paydetail_cbox"); // off
        ui.type("abc_paydetail_money", "40");
        ui.click("abc_paydetail_cbox"); // on again: the first coupon, for 40
        // Turning the box back on after typing 40 picks the first coupon again, not the one chosen
        // before: 40 less 5 leaves 35.
        assertEquals("优惠 5 元，实付 35 元", text("abc_paydetail_couponinfo"));
        ui.click("abc_paydetail_confirm");
        assertTrue(toastIs(PayChannelTest.FAILED));
        assertEquals("C100", lastBlock(GET_CHARGE, "OrderId").getString("y"));
    }

    @Test
    public void amountPickerWritesTheChosenAmount() throws Exception {
        openPayPage("paymentBtnOne");
        ui.click("微信扫码支付");
        ui.click("abc_pay_chargemoney");
        assertTrue(ui.dialog() instanceof AmountPickerDialog);
        // The picker offers 648 among its amounts.
        assertNotNull(ui.find("648"));
        ui.click("68");
        // Choosing 68 closes the picker and writes 68 into the amount box, and the order then
        // carries 68.
        assertNull(ui.dialog());
        assertEquals("68", ((EditText) ui.find("abc_paydetail_money")).getText().toString());
        ui.click("abc_paydetail_confirm");
        assertEquals(68.0, lastBlock(GET_CHARGE, "OrderId").getDouble("p"), 0);
    }

    @Test
    public void couponCoveringTheWholeAmountShowsThePayNoticeThenReportsPaid() throws Exception {
        BackendStub.set("PayListResp", "b", COUPONS);
        openPayPage("paymentBtnOne", "30");
        ui.click("扫码支付");
        ui.click("abc_pay_chargecoupon");
        ui.click("50元大额券");
        ui.click("abc_paydetail_confirm");
        // With nothing left to pay, the success notice appears even though every channel answers
        // unpaid, and confirming it reports status 0 with money 30.
        assertTrue(ui.waitFor(() -> ui.find("abc_paysuccess_comfirm") != null, 10000));
        assertTrue(text("abc_paysuccess_des").startsWith("支付成功！"));
        ui.click("abc_paysuccess_comfirm");
        assertTrue(toastIs("statusCode=0, money=30.0, desc=支付成功"));
        assertEquals("0", lastBlock(RETURN_CHARGERESULT, "PayRecord").getString("c"));
    }

    @Test
    public void serverAskingForTheRealNameOpensItsPageBeforeTheList() throws Exception {
        login(); // the stand-in asks an unverified account to verify, but not as a must
        ui.click("paymentBtnOne");
        assertTrue(ui.waitFor(() -> ui.top() instanceof ManagementCenterActivity, 10000));
        assertTrue(shadowOf((WebView) ui.find("abc_bbs_webview")).getLastLoadedUrl().contains("page/chargerealname"));
        ui.back();
        // Back from that page continues to the charge list.
        assertTrue(ui.waitFor(() -> ui.top() instanceof PayActivity && ui.find("abc_pay_help") != null, 5000));
    }

    @Test
    public void typeTwoButtonTakesTheOperatorFastPathWithoutTheList() throws Exception {
        BackendStub.set("RealNameSwitch", "a", "0");
        login();
        ui.click("paymentBtnOneF");
        // This button sends a ChargeChannel of 25-6 at once and shows no help text, so the list
        // was skipped.
        assertEquals("25-6", lastBlock(GET_CHARGE, "ChargeChannel").getString("a"));
        assertTrue(ui.top() instanceof PayActivity);
        assertNull(ui.find("abc_pay_help"));
        ui.back();
        // This button's toast puts a full-width DEMO before the usual failure text.
        assertTrue(toastIs("ＤＥＭＯ" + PayChannelTest.FAILED));
    }

    @Test
    public void gameCallsOfTheOtherPayOverloadsOpenThePayPage() throws Exception {
        BackendStub.set("RealNameSwitch", "a", "0");
        login();
        Activity game = ui.top();
        List<PayCallbackInfo> results = new ArrayList<>();
        // Collects each result, so the count and the status codes can be checked after all four
        // calls.
        ABCPayListener listener = results::add;
        // Three ABCSdkManager overloads and one LoginFlow overload, all for an amount of 6.
        Runnable[] calls = {
            () -> ABCSdkManager.getInstance().pay(game, "1010", "abc", "1010", "abc01", 6, "充值", "cb", 1, 0, "guild",
                    "zone", "100", "ext", listener),
            () -> ABCSdkManager.getInstance().pay(game, "1010", "abc", "1010", "abc01", 6, "充值", "cb", 1, listener),
            () -> ABCSdkManager.getInstance().pay(game, "1010", "abc", "1010", "abc01", "p1", 6, "充值", "cb", 1, 0, 0,
                    "guild", "zone", "100", "ext", listener),
            () -> LoginFlow.getInstance().pay(game, "1010", "abc", "1010", "abc01", "p1", 6, "充值", "cb", 1, 0, listener)};
        for (Runnable call : calls) {
            call.run();
            assertTrue(ui.waitFor(() -> ui.top() instanceof PayActivity && ui.find("abc_pay_help") != null, 10000));
            // Each call's pay-list request carries that amount of 6 in ChargeConfig.
            assertEquals(6, lastBlock(GET_PAYLIST, "ChargeConfig").getInt("a"));
            // Backing out ends each payment with status -1, one result per call.
            ui.back();
        }
        assertEquals(4, results.size());
        for (PayCallbackInfo r : results) assertEquals(-1, r.statusCode);
    }

    @Test
    public void payCareShowsTheGamesCharge() throws Exception {
        // Launches the demo directly, without logging in, and agrees to the privacy prompt as
        // PhoneLoginTest.startDemo does.
        ui = com.abc.sdk.UiDriver.launch();
        assertTrue(ui.waitFor(() -> ui.find("abc_privacy_agree") != null, 5000));
        ui.click("abc_privacy_agree");
        ui.click("paycare");
        assertTrue(ui.waitFor(() -> ui.top() instanceof PayCareActivity, 5000));
        // The pay-care page must show both role123 and 60000.
        assertTrue(text("abc_pay_care_info").contains("role123"));
        assertTrue(text("abc_pay_care_info").contains("60000"));
        ui.click("abc_pay_care_close");
        assertFalse(ui.top() instanceof PayCareActivity);
    }

    @Test
    public void chargeDetailInTheUserCentreListsTheOrders() throws Exception {
        BackendStub.set("GameLoginResp", "w", "8"); // the server turns the charge-detail entry on
        openPayPage("paymentBtnOne");
        // The failed Alipay payment leaves one unpaid order of 1.00 for the list to show.
        confirmWith("支付宝");
        assertTrue(toastIs(PayChannelTest.FAILED));
        ui.click("openMBtn");
        assertTrue(ui.waitFor(() -> ui.find("abc_account_manager_go") != null, 5000));
        ui.click("abc_account_manager_go");
        // The detail entry must be visible with the w setting above.
        assertTrue(ui.find("abc_mc_detail_go").isShown());
        ui.click("abc_mc_detail_go");
        assertTrue(ui.waitFor(() -> ui.find("abc_paydeal_textView2") != null, 10000));
        assertEquals("充值（未支付）", text("abc_paydeal_textView2"));
        assertEquals("1.00元", text("abc_paydeal_textView3"));
        assertNull("no loading row once the page is in", ui.find("加载中..."));

        ui.back();
        BackendStub stub = BackendStub.start(Integer.getInteger("abc.stub.port", 18931));
        stub.stop();
        try {
            ui.click("abc_mc_detail_go");
            assertTrue(toastIs("网络错误，请稍后重试"));
            // After the error no loading row is left behind.
            assertNull("a failed page leaves no loading row", ui.find("加载中..."));
        } finally {
            // Restarted on the same port even when an assertion fails, so later tests still have
            // their backend.
            BackendStub.start(stub.port());
        }
    }
}
