/*
 * Tests two account edits. A password change is refused with a wrong old password and accepted
 * with the right one, and the new password is saved and replayed by the demo's quick sign-in. A
 * single-player game's menu then renames the account once. Each test signs in with no phone bound,
 * fills the form and checks the toast, the server's account JSON from BackendStub and the locally
 * saved account from AccountProvider.
 */
package com.abc.sdk.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.abc.sdk.ABCSdkDemo;
import com.abc.sdk.common.entity.RealNameSwitch;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.login.ManagementCenterActivity;
import com.abc.sdk.login.flow.AccountProvider;
import com.abc.sdk.stub.BackendStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Changing the password from the centre, and the account name of a single-player game from the menu. */
public class AccountChangeTest extends AccountCentreBase {

    /**
     * Both fields get the same value, so the form's confirmation check always passes and only the
     * old-password check is tested.
     */
    private void newPassword(String password) throws Exception {
        ui.type("abc_modify_new_password_et", password);
        ui.type("abc_modify_confirm_password_et", password);
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNextSignInUsesTheNewOne() throws Exception {
        login("");
        openAccountManagement();
        ui.click("abc_mc_modify_layout");
        assertEquals(USER, text("abc_modify_username"));
        // The wrong old password goes first, so the refusal toast is seen before the successful
        // change.
        ui.type("abc_modify_old_password_et", "wrong999");
        newPassword("newpass99");
        ui.click("abc_modify_submit_bt");
        toast("原密码错误");
        ui.type("abc_modify_old_password_et", PASSWORD);
        // The second submit comes within 2 seconds of the first, so without this wait the throttle
        // would drop it.
        pastThrottle();
        ui.click("abc_modify_submit_bt");
        toast("密码修改成功");
        assertTrue("back on account management", shown("abc_mc_del_account_layout"));
        // The locally saved account now holds the new password; the quick sign-in below depends on
        // it.
        assertEquals("newpass99", AccountProvider.getLastAccount(ui.top()).password);

        // Two backs leave account management and the user centre, returning to the demo where the
        // sign-in button is.
        ui.back();
        ui.back();
        ui.click("testLoginModuleBtn"); // the quick sign-in replays the saved account, with the new password
        assertTrue(ui.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Demo: [" + USER + "] 登录成功"), 15000));
        // The requests(3) log must hold exactly two entries: the first sign-in and this replay.
        assertEquals(2, count(BackendStub.requests(3)));
    }

    @Test
    public void singleGameMenuChangesTheAccountNameOnce() throws Exception {
        login("");
        RealNameSwitch.setSingleGame(ui.top(), true); // nothing in the SDK sets it: a single-player game's state
        // The test depends on this switch from the login answer being 1; it is asserted first so a
        // changed server answer fails here and not at the menu.
        assertEquals(1, SdkBaseInfo.getInt(ui.top(), "SDK_EXT_DANJI_ACCOUNT_UPDATE")); // the server's switch
        openMenu();
        // With single-player mode on, the menu offers the modify-account item in place of the
        // account item.
        assertFalse(shown("abc_dragon_item_account"));
        ui.click("abc_dragon_item_modify_account");
        assertTrue(ui.top() instanceof ManagementCenterActivity);
        assertEquals("修改账号", text("abc_title_desc"));
        ui.type("abc_modify_username", "player02");
        newPassword("second22");
        ui.click("abc_modify_submit_bt");
        toast("密码修改成功");
        // A successful rename closes the centre page and returns to the demo, unlike the password
        // change, which stays on account management.
        assertTrue("the page closes", ui.waitFor(() -> ui.top() instanceof ABCSdkDemo, 5000));
        // The server record is renamed, not copied: the new name is present and the old one is
        // gone.
        assertTrue(BackendStub.accounts().contains("\"name\":\"player02\""));
        assertFalse(BackendStub.accounts().contains("\"name\":\"" + USER + "\""));
        assertEquals("player02", AccountProvider.getLastAccount(ui.top()).accountName);
        assertNotNull("the controller is back", controller());
        openMenu();
        // After one rename the item is hidden, so a second change is not offered.
        assertFalse("offered once only", shown("abc_dragon_item_modify_account"));
    }
}
