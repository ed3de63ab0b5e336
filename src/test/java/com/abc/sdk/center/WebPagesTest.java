/*
 * Checks the web pages the centre Activities show. Each test signs in, opens a page from the
 * controller menu or a demo button, and reads its URL through shown. Links followed inside a page
 * go into its history, and Back steps through that history before the Activity closes. Afterwards
 * the controller is expected back on screen. A real-name page that the backend reply makes
 * compulsory resists both Back and its close button.
 */
package com.abc.sdk.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import com.abc.sdk.ABCSdkDemo;
import com.abc.sdk.login.ManagementCenterActivity;
import com.abc.sdk.login.ServerCenterActivity;
import com.abc.sdk.login.views.BBSView;
import com.abc.sdk.stub.BackendStub;

import org.junit.Test;

/** The web pages of the centre Activities: the page the server named, its history, and how it closes. */
public class WebPagesTest extends SignedInDemoBase {

    @Test
    public void forumBackStepsThroughThePagesHistoryThenClosesToTheController() throws Exception {
        login();
        openMenu();
        ui.click("abc_dragon_item_bbs");
        assertTrue(ui.top() instanceof ServerCenterActivity);
        String first = shown(ui.top());
        // The forum URL carries the player's uid, so only its prefix is fixed.
        assertTrue(first.startsWith(page("bbs?uid=")));
        ui.followLink(page("bbs?topic=2"));
        assertEquals(page("bbs?topic=2"), shown(ui.top()));
        BBSView view = (BBSView) ((android.view.ViewGroup) ui.find("abc_webview_content")).getChildAt(0);
        // A page opened by a link is loaded with the previous URL as its Referer header, read
        // through the Robolectric shadow of the web view.
        assertEquals("opened with its page as referrer", first,
                shadowOf(view.webView).getLastAdditionalHttpHeaders().get("Referer"));
        ui.followLink("https://elsewhere.example/page");
        assertEquals("a page of another host opens outside the forum", page("bbs?topic=2"), shown(ui.top()));
        ui.back();
        // The first Back goes to the previous page in the same Activity instead of closing it.
        assertTrue(ui.top() instanceof ServerCenterActivity);
        assertEquals(first, shown(ui.top()));
        ui.back();
        // With no history left, Back closes the Activity, and the controller floats over the demo
        // again.
        assertTrue(ui.top() instanceof ABCSdkDemo);
        assertNotNull(controller());
    }

    @Test
    public void backOnAUserCentrePageStepsThroughItsHistoryFirst() throws Exception {
        login();
        openMenu();
        ui.click("abc_dragon_item_message");
        assertTrue(ui.top() instanceof ManagementCenterActivity);
        String first = shown(ui.top());
        ui.followLink(page("message?id=2"));
        ui.back();
        assertTrue(ui.top() instanceof ManagementCenterActivity);
        assertEquals(first, shown(ui.top()));
        ui.back();
        // Back with empty history finishes the centre. The wait allows for it to leave the top.
        assertTrue(ui.waitFor(() -> ui.top() instanceof ABCSdkDemo, 3000));
    }

    @Test
    public void chargeRealNamePageLoadsTheServersUrlAndItsCloseReturnsToTheGame() throws Exception {
        login();
        ui.click("dorealName"); // a player not yet verified
        assertTrue(ui.top() instanceof ManagementCenterActivity);
        assertTrue(shown(ui.top()).startsWith(page("chargerealname?uid=")));
        // The title's close button ends the page and returns to the game, with its controller
        // still there.
        ui.click("abc_title_close");
        assertTrue(ui.top() instanceof ABCSdkDemo);
        assertNotNull(controller());
    }

    @Test
    public void aRealNamePageTheServerMakesCompulsoryCannotBeClosed() throws Exception {
        // "2" makes the real-name step compulsory, unlike the "0" that login() sets.
        BackendStub.set("RealNameSwitch", "a", "2");
        // login() would reset the switch to "0", so the form is submitted directly through
        // Button01.
        submitLogin("Button01");
        assertTrue(ui.waitFor(() -> ui.find("立即认证") != null, 10000));
        ui.click("立即认证");
        assertTrue(ui.top() instanceof ManagementCenterActivity);
        assertTrue(shown(ui.top()).startsWith(page("realname?uid=")));
        // Both ways out are tried in turn. Each must show the anti-addiction notice, and
        // dismissing the notice must leave the page open and not finishing.
        for (String close : new String[] {"back", "abc_title_close"}) {
            if (close.equals("back")) ui.back(); else ui.click(close);
            assertNotNull(close, ui.find("根据防沉迷规定，需完成实名认证后才能继续游戏。"));
            ui.click("我知道了");
            assertTrue(close, ui.top() instanceof ManagementCenterActivity && !ui.top().isFinishing());
        }
    }
}
