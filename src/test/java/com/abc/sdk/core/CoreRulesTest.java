/*
 * Checks the edge rules that the core jobs rest on. Each test first sets up its case, such as no
 * network, a refused privacy question, a dismissed or offline QR dialog, a refused code, full role
 * fields, a missing session, or a quit with and without network. Results are read from the stored
 * prefs, the request log of BackendStub, the channel's event list, the game's callbacks and the
 * toasts shown. The last tests cover the image loader, QR text and small string, URL and SIM
 * helpers.
 */
package com.abc.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.abc.google.zxing.encode.QrCodeEncoder;
import com.abc.sdk.ABCSdkDemo;
import com.abc.sdk.ABCSdkManager;
import com.abc.sdk.IUserCallback;
import com.abc.sdk.RealNameInfo;
import com.abc.sdk.UiDriver;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.image.cache.AdDialog;
import com.abc.sdk.common.image.cache.ImageLoader;
import com.abc.sdk.common.util.SimIdUtil;
import com.abc.sdk.common.util.StringUtil;
import com.abc.sdk.common.util.UrlParamUtil;
import com.abc.sdk.login.ManagementCenterActivity;
import com.abc.sdk.login.flow.LoginFlow;
import com.abc.sdk.login.views.QrCodeLoginDialog;
import com.abc.sdk.login.views.ViewId;
import com.abc.sdk.privacy.dialog.PrivacyDialog;
import com.abc.sdk.protocol.privacy.ProtocolPrefs;
import com.abc.sdk.stub.BackendStub;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.kwai.monitor.log.TurboAgent;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

/** The rules the core jobs rest on: privacy offline and refused, the QR dialog's failures, role event fields, quit. */
public class CoreRulesTest extends CoreTestBase {

    @Test
    public void offlineThePrivacyQuestionIsNotAskedAndBothAgreementsAreStored() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the app see itself as offline before launch.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ui = UiDriver.launch();
        // Offline, the SDK skips the dialog, counts both agreements as given and tells the demo at
        // once. It sends no protocol request 81.
        assertTrue(toast("Demo: 完成了隐私"));
        assertNull(ui.dialog());
        assertTrue(ProtocolPrefs.isPrivacyAgreed(app) && ProtocolPrefs.isUseAgreed(app));
        assertEquals(0, bodies(81).size());
    }

    @Test
    public void refusingThePrivacyQuestionKillsTheAppAndStoresNothing() throws Exception {
        ui = UiDriver.launch();
        assertTrue(ui.waitFor(() -> ui.dialog() instanceof PrivacyDialog, 5000));
        List<String> told = new ArrayList<>();
        // The listener is set while the dialog is up, so the refusal is reported to it.
        ABCSdkManager.getInstance().setUserListener(new IUserCallback() { // the game's own listener
            public void agreeProtocol() { told.add("agree"); }
            public void killApp() { told.add("kill"); }
            public void updateReal(RealNameInfo info) { told.add("real"); }
        });
        ui.click("abc_privacy_refuse");
        // Only killApp fires; neither agreement nor real name is reported.
        assertEquals(List.of("kill"), told);
        // Robolectric records the kill of this process instead of ending the test.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(ui.dialog());
        assertFalse(ProtocolPrefs.isPrivacyAgreed(ui.top()) || ProtocolPrefs.isUseAgreed(ui.top()));
    }

    @Test
    public void theQrLoginDialogAnswersLoginFailWhenDismissedOrOffline() throws Exception {
        startDemo();
        List<String> got = new ArrayList<>();
        ABCSdkManager.getInstance().qrcodeLogin(ui.top(), (code, msg, r) -> got.add(code + " " + msg));
        assertTrue(ui.waitFor(() -> ui.dialog() instanceof QrCodeLoginDialog, 3000));
        // Dismissing the dialog without a login must answer -1 LOGIN_FAIL, and only once.
        ui.dialog().dismiss();
        ui.idle(100);
        assertEquals(List.of("-1 LOGIN_FAIL"), got);

        // Offline, the dialog never opens. A toast shows, and the callback gets the same failure,
        // so the game always hears back.
        ui.network(false);
        ABCSdkManager.getInstance().qrcodeLogin(ui.top(), (code, msg, r) -> got.add(code + " " + msg));
        assertTrue(toast("网络未连接"));
        assertEquals(List.of("-1 LOGIN_FAIL", "-1 LOGIN_FAIL"), got);
        assertNull(ui.dialog());
    }

    @Test
    public void aQrCodeTheServerRefusesShowsItsMessage() throws Exception {
        startDemo();
        // Builds the intent that a scan hands over: the confirm view id together with the scanned
        // text.
        Intent scanned = new Intent(ui.top(), ManagementCenterActivity.class) // as CaptureActivity hands it over
                .putExtra(ManagementCenterActivity.VIEW_ID_EXTRA, ViewId.QRCODE_LOGIN_COMFIRM_VIEW_ID.getValue())
                .putExtra(ManagementCenterActivity.QRCODE_RESULT_EXTRA, "ABCQR:0000");
        ui.start(scanned);
        ui.click("qrcode_login_confirm");
        // Without a session, the confirm is refused with a toast, and the page closes to the demo.
        assertTrue(toast("请先登录"));
        assertTrue(ui.waitFor(() -> ui.top() instanceof ABCSdkDemo, 3000));
    }

    @Test
    public void bothRoleFormsAndTheValidUserCallReachTheServerWithTheirFields() throws Exception {
        startDemo();
        int turbo = TurboAgent.getEvents().size();
        // The fifteen values after the Activity become UserRole fields a to o in order. The ints
        // and the double keep their JSON types (h, i, n, o), and the rest stay strings.
        ABCSdkManager.getInstance().recordUserRole(ui.top(), "EV-VipLevelUp", "s9", "九区", "r9", "龙", "30", "ext",
                2, 1, "3-4", "青龙帮", "5", "9000", 1.5, 12);
        ABCSdkManager.getInstance().recordValidUser(ui.top());
        // Request 12 and request 66 are awaited separately, since either may be logged first.
        assertTrue(ui.waitFor(() -> BackendStub.requests(12).contains("\"r\":12"), 5000));
        assertTrue(ui.waitFor(() -> BackendStub.requests(66).contains("\"r\":66"), 5000));
        JSONObject role = bodies(66).get(0).getJSONObject("UserRole");
        // Compared as whole JSON text, so field order and types must both match.
        assertEquals("{\"a\":\"EV-VipLevelUp\",\"b\":\"s9\",\"c\":\"九区\",\"d\":\"r9\",\"e\":\"龙\",\"f\":\"30\","
                + "\"g\":\"ext\",\"h\":2,\"i\":1,\"j\":\"3-4\",\"k\":\"青龙帮\",\"l\":\"5\",\"m\":\"9000\",\"n\":1.5,"
                + "\"o\":12}", role.toString());
        // The VIP event reaches the channel with the VIP level, the "5" given as field l.
        assertTrue(TurboAgent.getEvents().get(turbo).startsWith("vip_level_up {vip=5}"));
    }

    @Test
    public void realNameAsksNothingWithoutASession() throws Exception {
        startDemo();
        // Counts every logged request before the click, so any new one shows up.
        int sent = new org.json.JSONArray(BackendStub.requests()).length();
        ui.click("dorealName");
        ui.idle(300);
        // Only the demo Activity remains open.
        assertEquals("no page opened", 1, ui.activities.size());
        assertEquals("no request sent", sent, new org.json.JSONArray(BackendStub.requests()).length());
    }

    @Test
    public void handleGameQuitShowsTheAdThenQuitsAndOfflineOnlyCallsBack() throws Exception {
        // The login reply names a quit-ad image on the backend, which handleGameQuit then shows.
        BackendStub.set("GameLoginResp", "aq", "{\"a\":\"" + BackendStub.runningBaseUrl() + "img/quit.png\"}");
        startDemo();
        logIn("adquit01");
        Activity demo = ui.top();
        List<String> told = new ArrayList<>();
        ui.network(false);
        LoginFlow.getInstance().handleGameQuit(demo, () -> told.add("quit"));
        // Offline, the quit callback runs at once without any ad.
        assertEquals(List.of("quit"), told);
        assertFalse("offline the session stays", SessionPrefs.getToken(demo).isEmpty());

        ui.network(true);
        LoginFlow.getInstance().handleGameQuit(demo, () -> told.add("quit after ad"));
        // Online, the ad is shown first.
        assertTrue(ui.waitFor(() -> ui.dialog() instanceof AdDialog, 5000));
        ui.click("abc_singlegame_ad_txt"); // skips the count-down
        // Skipping the ad runs the callback, clears the token and sends request 71.
        assertEquals(List.of("quit", "quit after ad"), told);
        assertEquals("", SessionPrefs.getToken(demo));
        assertTrue(ui.waitFor(() -> BackendStub.requests(71).contains("\"r\":71"), 5000));
    }

    @Test
    public void eachImageLoadAnswersItsOwnCallerOnceEvenWhenOneTimesOut() throws Exception {
        startDemo();
        List<String> slow = new ArrayList<>(), quick = new ArrayList<>();
        // A socket with backlog 1 that never accepts makes the download hang until the loader's
        // read time-out.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { // never answers
            ImageLoader loader = new ImageLoader();
            // Both loads share one loader, yet each callback must get only its own result.
            loader.load(ui.top(), BackendStub.runningBaseUrl() + "img/ad.png", (r, b) -> quick.add(r.name()));
            loader.load(ui.top(), "http://127.0.0.1:" + silent.getLocalPort() + "/ad.png", (r, b) -> slow.add(r.name()));
            assertTrue(ui.waitFor(() -> !slow.isEmpty() && !quick.isEmpty(), 6000));
            // Extra time past the time-out catches a late second answer to either caller.
            ui.idle(3000); // past the silent download's own 5 s read time-out
        }
        assertEquals(List.of("DOWNLOAD_FAIL"), slow);
        assertEquals(List.of("DOWNLOAD_SUCCESS"), quick);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aQrCodeCarriesChineseTextIntact() throws Exception {
        String text = "扫码登录：一区玩家";
        Bitmap qr = QrCodeEncoder.createQrBitmap(text, 300);
        int w = qr.getWidth(), h = qr.getHeight();
        int[] px = new int[w * h];
        qr.getPixels(px, 0, w, 0, 0, w, h);
        // Transparent pixels have the value 0. Turning them white gives the reader dark modules on
        // a light ground.
        for (int i = 0; i < px.length; i++) if (px[i] == 0) px[i] = 0xFFFFFFFF; // the transparent paper is white
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)));
        // Decoding must return the exact text, so the encoder keeps the non-ASCII characters.
        assertEquals(text, new QRCodeReader().decode(image).getText());
    }

    @Test
    public void textHelpersFindOnlyWhatIsThereAndTheSimReaderUsesItsPermission() {
        // Gives "" when the start marker is absent.
        assertEquals("", StringUtil.substringBetween("r1_Code=1,", "r9_Code=", ","));
        // Returns what lies between "r1_Code=" and the next ",".
        assertEquals("1", StringUtil.substringBetween("[r1_Code=1, r2=0]", "r1_Code=", ","));
        // Without a '?', the result is -1, even though the key is present.
        assertEquals(-1, UrlParamUtil.parseUrlParamInt("id=5&x=1", "id"));
        // "pid" does not match the key "id".
        assertEquals(-1, UrlParamUtil.parseUrlParamInt("a?pid=3", "id"));
        // Gives 7 from "id=7", not 3 from pid.
        assertEquals(7, UrlParamUtil.parseUrlParamInt("a?pid=3&id=7", "id"));
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        // Without READ_PHONE_STATE the reader returns "". With it, the reader returns the operator
        // set on the telephony shadow.
        assertEquals("", SimIdUtil.getSimOperator(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("46001", SimIdUtil.getSimOperator(app));
    }
}
