/*
 * Tests the floating controller that the SDK shows over the demo once a player is signed in. It
 * shows and hides with login, the demo's close and open buttons, and the demo's pause and resume.
 * Dragged, it snaps to the nearer screen edge and tucks half away when idle. Each menu item opens
 * its page in ServerCenterActivity or ManagementCenterActivity. Which items show follows the
 * switches in the login answers, which BackendStub sets before a login. A FloatControlView that a
 * game places itself shows only while a player is signed in.
 */
package com.abc.sdk.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.abc.sdk.ABCSdkDemo;
import com.abc.sdk.common.util.DensityUtil;
import com.abc.sdk.login.ControllerMenu;
import com.abc.sdk.login.FloatControlView;
import com.abc.sdk.login.ManagementCenterActivity;
import com.abc.sdk.login.ServerCenterActivity;
import com.abc.sdk.stub.BackendStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The floating controller: when it shows, how it moves, what its menu opens; and the control a game places. */
public class FloatControllerTest extends SignedInDemoBase {

    @Test
    public void showsAfterLoginAndOpenfloatHidesOnCloseFloatAndPause() throws Exception {
        // The controller follows login, the closefloat and openfloat buttons, and the demo's pause
        // and resume, in that order.
        login();
        assertNotNull("shown after a login", controller());
        ui.click("closefloat");
        assertNull(controller());
        ui.click("openfloat");
        assertNotNull(controller());
        ui.click("openMBtn"); // the user centre covers the demo: onPause
        assertTrue(ui.top() instanceof ManagementCenterActivity && controller() == null);
        ui.back(); // the demo shows again: onResume
        assertTrue(ui.top() instanceof ABCSdkDemo && controller() != null);
    }

    @Test
    public void dragSnapsToTheNearerEdgeAndAnIdleIconTucksHalfAway() throws Exception {
        login();
        // Positions are in pixels; the icon is 50 dp, converted with the display's density.
        int width = ui.top().getResources().getDisplayMetrics().widthPixels;
        int icon = DensityUtil.dip2px(ui.top(), 50);
        showIcon();
        // Dragging to mid-screen snaps to the right edge, so x is width minus icon: with a width
        // of 1080 and an icon of 150, x is 930.
        ui.touch("abc_dragon_icon", width / 2, 100);
        assertEquals(width - icon, controllerX());
        ui.idle(5500);
        assertTrue(ui.find("abc_dragon_icon_hide").isShown());
        // After 5.5 seconds without a touch the icon tucks half its width past the edge: 1080 -
        // 150/2 = 1005, using integer division.
        assertEquals(width - icon / 2, controllerX());
        ui.touch("abc_dragon_icon_hide", 0, 0); // a tap brings it back
        assertEquals(width - icon, controllerX());
        // Dragging left by half the width from the right edge lands nearer the left edge, so it
        // snaps to x = 0.
        ui.touch("abc_dragon_icon", -width / 2, 0);
        assertEquals(0, controllerX());
    }

    @Test
    public void eachMenuItemOpensThePageItNames() throws Exception {
        // Switches are set before login() because they reach the SDK in the login answers.
        BackendStub.set("UserLoginCommon", "r", "0"); // the server turns the user-centre and store items on
        BackendStub.set("UserLoginCommon", "n", "{\"a\":\"" + page("wxstore") + "\",\"b\":\"wx0001\"}");
        BackendStub.set("GameLoginResp", "w", "16"); // and the recorder item
        login();
        // Each row gives the item name, S for ServerCenterActivity or M for
        // ManagementCenterActivity, and the expected page prefix; null means the native
        // UserCenterView instead of a web page.
        String[][] items = {{"bbs", "S", "bbs?uid="}, {"services", "S", "service?uid="}, {"wxstore", "S", "wxstore"},
                {"message", "M", "message?uid="}, {"gamezone", "M", "zone?uid="}, {"new", "M", "news?uid="},
                {"usercentry", "M", "usercenter?uid="}, {"redpackage", "M", "redpaper?uid="}, {"account", "M", null}};
        for (String[] item : items) {
            openMenu();
            ui.click("abc_dragon_item_" + item[0]);
            Activity page = ui.top();
            assertEquals(item[0], item[1].equals("S") ? ServerCenterActivity.class : ManagementCenterActivity.class,
                    page.getClass());
            // While a page covers the demo, the demo is paused, so the controller is gone.
            assertNull(item[0] + ": the controller steps aside", controller());
            String shown = shown(page);
            assertTrue(item[0] + ": " + shown, item[2] == null ? shown.equals("UserCenterView") : shown.startsWith(page(item[2])));
            ui.back();
            // Waits until the demo is back and the controller has returned, so the next openMenu
            // finds it.
            assertTrue(item[0], ui.waitFor(() -> ui.top() instanceof ABCSdkDemo && controller() != null, 3000));
        }
        openMenu();
        // The recorder item opens no page: the demo stays on top and only its log line shows the
        // toolbar.
        ui.click("abc_dragon_item_aipai"); // the recorder's toolbar shows over the game
        assertTrue(ui.top() instanceof ABCSdkDemo && controller() != null);
        assertTrue(ShadowLog.getLogsForTag("RecNow").stream().anyMatch(l -> l.msg.equals("toolbar shown")));
    }

    @Test
    public void menuItemsFollowTheServersSwitches() throws Exception {
        login();
        // With the default answers, the first group is shown and the second hidden; each switch
        // below flips some of them.
        assertItems(openMenu(), "account bbs services message gamezone new redpackage",
                "usercentry wxstore aipai rank share modify_account");
        // A tap on the icon closes the open menu before the switches change.
        ui.touch("abc_dragon_icon", 0, 0); // closes the menu
        for (String[] sw : new String[][] {{"r", "0"}, {"l", ""}, {"b", ""}, {"ae", ""}, {"u", "1"}, {"q", ""},
                {"n", "{\"a\":\"" + page("wxstore") + "\",\"b\":\"wx0001\"}"}, {"i", "{\"a\":\"\",\"b\":0}"}}) {
            BackendStub.set("UserLoginCommon", sw[0], sw[1]);
        }
        // The switches only take effect with a new login; the popup title marks the sign-in, and
        // the wait ends once its dialog is gone and the demo is on top.
        ui.click("testLoginModuleBtn"); // the next login brings the new switches: the SDK signs the player in again
        assertTrue(ui.waitFor(() -> ui.find("abc_popuwind_title") != null, 5000));
        assertTrue(ui.waitFor(() -> ui.dialog() == null && ui.top() instanceof ABCSdkDemo, 15000));
        assertItems(openMenu(), "account usercentry wxstore rank gamezone", "bbs services redpackage new message");
    }

    /**
     * A name counts as expected-shown when it appears anywhere in shown, so no hidden name may be
     * a substring of a shown one.
     */
    private static void assertItems(ControllerMenu menu, String shown, String hidden) {
        for (String name : (shown + " " + hidden).split(" ")) {
            View item = menu.findViewById(menu.getResources().getIdentifier("abc_dragon_item_" + name, "id",
                    menu.getContext().getPackageName()));
            assertEquals(name, shown.contains(name), item.isShown());
        }
    }

    @Test
    public void aGamesOwnControlShowsOnlyForAPlayerOpensItsMenuAndHides() throws Exception {
        Activity game = start();
        FloatControlView control = new FloatControlView(game);
        game.addContentView(control, new ViewGroup.LayoutParams(-1, -1));
        // Before any login, addToWindow leaves the control invisible.
        control.addToWindow();
        assertEquals("no player yet", View.INVISIBLE, control.getVisibility());
        login();
        // After login, a second addToWindow makes it visible.
        control.addToWindow();
        assertEquals(View.VISIBLE, control.getVisibility());
        ui.touch("abc_dragon_icon", 0, 0); // the game's control is found in the game's window first
        View account = control.findViewById(game.getResources().getIdentifier("abc_dragon_item_account", "id",
                game.getPackageName()));
        assertTrue("its menu opened", account != null && account.isShown());
        account.performClick();
        // The click opens the centre asynchronously; the idle lets it start and the menu close.
        ui.idle(200);
        assertTrue(ui.top() instanceof ManagementCenterActivity && !account.isShown());
        ui.back();
        // Removing the control sets it to GONE, not INVISIBLE.
        control.removeFromWindow();
        assertEquals(View.GONE, control.getVisibility());
    }
}
