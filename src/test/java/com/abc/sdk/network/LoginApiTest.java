package com.abc.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.abc.sdk.SdkTestBase;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.GameLoginResult;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.entity.WxChargeResp;
import com.abc.sdk.common.util.JsonParser;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.model.OneKeyGameWrapperResp;
import com.abc.sdk.login.model.UserLoginWrapperResp;
import com.abc.sdk.login.model.UserRegWrapperResp;
import com.abc.sdk.login.request.GameLoginReq;
import com.abc.sdk.login.request.ProtocolIdentifyReq;
import com.abc.sdk.pay.common.entity.OrderIdRequest;
import com.abc.sdk.pay.common.entity.OrderResponse;
import com.abc.sdk.pay.common.entity.PayRecord;
import com.abc.sdk.stub.BackendStub;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The real LoginApi against the backend stand-in on 127.0.0.1: what each job's first request gets back. */
public class LoginApiTest extends SdkTestBase {
    private Context app;
    private LoginApi api;

    @Before
    public void api() {
        app = RuntimeEnvironment.getApplication();
        api = LoginApi.getInstance(app);
    }

    @Test
    public void gameLoginStoresTheServersSettings() throws Exception {
        GameLoginResult r = api.gameLogin(new GameLoginReq(false));
        assertEquals(0, r.code);
        assertEquals("400-000-0000", SdkBaseInfo.getNoticeText(app));
        assertEquals(BackendStub.runningBaseUrl() + "page/payhelp", SdkBaseInfo.getPayUrl(app));
        assertEquals(BackendStub.runningBaseUrl() + "page/privacy", SdkBaseInfo.getPrivateUrl(app));
        String body = new JSONArray(BackendStub.requests(1)).getJSONObject(0).getJSONObject("body").toString();
        assertTrue(body, body.contains("\"DevBase\"") && body.contains("\"DevRun\"") && body.contains("\"GameLogin\""));
    }

    @Test
    public void registerThenLoginWithThatPasswordAndWithAWrongOne() {
        UserRegWrapperResp reg = api.register("t3player", "secret1", "", "", 1, new ProtocolIdentifyReq(true));
        assertEquals(0, reg.code);
        assertEquals("t3player", SessionPrefs.getAccount(app));

        UserLoginWrapperResp ok = (UserLoginWrapperResp) api.login("t3player", "secret1", 1, "");
        assertEquals(0, ok.code);
        assertFalse("the secret the login result is built from", ok.loginResp.supportSmsPrices.isEmpty());

        BaseResult wrong = api.login("t3player", "secret2", 1, "");
        assertNotEquals(0, wrong.code);
        assertEquals("密码错误", wrong.message);
    }

    @Test
    public void oneKeyAccountLogsInWithTheNameAndPasswordItGives() {
        OneKeyGameWrapperResp one = (OneKeyGameWrapperResp) api.oneKeyLogin(new ProtocolIdentifyReq(false));
        assertEquals(0, one.code);
        String name = one.oneKeyGame.sessionToken, password = one.oneKeyGame.userId;
        assertEquals(name, SessionPrefs.getAccount(app));
        assertEquals(0, api.login(name, password, 1, "").code);
    }

    @Test
    public void phoneLoginTakesThePrintedCodeAndRefusesAnother() {
        assertEquals(0, api.getVerifyCode("", "13800000031", 5).code);
        String code = BackendStub.lastCode("13800000031");
        BaseResult wrong = api.login("13800000031", "", 11, code.equals("000000") ? "000001" : "000000");
        assertEquals("验证码错误", wrong.message);
        assertEquals(0, api.login("13800000031", "", 11, code).code);
        assertEquals("13800000031", SessionPrefs.getAccount(app));
    }

    @Test
    public void anOrderOfTheLoggedInUserStaysUnpaid() {
        api.oneKeyLogin(new ProtocolIdentifyReq(false));
        OrderIdRequest req = new OrderIdRequest();
        req.setAmount(6);
        req.setChargeType(23);
        req.setProductName("60 钻石");
        String text = api.requestOrder(req);
        assertEquals(0, JsonParser.fromJson(BaseResult.class, text).code);
        OrderResponse order = JsonParser.fromJsonNamed(OrderResponse.class, text);
        assertFalse(order.getOrderId().isEmpty());
        assertNotEquals("success", order.getStatus());

        PayRecord record = new PayRecord();
        record.setOrderId(order.getOrderId());
        WxChargeResp state = api.queryWxCharge(record);
        assertEquals("3 = not paid yet, keep asking", 3, state.wxStatus);
    }

    @Test
    public void withNoServerEveryCallReturnsNull() {
        BackendStub stub = BackendStub.start(Integer.getInteger("abc.stub.port", 18931));
        stub.stop();
        try {
            assertNull(api.gameLogin(new GameLoginReq(false)));
            assertNull(api.login("t3player", "secret1", 1, ""));
            assertNull(api.requestOrder(new OrderIdRequest()));
        } finally {
            BackendStub.start(stub.port());
        }
    }
}
