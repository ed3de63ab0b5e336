package com.abc.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.abc.sdk.SdkTestBase;
import com.abc.sdk.common.entity.GameLoginResp;
import com.abc.sdk.common.entity.GameLoginResult;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.request.GameLoginReq;
import com.abc.sdk.pay.common.entity.OrderIdRequest;
import com.abc.sdk.stub.BackendStub;

import org.json.JSONArray;
import org.json.JSONObject;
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
        // The first recorded game-login request must carry the DevBase, DevRun and GameLogin
        // blocks.
        String body = new JSONArray(BackendStub.requests(1)).getJSONObject(0).getJSONObject("body").toString();
        assertTrue(body, body.contains("\"DevBase\"") && body.contains("\"DevRun\"") && body.contains("\"GameLogin\""));
    }

    @Test
    public void withoutAContextAGameLoginAnswerStaysInMemory() throws Exception {
        // With no context, parsing fills the object's fields but nothing reaches the stored
        // settings, which still read empty.
        LoginApi.context = null;
        GameLoginResp resp = new GameLoginResp();
        resp.parseJson(new JSONObject("{\"GameLoginResp\":{\"c\":\"400-111-2222\",\"u\":\"460001\",\"bw\":\"http://x/c\"}}"));
        assertEquals("400-111-2222", resp.noticeText);
        assertEquals("", SdkBaseInfo.getNoticeText(app));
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
            // Restarted on the same port even when an assertion fails, so later tests still have
            // their backend.
            BackendStub.start(stub.port());
        }
    }
}
