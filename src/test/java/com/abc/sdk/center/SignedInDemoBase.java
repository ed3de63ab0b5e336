/*
 * Drives the demo as a player would, for the centre tests. start launches the demo and accepts the
 * privacy dialog. submitLogin creates the backend account and submits it through a demo button.
 * login then waits until the demo is on top and SdkSettings reports a session. The @Before hook
 * resets static flags so every test begins signed out. The other helpers read the screen: page
 * builds backend page URLs, shown names what a centre Activity displays, and controller, showIcon
 * and openMenu find and open the floating controller. All of them need the launch done by start.
 */
package com.abc.sdk.center;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.abc.sdk.ABCSdkDemo;
import com.abc.sdk.SdkTestBase;
import com.abc.sdk.UiDriver;
import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.login.ControllerMenu;
import com.abc.sdk.login.DragonControllerView;
import com.abc.sdk.login.views.BBSView;
import com.abc.sdk.stub.BackendStub;

import org.junit.Before;

/** Signs a player in from the demo's start as a user would, and finds the floating controller, for these tests. */
public abstract class SignedInDemoBase extends SdkTestBase {
    static final String USER = "player01", PASSWORD = "play1234";

    /**
     * Static flags outlive a test. Clearing them first keeps an earlier login or an open menu from
     * leaking into the next test.
     */
    @Before
    public void noPlayerYet() {
        SdkSettings.isLoggedIn = false; // static state a previous test's login left
        SdkSettings.debugMode = false;
        ControllerMenu.isShowing = false;
    }

    /** Starts the demo (unless started), agrees to the privacy terms and signs USER in with account and password. */
    void login() throws Exception {
        BackendStub.set("RealNameSwitch", "a", "0"); // no real-name prompt on the way
        submitLogin("testLoginModuleBtn");
        // The demo is already on top before the login page opens, so only the flag proves that the
        // sign-in finished.
        assertTrue("signed in", ui.waitFor(() -> ui.top() instanceof ABCSdkDemo && SdkSettings.isLoggedIn, 15000));
        ui.idle(200);
    }

    /** The same through a demo login button, up to the submit. */
    void submitLogin(String button) throws Exception {
        // The account must exist before the click, so the backend knows USER when the form is
        // submitted.
        BackendStub.createAccount(USER, PASSWORD, "");
        // A test may call start itself first, for example to set listeners, without the demo
        // launching twice.
        if (ui == null) start();
        ui.click(button);
        ui.submitAccountLogin(USER, PASSWORD);
    }

    /** Starts the demo and agrees to the privacy terms. */
    Activity start() throws Exception {
        ui = UiDriver.launch();
        // The privacy question appears after launch, so the agree button is awaited before it is
        // tapped.
        assertTrue(ui.waitFor(() -> ui.find("abc_privacy_agree") != null, 5000));
        ui.click("abc_privacy_agree");
        return ui.top();
    }

    /**
     * Builds a backend page URL. For example, page("bbs?topic=2") gives the running base URL
     * followed by "page/bbs?topic=2", which tests compare with what a web view loaded.
     */
    static String page(String name) {
        return BackendStub.runningBaseUrl() + "page/" + name;
    }

    /** The page a centre Activity shows: its web page's URL, or the class of its native view. */
    static String shown(Activity a) {
        ViewGroup web = a.findViewById(a.getResources().getIdentifier("abc_webview_content", "id", a.getPackageName()));
        // Web content wins when its container is visible and has a child. That child is cast to
        // BBSView, and the page of its webView is returned.
        if (web.getVisibility() == View.VISIBLE && web.getChildCount() > 0) {
            return UiDriver.pageOf(((BBSView) web.getChildAt(0)).webView);
        }
        // Otherwise the page is native: the first child of abc_m_content, reported by its simple
        // class name, such as "PayDealView".
        ViewGroup scroll = a.findViewById(a.getResources().getIdentifier("abc_m_content", "id", a.getPackageName()));
        return scroll.getChildAt(0).getClass().getSimpleName();
    }

    /** The floating controller's window, or null when it is not on screen. */
    DragonControllerView controller() {
        // Returns the first controller among the floating windows. Null is how tests check that it
        // was removed.
        for (View w : ui.floating()) if (w instanceof DragonControllerView) return (DragonControllerView) w;
        return null;
    }

    int controllerX() {
        // Reads the horizontal window position from the layout params. Throws NullPointerException
        // when the controller is not on screen.
        return ((WindowManager.LayoutParams) controller().getLayoutParams()).x;
    }

    /** Brings back the controller's icon when it tucked itself away (5 s after the last touch). */
    void showIcon() throws Exception {
        View icon = ui.find("abc_dragon_icon");
        // The hidden handle is touched only when the icon is missing or hidden, so a visible icon
        // is left as it is.
        if (icon == null || !icon.isShown()) ui.touch("abc_dragon_icon_hide", 0, 0);
    }

    /** Taps the controller (first bringing back an icon that tucked itself away) and returns its open menu. */
    ControllerMenu openMenu() throws Exception {
        showIcon();
        ui.touch("abc_dragon_icon", 0, 0);
        for (View w : ui.floating()) if (w instanceof ControllerMenu) return (ControllerMenu) w;
        // Reaching this line fails the test with "the menu opened"; the return only satisfies the
        // method's type.
        assertNotNull("the menu opened", null);
        return null;
    }
}
