/*
 * Walks the demo's user centre after a sign-in. openMBtn opens ManagementCenterActivity, and its
 * rows lead to account management and to the policy pages; the title text identifies each step.
 * Which account-management rows show depends on the account and on a switch in the server's login
 * reply. The auto-login switch decides whether the next demo login shows the login form.
 */
package com.abc.sdk.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.abc.sdk.ABCSdkDemo;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.util.DeviceIdentity;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.ManagementCenterActivity;
import com.abc.sdk.login.views.PayDealView;
import com.abc.sdk.stub.BackendStub;

import org.junit.Test;

/** The demo's user centre: its two rows, account management and the policy pages. */
public class UserCenterTest extends AccountCentreBase {

    @Test
    public void centreOpensAccountManagementAndThePolicyPages() throws Exception {
        login("");
        ui.click("openMBtn");
        assertTrue(ui.top() instanceof ManagementCenterActivity);
        // The title text is how every step confirms which page is showing now.
        assertEquals("用户中心", text("abc_title_desc"));

        ui.click("abc_account_manager_layout");
        assertEquals("账号管理", text("abc_title_desc"));
        assertTrue(shown("abc_mc_modify_layout") && shown("abc_mc_bind_layout") && shown("abc_mc_del_account_layout"));
        assertFalse("no phone: no unbind row", shown("abc_mc_unbind_layout"));
        assertFalse("deal switch off: no charge detail row", shown("abc_mc_detail_layout"));
        ui.back();

        ui.click("abc_user_private_agreement_layout");
        assertEquals("隐私政策与协议", text("abc_title_desc"));
        ui.click("abc_user_terms_go");
        // The policy links open the URLs that SdkBaseInfo returns for this context, so the test
        // compares against those rather than a fixed address.
        assertEquals(SdkBaseInfo.getUserAgreementUrl(ui.top()), page());
        ui.back();
        ui.click("abc_private_agreement_go");
        assertEquals(SdkBaseInfo.getPrivateUrl(ui.top()), page());
        ui.back();
        // These Backs leave the policy list, then the centre, and the last one must land on the
        // demo.
        ui.back();
        ui.back();
        assertTrue("the last Back closes the centre", ui.top() instanceof ABCSdkDemo);
    }

    @Test
    public void autoLoginSwitchDecidesWhetherTheNextLoginSignsInByItself() throws Exception {
        login("");
        openAccountManagement();
        Switch auto = (Switch) ui.find("abc_mc_autologin_go");
        // Auto login starts on after a fresh sign-in. One tap turns it off, and the flag
        // DeviceIdentity reads changes at once.
        assertTrue(auto.isChecked());
        ui.click("abc_mc_autologin_go");
        assertFalse(DeviceIdentity.isAutoLogin(ui.top()));
        ui.back();
        ui.back();

        // With auto login off, the login button shows the full login form, prefilled with the last
        // user.
        ui.click("testLoginModuleBtn");
        assertTrue("the login page, not the quick sign-in", ui.waitFor(() -> ui.top() instanceof LoginActivity, 5000));
        assertEquals(USER, text("abc_login_username_et"));
    }

    @Test
    public void chargeDetailRowFollowsTheServerSwitchAndOpensTheList() throws Exception {
        // Set before login, because the switch arrives in the login reply. With the default reply
        // the row stays hidden, as the first test shows.
        BackendStub.set("GameLoginResp", "w", "8"); // the server's deal-list switch bit
        login("");
        openAccountManagement();
        assertTrue(shown("abc_mc_detail_layout"));
        ui.click("abc_mc_detail_layout");
        // Opening the list must send request 69 exactly once; a repeated fetch fails the check.
        assertTrue(ui.waitFor(() -> count(BackendStub.requests(69)) == 1, 5000));
        // The charge list is a native view in the content area, not a web page.
        assertTrue(((android.view.ViewGroup) ui.find("abc_m_content")).getChildAt(0) instanceof PayDealView);
        ui.back();
        assertTrue("Back returns to account management", shown("abc_mc_del_account_layout"));
    }
}
