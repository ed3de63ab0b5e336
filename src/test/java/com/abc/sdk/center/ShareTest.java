package com.abc.sdk.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.abc.sdk.login.ControllerMenu;
import com.abc.sdk.login.ShareActivity;
import com.abc.sdk.stub.BackendStub;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Share: the controller menu's share item (always hidden: ControllerMenu leaves it GONE, so its handler is called
 * as the menu would call it) opens ShareActivity with the server's share content, and QQ answers.
 */
public class ShareTest extends SignedInDemoBase {

    @After
    public void qqAbsentAgain() {
        Tencent.setLoginAnswer(null);
    }

    private void openShare() throws Exception {
        ControllerMenu menu = openMenu();
        View share = menu.findViewById(menu.getResources().getIdentifier("abc_dragon_item_share", "id",
                menu.getContext().getPackageName()));
        share.performClick();
        assertTrue(ui.waitFor(() -> ui.top() instanceof ShareActivity, 3000));
    }

    @Test
    public void sharePanelShowsTheServersContentAndQqAnswers() throws Exception {
        login();
        openShare();
        assertTrue("the share panel", ui.waitFor(() -> ui.find("abc_share_qq") != null, 5000));
        assertFalse(BackendStub.requests(78).replaceAll("[\\[\\]\\s]", "").isEmpty());
        ui.click("abc_share_qq"); // no QQ on this phone
        assertTrue(ui.waitFor(() -> ui.top() == null || !(ui.top() instanceof ShareActivity), 3000));
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        Tencent.setLoginAnswer("openid-1"); // QQ present: the share goes through
        openShare();
        assertTrue(ui.waitFor(() -> ui.find("abc_share_qq") != null, 5000));
        ui.click("abc_share_qq");
        assertTrue(ui.waitFor(() -> !(ui.top() instanceof ShareActivity), 3000));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
