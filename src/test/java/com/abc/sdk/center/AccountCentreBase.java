/*
 * Holds the shared steps that the account-centre tests take as a user would. login(phone) seeds
 * BackendStub, so the account and any bound phone exist on the server before sign-in.
 * openAccountManagement walks the demo's centre to the management screen. await, shown and toast
 * poll for up to 6 seconds and fail with the missing view or the last toast seen. askCode,
 * pastThrottle and later deal with the server's codes, the tap throttle and count-downs, and
 * page() finds the visible web view's page for the subclass tests.
 */
package com.abc.sdk.center;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.abc.sdk.UiDriver;
import com.abc.sdk.stub.BackendStub;

import java.time.Duration;

import org.robolectric.shadows.ShadowToast;

/** Steps of the user centre's account jobs, as a user takes them from the demo. */
abstract class AccountCentreBase extends SignedInDemoBase {

    /** Signs USER in, with phone bound on the server first when phone is not empty. */
    void login(String phone) throws Exception {
        // The account is created before login() runs, so the sign-in finds it, and a phone given
        // here is bound from the start; an empty phone leaves it unbound.
        BackendStub.createAccount(USER, PASSWORD, phone);
        login();
    }

    /** The demo's "用户中心" button, then the account management row. */
    void openAccountManagement() throws Exception {
        ui.click("openMBtn");
        // Both waits are needed because each screen opens asynchronously; the delete row marks the
        // management screen as ready, so callers can tap any row straight away.
        await("abc_account_manager_layout");
        ui.click("abc_account_manager_layout");
        await("abc_mc_del_account_layout");
    }

    void await(String view) throws Exception {
        assertTrue("no " + view + " on screen", ui.waitFor(() -> shown(view), 6000));
    }

    /**
     * A missing view gives false instead of a NullPointerException; isShown also needs every
     * ancestor visible, so a view inside a hidden parent does not count.
     */
    boolean shown(String view) {
        View v = ui.find(view);
        return v != null && v.isShown();
    }

    String text(String view) {
        return ((TextView) ui.find(view)).getText().toString();
    }

    /**
     * String.valueOf turns "no toast yet" into "null", so the comparison fails instead of
     * throwing; only the latest toast is compared, so a matching toast already replaced by a newer
     * one does not pass.
     */
    void toast(String text) throws Exception {
        assertTrue("toast '" + text + "', saw " + ShadowToast.getTextOfLatestToast(),
                ui.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()).trim()), 6000));
    }

    /** Taps the get-code button and returns the code the stand-in sent to phone. */
    String askCode(String button, String phone) throws Exception {
        // The log is counted before the tap so that only a new request ends the wait: if one code
        // was already sent, sent is 1 and the wait ends at 2.
        int sent = count(BackendStub.requests(6));
        ui.click(button);
        assertTrue("a code was sent", ui.waitFor(() -> count(BackendStub.requests(6)) > sent, 6000));
        return BackendStub.lastCode(phone);
    }

    /** Waits out the 2-second tap throttle (DeviceIdentity.isCallAllowed reads the wall clock). */
    void pastThrottle() throws Exception {
        // 2100 ms leaves 100 ms of margin over the 2-second throttle, so the next tap is not
        // dropped.
        ui.idle(2100);
    }

    /** Lets seconds pass on the device's clock (count-downs). */
    void later(int seconds) throws Exception {
        // Runs the main-looper tasks that fall due within the given seconds, then idles briefly so
        // work they post can settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        ui.idle(50);
    }

    /** The page the web view on screen shows. */
    String page() {
        return UiDriver.pageOf(webView(ui.root()));
    }

    /**
     * Searches depth-first and returns the first shown WebView, or null when there is none; the
     * loop condition checks for ViewGroup, so a leaf view skips the loop.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView && v.isShown()) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /**
     * Counts the "seq" keys in the JSON: with limit -1 trailing empty parts are kept, so
     * [{"seq":1},{"seq":2}] splits into 3 parts and gives 2, and a string with no match gives 0.
     */
    static int count(String json) {
        return json.split("\"seq\"", -1).length - 1;
    }
}
