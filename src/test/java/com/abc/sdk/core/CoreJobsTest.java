/*
 * Runs each core job end to end, from a demo button or the public ABCSdkManager call a game makes,
 * against BackendStub. It then checks the requests the backend logged, the callbacks the game
 * received and the stored session. web waits for the first WebView in the window tree, found
 * depth-first by webIn. opensPage checks that a link opens the expected backend page and then
 * returns to the privacy dialog. Web-page jobs are driven by calling the page's JavaScript
 * interface directly, as the page's script would, and reading what the app evaluated back into the
 * WebView.
 */
package com.abc.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.abc.google.zxing.activity.CaptureActivity;
import com.abc.google.zxing.encode.QrCodeEncoder;
import com.abc.sdk.ABCSdkDemo;
import com.abc.sdk.ABCSdkManager;
import com.abc.sdk.LoginResult;
import com.abc.sdk.UiDriver;
import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.login.ManagementCenterActivity;
import com.abc.sdk.login.WebJsInterface;
import com.abc.sdk.login.views.QrCodeLoginDialog;
import com.abc.sdk.privacy.dialog.PrivacyDialog;
import com.abc.sdk.stub.BackendStub;
import com.kwai.monitor.log.TurboAgent;
import com.tormerel.jtlyanalytics.addiction.AddictionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Each job of issue 8, from the demo's buttons or the public call a game makes, against the stand-in. */
public class CoreJobsTest extends CoreTestBase {

    private WebView web() throws Exception {
        // A one-element array lets the lambda hand out the WebView it found, because a lambda can
        // only capture effectively final locals.
        WebView[] found = new WebView[1];
        // The tree is searched again on every poll, since the WebView may be added after the page
        // opens.
        assertTrue(ui.waitFor(() -> (found[0] = webIn(ui.root())) != null, 5000));
        return found[0];
    }

    /**
     * Searches depth-first with children in index order, so the first WebView in that order wins.
     * Returns null for any other leaf, because the loop condition ends at once on a plain View.
     */
    private static WebView webIn(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webIn(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /**
     * Each link must open ManagementCenterActivity at the named backend page; "agreement", for
     * example, means runningBaseUrl + "page/agreement". Back must then restore the privacy dialog
     * so the next link can be tapped.
     */
    private void opensPage(String link, String page) throws Exception {
        ui.click(link);
        assertTrue(ui.waitFor(() -> ui.top() instanceof ManagementCenterActivity, 3000));
        assertEquals(BackendStub.runningBaseUrl() + "page/" + page, UiDriver.pageOf(web()));
        ui.back();
        assertTrue("back to the question", ui.waitFor(() -> ui.dialog() instanceof PrivacyDialog, 3000));
    }

    @Test
    public void privacyDialogOpensTheProtocolPagesTheServerNamed() throws Exception {
        ui = UiDriver.launch();
        assertTrue(ui.waitFor(() -> ui.dialog() instanceof PrivacyDialog, 5000));
        // Request 81 went out exactly once before any link was tapped. The pages named in its
        // reply are the ones checked below.
        assertEquals("the protocol was fetched", 1, bodies(81).size());
        // The order matters little, because every call leaves the dialog showing for the next one.
        opensPage("abc_reg_txt", "agreement");
        opensPage("abc_private_agreement_protocal", "privacy");
        opensPage("abc_child_agreement", "childrule");
    }

    @Test
    public void realNamePageVerifiesTheSessionAndTellsTheGame() throws Exception {
        startDemo();
        logIn("rnuser01");
        ui.click("dorealName");
        assertTrue(ui.waitFor(() -> ui.top() instanceof ManagementCenterActivity, 3000));
        WebView web = web();
        assertTrue(UiDriver.pageOf(web).contains("/page/chargerealname"));
        // What the page's script does: ask the app for the session, send the form, hand the answer back.
        WebJsInterface js = (WebJsInterface) shadowOf(web).getJavascriptInterface("JsAndroid");
        js.callRealNameEnvironment();
        // callRealNameEnvironment answers by evaluating JavaScript in the page, so the test waits
        // until something has been evaluated.
        assertTrue(ui.waitFor(() -> shadowOf(web).getLastEvaluatedJavascript() != null, 3000));
        String setup = shadowOf(web).getLastEvaluatedJavascript();
        // The evaluated text has the form name(json). Taking what lies between the first '(' and
        // the last ')' turns "f({...})" into "{...}", the session form.
        JSONObject form = new JSONObject(setup.substring(setup.indexOf('(') + 1, setup.lastIndexOf(')')));
        // Adds the real-name detail that the page's form would fill in.
        form.put("UserRealNameDetail", new JSONObject().put("a", "张三").put("b", "11010519491231002X"));
        // Posts the form as request 70 and hands the reply to the app, as the page's script would.
        js.callRealNameBack(http("a?r=70", form.toString()));
        assertTrue(toast("Demo: 更新实名信息RealNameInfo [age="));
        assertTrue(ui.waitFor(() -> ui.top() instanceof ABCSdkDemo, 3000));
        // The real-name info the game sees now holds the age the server answered, 18 or more here.
        assertTrue(AddictionUtil.getInstatnce().addictionRealNameInfo.getAge() >= 18);
    }

    @Test
    public void qrCodeLoginDialogLogsInWithWhatThePageHandsOver() throws Exception {
        startDemo();
        BackendStub.createAccount("qrphone1", "secret01", "");
        List<Object[]> got = new ArrayList<>();
        // Every callback's code, message and result are kept, so the test can check that there was
        // exactly one.
        ABCSdkManager.getInstance().qrcodeLogin(ui.top(), (code, msg, r) -> got.add(new Object[] {code, msg, r}));
        assertTrue(ui.waitFor(() -> ui.dialog() instanceof QrCodeLoginDialog, 3000));
        WebView web = web();
        // String.valueOf keeps the check from failing on a null page before the web view has
        // loaded anything.
        assertTrue(ui.waitFor(() -> String.valueOf(UiDriver.pageOf(web)).endsWith("/page/qrlogin")
                && web.isShown(), 5000));
        // The page shows a code; a signed-in phone confirms it; the page's script hands over account and ticket.
        String code = BackendStub.newQrCode();
        // The phone's session confirms, through request 79, the very code the backend issued.
        http("a?r=79", "{\"Session\":{\"a\":\"qrphone1\"},\"QrCodeLogin\":{\"a\":\"" + code + "\"}}");
        // The status endpoint takes the part of the code after its first ':' as the id.
        JSONObject status = new JSONObject(http("qr/status?id=" + code.substring(code.indexOf(':') + 1), null));
        ((WebJsInterface) shadowOf(web).getJavascriptInterface("WebJsAndroid"))
                .callback(status.getString("account"), status.getString("token"), "web");
        assertTrue(ui.waitFor(() -> !got.isEmpty(), 5000));
        // 0 is the code the game receives on success.
        assertEquals(0, got.get(0)[0]);
        LoginResult result = (LoginResult) got.get(0)[2];
        assertEquals("qrphone1", result.userName);
        assertEquals("web", result.clientOS);
        assertTrue(SdkSettings.isLoggedIn);
        assertFalse("no debug mode in a player's game", SdkSettings.debugMode);
        // On success the dialog closes, and the game is told only once.
        assertEquals(null, ui.dialog());
        assertEquals(1, got.size());
        assertEquals(14, bodies(3).get(0).getJSONObject("UserLogin").getInt("c"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrScanAsksForTheCameraDecodesTheCodeAndConfirmsIt() throws Exception {
        startDemo();
        logIn("scanner1");
        Activity demo = ui.top();
        ABCSdkManager.getInstance().qrcodeScanLogin(demo);
        // Without the camera permission, the call only asks for it, with request code 100.
        ShadowActivity.PermissionsRequest asked = shadowOf(demo).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        // Once the permission is granted, the same call goes on to open CaptureActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ABCSdkManager.getInstance().qrcodeScanLogin(demo);
        assertTrue(ui.waitFor(() -> ui.top() instanceof CaptureActivity, 3000));
        Activity capture = ui.top();
        String code = BackendStub.newQrCode();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes the backend's code as a 360-pixel QR PNG for the capture screen to decode.
            QrCodeEncoder.createQrBitmap(code, 360).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ui.click("abc_capture_album"); // the user picks the picture of the code
        // The album button starts a pick for a result. The test answers that pick with the file's
        // Uri, as the user's choice.
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(ui.waitFor(() -> ui.find("qrcode_login_confirm") != null, 3000));
        ui.click("qrcode_login_confirm");
        // Confirming returns straight to the same demo Activity instance.
        assertTrue(ui.waitFor(() -> ui.top() == demo, 5000));
        // The confirm sent request 79 with the scanned code, and the backend now links that code
        // to the scanner's account.
        assertEquals(code, bodies(79).get(0).getJSONObject("QrCodeLogin").getString("a"));
        JSONObject status = new JSONObject(http("qr/status?id=" + code.substring(code.indexOf(':') + 1), null));
        assertEquals("scanner1", status.getString("account"));
    }

    @Test
    public void netGameOutClearsTheSession() throws Exception {
        startDemo();
        logIn("quitter1");
        Context c = ui.top();
        // A token and a floating controller exist before quitting, so the checks after the click
        // show a change.
        assertFalse(SessionPrefs.getToken(c).isEmpty());
        assertFalse(ui.floating().isEmpty());
        ui.click("netgameout");
        // The token and auth tag become empty strings, not null.
        assertEquals("", SessionPrefs.getToken(c));
        assertEquals("", SdkBaseInfo.getAuthTag(c));
        assertFalse(SdkSettings.debugMode);
        assertTrue("the floating controller is gone", ui.floating().isEmpty());
    }

    @Test
    public void theDemosRoleButtonsReachTheServerAndTheChannels() throws Exception {
        startDemo();
        String[] buttons = {"role_login", "role_logout", "role_selectServer", "role_levelup", "role_viplevelup",
                "role_enter_copy", "role_exit_copy", "role_create", "finish_guide", "finish_launch"};
        String[] events = {"EV-RoleLogin", "EV-RoleLogout", "EV-SelectServer", "EV-RoleLevelUp", "EV-VipLevelUp",
                "EV-EnterInstance", "EV-QuitInstance", "EV-CreateRole", "EV-FinishGuide", "EV-FinishLaunch"};
        // Events already recorded are skipped by taking the size first.
        int turbo = TurboAgent.getEvents().size();
        for (String b : buttons) ui.click(b);
        // Splitting the log on "\"r\":66" gives one piece more than there are matches. For
        // example, ten requests give eleven pieces, which exceeds the ten buttons.
        assertTrue(ui.waitFor(() -> BackendStub.requests(66).split("\"r\":66").length > buttons.length, 5000));
        List<JSONObject> sent = bodies(66);
        // Requests arrive in button order. Event i must belong to button i, and every one carries
        // the demo's server s123, role r123 and role name.
        for (int i = 0; i < events.length; i++) {
            JSONObject role = sent.get(i).getJSONObject("UserRole");
            assertEquals(events[i], role.getString("a"));
            assertEquals("s123", role.getString("b"));
            assertEquals("r123", role.getString("d"));
            assertEquals("熊猫", role.getString("e"));
        }
        List<String> channel = TurboAgent.getEvents().subList(turbo, TurboAgent.getEvents().size());
        // The first two channel events after the count are the level-up and then the role
        // creation.
        assertTrue(channel.toString(), channel.get(0).startsWith("upgrade_role {level="));
        assertTrue(channel.toString(), channel.get(1).startsWith("create_role {role=熊猫}"));
    }

    @Test
    public void lifecycleCallsMoveTheControllerAndTheChannels() throws Exception {
        startDemo();
        logIn("lifer001");
        Activity demo = ui.top();
        ABCSdkManager sdk = ABCSdkManager.getInstance();
        int turbo = TurboAgent.getEvents().size();
        // onPause hides the controller, onResume shows it and onStop hides it again. idle lets the
        // posted window changes run.
        sdk.onPause(demo);
        ui.idle(100);
        assertTrue(ui.floating().isEmpty());
        sdk.onResume(demo);
        ui.idle(100);
        assertFalse(ui.floating().isEmpty());
        sdk.onStop(demo);
        ui.idle(100);
        assertTrue(ui.floating().isEmpty());
        // Passes request code 100 with 0, the granted value, for the camera. Only that the call
        // returns is checked here.
        sdk.onRequestPermissionsResult(100, new String[] {Manifest.permission.CAMERA}, new int[] {0});
        List<String> channel = TurboAgent.getEvents().subList(turbo, TurboAgent.getEvents().size());
        // Pause and resume reach the channel with the demo Activity's class name.
        assertTrue(channel.toString(), channel.get(0).startsWith("page_pause {" + ABCSdkDemo.class.getName()));
        assertTrue(channel.toString(), channel.get(1).startsWith("page_resume {" + ABCSdkDemo.class.getName()));

        sdk.requestOverlays(demo);
        sdk.requestOverlays(demo);
        List<Intent> settings = new ArrayList<>();
        // Drains every intent started for a result and keeps those for the overlay settings
        // screen. Two calls must yield at most one.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(demo).getNextStartedActivityForResult()) != null; ) {
            if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(i.intent.getAction())) settings.add(i.intent);
        }
        assertEquals("at most once", 1, settings.size());
        // The settings intent targets this app: "package:" followed by its name.
        assertEquals("package:" + demo.getPackageName(), settings.get(0).getDataString());
    }

    @Test
    public void deviceCallsAnswer() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The manifest meta-data is written before the demo starts, so getProjectId can read it.
        shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName())
                .applicationInfo.metaData.putString("PROJECT_ID", "20230"); // the game's manifest names its project
        startDemo();
        ABCSdkManager sdk = ABCSdkManager.getInstance();
        assertEquals("20230", sdk.getProjectId(c));
        String uuid = sdk.getUUID(c);
        assertFalse(uuid.isEmpty());
        // Repeated calls return the same UUID.
        assertEquals(uuid, sdk.getUUID(c));
        HashMap<String, String> ids = sdk.getDivieceIds(c); // as a device without an identifier service gives them
        // Without an identifier service, the OAID is empty but the other keys are still present.
        assertEquals("", ids.get("MSA_OAID"));
        assertTrue(ids.containsKey("MSA_VAID") && ids.containsKey("MSA_AAID"));
        assertEquals("1001", sdk.getChannelSortId(c));
    }
}
