/*
 * Tests the customer-service entry points. The demo's service button opens the service page named
 * in the login answer, and opens nothing when that page is empty. The start screen's WeChat link
 * opens the server's kefu page over https. The last test runs one initialisation with network and
 * storage permission so the contact details are kept, then starts again offline so the start
 * screen stays for the link.
 */
package com.abc.sdk.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.abc.sdk.ABCSdkDemo;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.ManagementCenterActivity;
import com.abc.sdk.login.ServerCenterActivity;
import com.abc.sdk.stub.BackendStub;

import org.junit.Test;

/** Customer service: the demo's service button and the WeChat service link of the login start screen. */
public class ServiceTest extends SignedInDemoBase {

    /**
     * Needed here because this class extends SignedInDemoBase, not AccountCentreBase, which has
     * its own text().
     */
    private String text(String id) {
        return ((TextView) ui.find(id)).getText().toString();
    }

    @Test
    public void serviceButtonOpensTheServicePageTheServerGave() throws Exception {
        login();
        ui.click("opensevercier");
        assertTrue(ui.top() instanceof ServerCenterActivity);
        assertTrue(shown(ui.top()).startsWith(page("service?uid=")));
        // A web service page hides the title bar, so the page fills the screen.
        assertEquals("a web service page has no title bar", View.GONE, ui.find("abc_title_bar").getVisibility());
        ui.back();
        assertTrue(ui.top() instanceof ABCSdkDemo);
    }

    @Test
    public void withoutAServicePageFromTheServerTheServiceButtonOpensNothing() throws Exception {
        // An empty service page in the login answer leaves the button with nowhere to go, so the
        // demo stays on top.
        BackendStub.set("UserLoginCommon", "b", ""); // the login answer names no service page
        login();
        ui.click("opensevercier");
        assertTrue(ui.top() instanceof ABCSdkDemo);
    }

    @Test
    public void weChatServiceLinkOfTheStartScreenOpensTheServersKefuPage() throws Exception {
        start();
        ui.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE); // where the SDK keeps the contact details
        ui.click("Button01");
        // The sign-in form shows once initialisation has finished, and with it the contact details
        // have been kept.
        assertTrue(ui.waitFor(() -> ui.find("abc_login_submit_bt") != null, 5000)); // init done: details kept
        ui.back();
        // With the network off, the start screen cannot finish and stays up, so its link can be
        // tapped.
        ui.network(false);
        ui.click("Button01");
        assertTrue("the start screen stays", ui.waitFor(() -> ui.find("abc_start_confirm_btn").isShown(), 5000));
        ui.network(true);
        ui.click("abc_start_qq_tv");
        assertTrue(ui.top() instanceof ManagementCenterActivity);
        assertEquals("微信客服", text("abc_title_desc"));
        // The page is expected in its https form, while page("kefu") gives http.
        assertEquals(page("kefu").replaceFirst("http:", "https:"), shown(ui.top()));
        ui.back();
        // Back returns to LoginActivity, which opened the centre, not to the demo.
        assertTrue(ui.top() instanceof LoginActivity);
    }
}
