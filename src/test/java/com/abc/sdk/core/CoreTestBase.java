/*
 * Gives the core tests shared steps on top of SdkTestBase. startDemo launches the demo through
 * UiDriver and accepts its privacy prompt. logIn then drives the classic login page with an
 * account created in BackendStub, and toast polls Robolectric's latest toast. bodies and http read
 * what the stub received or query it directly over HTTP. startDemo must run before logIn or toast,
 * since both use the ui field it sets.
 */
package com.abc.sdk.core;

import static org.junit.Assert.assertTrue;

import com.abc.sdk.SdkTestBase;
import com.abc.sdk.UiDriver;
import com.abc.sdk.stub.BackendStub;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

/** Starting the demo, logging in from it, and talking to the stand-in as a web page or another phone does. */
abstract class CoreTestBase extends SdkTestBase {

    void startDemo() throws Exception {
        ui = UiDriver.launch();
        // The privacy prompt must be accepted before any demo button works; waitFor gives it up to
        // 5000 ms to appear.
        assertTrue(ui.waitFor(() -> ui.find("abc_privacy_agree") != null, 5000));
        ui.click("abc_privacy_agree");
    }

    /** Logs in from the demo's "登录（不拉起实名）" with an account the stand-in keeps (real-name dialogs off). */
    void logIn(String name) throws Exception {
        // With field a of RealNameSwitch at 0, no real-name dialog comes between the submit and
        // the success toast checked at the end.
        BackendStub.set("RealNameSwitch", "a", "0");
        BackendStub.createAccount(name, "secret01", "");
        ui.click("testLoginModuleBtn");
        assertTrue(ui.waitFor(() -> ui.find("abc_login_submit_bt") != null, 6000));
        // When the start button is shown the page is on its one-key screen, and a first tap on
        // submit only reveals the username and password fields.
        if (ui.find("abc_login_start_bt").isShown()) ui.click("abc_login_submit_bt");
        ui.type("abc_login_username_et", name);
        ui.type("abc_login_password_et", "secret01");
        // The agreement box has to be ticked, or the page refuses to send the login.
        ui.click("abc_reg_cb_sele");
        ui.click("abc_login_submit_bt");
        assertTrue(toast("Demo: [" + name + "] 登录成功"));
    }

    boolean toast(String start) throws Exception {
        // String.valueOf turns a missing toast (null) into the text "null", so startsWith never
        // throws while polling.
        return ui.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start), 6000);
    }

    /** The bodies of the requests of one action the stand-in received, oldest first. */
    static List<JSONObject> bodies(int action) throws Exception {
        JSONArray a = new JSONArray(BackendStub.requests(action));
        List<JSONObject> out = new ArrayList<>();
        // Each recorded request is an object whose body field holds the request body; an empty
        // array gives an empty list.
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i).getJSONObject("body"));
        return out;
    }

    /** GET (body null) or POST to the stand-in; the answer's text. */
    static String http(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BackendStub.runningBaseUrl() + path).openConnection();
        if (body != null) {
            // Setting doOutput makes HttpURLConnection send a POST; with a null body it stays a
            // GET.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws on an error status, so a failing answer surfaces as an exception
        // rather than as text.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
