package com.abc.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.abc.sdk.ABCSdkManager;
import com.abc.sdk.SdkTestBase;
import com.abc.sdk.login.thirdparty.ABCWeiXinLoginActivity;
import com.abc.sdk.login.views.ViewId;
import com.abc.sdk.stub.BackendStub;
import com.alipay.sdk.app.OpenAuthTask;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** QQ and WeChat sign-in through their stand-ins on the login page, and the Alipay auth a web page asks for. */
public class ThirdPartyLoginTest extends SdkTestBase {

    /**
     * Collects the login callbacks; JUnit creates a new test object for each test method, so every
     * test starts with an empty instance.
     */
    private final LoginCalls calls = new LoginCalls();

    @After
    public void absentAgain() {
        Tencent.setLoginAnswer(null);
        WXAPIFactory.clearAnswer();
        OpenAuthTask.setAnswer(null);
    }

    /** The demo's "Button01" call with this test's callback, up to the login page. */
    private void loginPage() throws Exception {
        BackendStub.set("RealNameSwitch", "a", "0");
        ui = PhoneLoginTest.startDemo();
        // Opens the login through the same SDK call the demo button makes, but with calls as the
        // listener.
        ABCSdkManager.getInstance().launchLoginActivity(ui.top(), true, calls, true);
        // The QQ button's presence marks the login page as ready.
        assertTrue(ui.waitFor(() -> ui.find("abc_qq_btn") != null, 8000));
    }

    @Test
    public void qqSignInLogsTheOpenIdInThroughTheServer() throws Exception {
        loginPage();
        // The answer must be set before the tap; the openid then comes back as the account name
        // with a qq_ prefix.
        Tencent.setLoginAnswer("QQOPENID0001");
        ui.click("abc_qq_btn");
        assertTrue(ui.waitFor(() -> !calls.codes.isEmpty(), 8000));
        assertEquals("[0]", calls.codes.toString());
        assertTrue(BackendStub.accounts().contains("\"name\":\"qq_QQOPENID0001\""));
        assertTrue(BackendStub.requests(3).contains("QQOPENID0001"));
    }

    @Test
    public void qqAbsentOrCancelledShowsWhyAndLogsNobodyIn() throws Exception {
        loginPage();
        // Nothing has set a QQ answer yet, so this tap meets the absent case.
        ui.click("abc_qq_btn");
        assertTrue(ui.waitFor(() -> "第三方登录失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 3000));
        assertNull("the waiting dialog is gone", ui.dialog());
        ui.idle(2100); // the button ignores taps within 2 s
        Tencent.setLoginCancelled();
        ui.click("abc_qq_btn");
        assertTrue(ui.waitFor(() -> "授权已取消".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 3000));
        // Neither attempt called back or sent a login request.
        assertTrue(calls.codes.isEmpty());
        assertEquals("[]", BackendStub.requests(3));
    }

    @Test
    public void weChatAuthCodeIsExchangedForTheOpenIdWhichLogsIn() throws Exception {
        loginPage();
        String code = BackendStub.newWxCode();
        WXAPIFactory.setAnswer(BaseResp.ErrCode.ERR_OK, code);
        ui.click("abc_weixin_btn");
        assertTrue(ui.waitFor(() -> !calls.codes.isEmpty(), 8000));
        assertEquals("[0]", calls.codes.toString());
        assertTrue("the openid WeChat's server gave for the code", BackendStub.accounts().contains("\"name\":\"wx_o"));
        // Waits until both the WeChat helper activity and the login have closed.
        assertTrue(ui.waitFor(() -> !(ui.top() instanceof ABCWeiXinLoginActivity) && !(ui.top() instanceof LoginActivity), 3000));
    }

    @Test
    public void weChatCancelledOrAnUnknownAuthCodeShowsWhyAndLogsNobodyIn() throws Exception {
        loginPage();
        WXAPIFactory.setAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        ui.click("abc_weixin_btn");
        assertTrue(ui.waitFor(() -> "第三方登录失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
        assertNull("the waiting dialog is gone", ui.dialog());
        ui.idle(2100); // the button ignores taps within 2 s
        WXAPIFactory.setAnswer(BaseResp.ErrCode.ERR_OK, "a-code-the-server-never-issued");
        ui.click("abc_weixin_btn");
        assertTrue(ui.waitFor(() -> "微信登录失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
        assertTrue(calls.codes.isEmpty());
        assertEquals("[]", BackendStub.requests(3));
    }

    @Test
    public void alipayAuthAskedByAPageHandsTheAuthCodeBackToThePage() throws Exception {
        BackendStub.set("GameLoginResp", "ax", "2");
        BackendStub.set("RealNameSwitch", "a", "0");
        // With this account and the phone page as default, enterPhoneAndCode logs straight in.
        BackendStub.createAccount("phoneuser", "secret12", "13900000002");
        ui = PhoneLoginTest.startDemo();
        ui.click("Button03");
        assertTrue(ui.waitFor(() -> ui.find("abc_mlogin_get_vercode") != null, 8000));
        PhoneLoginTest.enterPhoneAndCode(ui, "13900000002");
        // the user-centre web page, opened as the floating controller's menu opens it
        ui.start(new Intent(ui.top(), ManagementCenterActivity.class)
                .putExtra("mc_view_id", ViewId.USER_CENTRY_VIEW_ID.getValue()));
        // The user-centre WebView may appear after the activity starts, so the search is repeated
        // until it finds one.
        assertTrue(ui.waitFor(() -> PhoneLoginTest.webView(ui.top().getWindow().getDecorView()) != null, 5000));
        WebView page = PhoneLoginTest.webView(ui.top().getWindow().getDecorView());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(BackendStub.runningBaseUrl() + "page/usercenter"));

        OpenAuthTask.setAnswer("ALIPAYCODE42");
        // what the page's script does: ask the app for Alipay's auth
        ((WebJsInterface) shadowOf(page).getJavascriptInterface("JsAndroid"))
                .callThirdAuth("1", "alipays://platformapi/startapp?appId=20000067");
        // Waits for the app to call into the page, then checks that it passed the Alipay code to
        // sendThirdAuth.
        assertTrue(ui.waitFor(() -> shadowOf(page).getLastEvaluatedJavascript() != null, 3000));
        assertEquals("javascript:sendThirdAuth('ALIPAYCODE42')", shadowOf(page).getLastEvaluatedJavascript());
    }
}
