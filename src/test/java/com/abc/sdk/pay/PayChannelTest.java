package com.abc.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import android.app.Instrumentation;

import com.abc.sdk.stub.BackendStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Each channel of the charge list, from the demo's pay button: it asks the stand-in for an order and hands it to
 * its channel, which answers unpaid; the result reaches the demo's listener and the payment report.
 */
public class PayChannelTest extends PayTestBase {
    /**
     * The toast the demo's pay listener shows for a failed payment with nothing paid; several
     * tests here and in PayPageTest expect exactly this text.
     */
    static final String FAILED = "statusCode=-1, money=0.0, desc=支付失败";

    /** The report of the last result: the PayRecord block of RETURN_CHARGERESULT. */
    JSONObject report() throws Exception {
        // Read again on every call, so each assertion sees the latest report.
        return lastBlock(RETURN_CHARGERESULT, "PayRecord");
    }

    @Test
    public void alipayCancelledInAlipayEndsThePaymentAsFailed() throws Exception {
        openPayPage("paymentBtnOne");
        confirmWith("支付宝");
        assertTrue(toastIs(FAILED));
        JSONObject order = lastBlock(GET_CHARGE, "OrderId");
        // The order records the price of the demo's button, 1.0, next to the channel field.
        assertEquals(13, order.getInt("e"));
        assertEquals(1.0, order.getDouble("p"), 0);
        assertEquals("-1", report().getString("c"));
        assertEquals("6001", report().getString("d"));
        assertEquals(false, new JSONArray(BackendStub.orders()).getJSONObject(0).getBoolean("paid"));
        ui.idle(2100); // the SDK takes one call per two seconds
        ui.click("paymentBtnOne");
        // A second payment opens straight on Alipay's detail page with its help line.
        assertTrue("the pay page opens on the channel last paid with", ui.waitFor(() -> ui.find("abc_paydetail_help") != null
                && "使用支付宝付款。".equals(((android.widget.TextView) ui.find("abc_paydetail_help")).getText().toString().trim()), 10000));
    }

    @Test
    public void wechatAppMissingOffersTheInstallAndCancelReportsFailure() throws Exception {
        openPayPage("paymentBtnOne");
        confirmWith("微信支付");
        // With WeChat not installed the SDK offers an install dialog, found here by its text.
        assertTrue(ui.waitFor(() -> ui.find("您还没有安装微信，是否现在安装？") != null, 10000));
        ui.click("取消");
        assertTrue(toastIs("支付失败"));
        assertEquals("-1", report().getString("c"));
        assertTrue("the page stays for another channel", ui.top() instanceof PayActivity);
    }

    @Test
    public void wechatQrPageLeftWithBackEndsThePaymentAsFailed() throws Exception {
        openPayPage("paymentBtnOne");
        confirmWith("微信扫码支付");
        assertTrue(ui.waitFor(() -> ui.top() instanceof WebViewActivity, 10000));
        String orderId = new JSONArray(BackendStub.orders()).getJSONObject(0).getString("id");
        assertTrue(shadowOf((WebView) ui.find("abc_pay_wv")).getLastLoadedUrl().endsWith("page/pay?order=" + orderId));
        ui.back();
        assertTrue(toastIs(FAILED));
        // Leaving with back is reported as a cancel in the report's e field.
        assertEquals("操作已取消", report().getString("e"));
    }

    @Test
    public void wechatH5PageIsPolledAndPaidOnlyWhenTheServerSaysSo() throws Exception {
        BackendStub.set("UserLoginCommon", "m", "1"); // the server asks the pay page to poll each second
        openPayPage("paymentBtnOne");
        confirmWith("微信H5支付");
        assertTrue(ui.waitFor(() -> ui.top() instanceof WebViewActivity, 10000));
        // The pay page has already asked the server about the order at least once.
        assertNotNull("polled", lastBlock(72, "PayRecord"));
        // At one poll per second, 1.5 seconds allows another poll, and the order is still unpaid.
        ui.idle(1500);
        assertTrue("an unpaid order keeps the page open", ui.top() instanceof WebViewActivity);

        BackendStub.markPaid(new JSONArray(BackendStub.orders()).getJSONObject(0).getString("id"), true);
        assertTrue(ui.waitFor(() -> ui.find("abc_paysuccess_comfirm") != null, 10000));
        ui.click("abc_paysuccess_comfirm");
        assertTrue(toastIs("statusCode=0, money=1.0, desc=支付成功"));
        assertEquals("0", report().getString("c"));
    }

    @Test
    public void qqWalletNeedsMobileQqAndItsCancelAnswerReportsFailure() throws Exception {
        openPayPage("paymentBtnOne");
        ui.click("QQ钱包");
        // Without mobile QQ installed, choosing QQ Wallet only shows the not-supported notice.
        assertNotNull(ui.find("暂不支持该支付方式，请选择其他支付方式"));

        android.content.pm.PackageInfo qq = new android.content.pm.PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registers the mobile QQ package with Robolectric's package manager, which makes the
        // channel usable.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        confirmWith("QQ钱包");
        assertNotNull(lastBlock(GET_CHARGE, "OrderId"));
        ui.idle(500);
        // Builds the answer QQ Wallet sends back, a view intent carrying a cancel result code and
        // message.
        Intent answer = new Intent(Intent.ACTION_VIEW, Uri.parse("qwallet1100000000://pay?retCode=-1&retMsg=cancel"));
        // Checks that the manifest routes this answer to PayActivity before handing it in.
        assertEquals(PayActivity.class.getName(), ui.top().getPackageManager().resolveActivity(answer, 0).activityInfo.name);
        new Instrumentation().callActivityOnNewIntent(ui.top(), answer); // as the system hands a singleTop page the answer
        assertTrue(toastIs("支付失败"));
        assertEquals("cancel", report().getString("c"));
    }

    @Test
    public void cardOrderGoesToTheCardGatewayWhichAnswersUnpaid() throws Exception {
        openPayPage("paymentBtnOne");
        ui.click("充值卡");
        ui.type("abc_paydetail_cardnum", "12345678901234567");
        ui.type("abc_paydetail_cardpwd", "123456789012345678");
        ui.click("abc_paydetail_confirm");
        assertTrue(toastIs("支付失败"));
        assertEquals("12345678901234567", lastBlock(GET_CHARGE, "OrderCard").getString("a"));
        assertEquals("-1", report().getString("c"));
        assertEquals("0", report().getString("d"));
    }

    @Test
    public void operatorPriceButtonRequestsAnOrderForThatChannel() throws Exception {
        openPayPage("paymentBtnOne");
        ui.click("话费支付");
        ui.click("10元");
        // Clicking the 10 price sends a ChargeChannel of 25-10 and an order whose e is 25.
        assertEquals("25-10", lastBlock(GET_CHARGE, "ChargeChannel").getString("a"));
        assertEquals(25, lastBlock(GET_CHARGE, "OrderId").getInt("e"));
        ui.idle(500);
        // No channel takes this order, so only back ends the payment, with the usual failure
        // toast.
        assertTrue("nothing hands the order on: the page stays", ui.top() instanceof PayActivity);
        ui.back();
        assertTrue(toastIs(FAILED));
    }

    @Test
    public void qrCodeChargePageLeftWithBackShowsPayFailed() throws Exception {
        openPayPage("paymentBtnOne");
        confirmWith("扫码支付");
        assertTrue(ui.waitFor(() -> ui.top() instanceof WebViewActivity, 10000));
        ui.back();
        assertTrue(toastIs("支付失败"));
        assertEquals(123, report().getInt("b"));
        assertEquals("-1", report().getString("c"));
        assertTrue(ui.top() instanceof PayActivity);
    }

    @Test
    public void webPayPageAnswerWithCodeAndMessageReachesThePayPage() throws Exception {
        // The message arrives percent-encoded, as the pay page sends it; the code lands in the
        // report and the pay page stays open for another try.
        webPayPage().callback("NOTPAY", "%E6%9C%AA%E6%94%AF%E4%BB%98");
        assertTrue(toastIs("支付失败"));
        assertEquals("NOTPAY", report().getString("e"));
        assertTrue(ui.top() instanceof PayActivity);
    }

    @Test
    public void webPayPageAnswerWithABadlyEscapedMessageStillEndsThePayment() throws Exception {
        // 100% is not a valid escape, yet the payment still ends with the failure toast.
        webPayPage().callback("NOTPAY", "100%");
        assertTrue(toastIs("支付失败"));
        assertTrue(ui.top() instanceof PayActivity);
    }

    /** Opens the QR charge's web pay page; the bridge it gives its page. */
    private PayCbJsInterface webPayPage() throws Exception {
        openPayPage("paymentBtnOne");
        confirmWith("扫码支付");
        assertTrue(ui.waitFor(() -> ui.top() instanceof WebViewActivity, 10000));
        // The WebView's bridge registered under the name JsAndroid, cast to the pay page's
        // interface so that tests can call it as the page would.
        return (PayCbJsInterface) shadowOf((WebView) ui.find("abc_pay_wv")).getJavascriptInterface("JsAndroid");
    }
}
