/*
 * Tests binding a phone through the centre, unbinding it with a code, refusing an empty or wrong
 * code, and the results that the demo's bind button reports to the game. bind() fetches the real
 * code through askCode and waits out the throttle before submitting. Each test checks the phone in
 * BackendStub's account JSON and the SessionPrefs nickname, which tracks the bound phone. The last
 * test reads the toast the demo shows for each result code.
 */
package com.abc.sdk.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.abc.sdk.ABCSdkDemo;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.login.ManagementCenterActivity;
import com.abc.sdk.stub.BackendStub;

import org.junit.Test;

/** Binding, unbinding and changing the phone, from the centre and from the demo's "绑定手机" button. */
public class BindPhoneTest extends AccountCentreBase {
    /**
     * DeleteAccountTest also uses this number for its phone-bound account.
     */
    static final String PHONE = "13800001111";

    /**
     * A plain substring match on the accounts JSON, so it is true when any account holds this
     * phone.
     */
    private boolean boundOnServer(String phone) {
        return BackendStub.accounts().contains("\"phone\":\"" + phone + "\"");
    }

    /** Fills the bind form with phone and the code the stand-in sent, and submits it. */
    private void bind(String phone) throws Exception {
        ui.type("abc_bind_phonenumber_et", phone);
        // askCode taps the get-code button and returns the code BackendStub recorded for this
        // phone, which is then typed into the code field.
        ui.type("abc_bind_code_et", askCode("abc_get_verfiy_code_bt", phone));
        // The submit tap follows the get-code tap; without this wait the 2-second throttle would
        // drop it.
        pastThrottle();
        ui.click("abc_bind_submit_btn");
    }

    @Test
    public void bindFromTheCentreShowsTheResultAndThenTheUnbindRow() throws Exception {
        login("");
        openAccountManagement();
        ui.click("abc_mc_bind_layout");
        assertEquals(USER, text("abc_bind_username_et"));
        bind(PHONE);
        // A result view replaces the form once the server accepts the bind.
        await("abc_bindunbind_rst");
        assertTrue(text("abc_bindunbind_rst").contains(PHONE));
        assertTrue(boundOnServer(PHONE));
        // Binding sets the stored nickname to the phone; the unbind test expects it to be empty
        // again afterwards.
        assertEquals(PHONE, SessionPrefs.getNickname(ui.top()));
        ui.click("abc_result_confirm_bt");
        // After confirmation, account management shows the unbind row instead of the bind row.
        assertTrue(shown("abc_mc_unbind_layout"));
        assertFalse(shown("abc_mc_bind_layout"));
    }

    @Test
    public void unbindWithTheCodeFreesThePhone() throws Exception {
        login(PHONE);
        openAccountManagement();
        ui.click("abc_mc_unbind_layout");
        // The unbind form arrives already filled with the bound phone, so only the code is typed.
        assertEquals(PHONE, text("abc_bind_phonenumber_et"));
        ui.type("abc_user_account_info_vcode_et", askCode("abc_get_verfiy_code_bt", PHONE));
        pastThrottle();
        ui.click("abc_modify_submit_bt");
        await("abc_bindunbind_rst");
        assertTrue(text("abc_bindunbind_rst").contains("解除绑定"));
        assertFalse(boundOnServer(PHONE));
        // Unbinding clears the nickname to an empty string.
        assertEquals("", SessionPrefs.getNickname(ui.top()));
    }

    @Test
    public void aWrongOrMissingCodeIsRefused() throws Exception {
        login("");
        openAccountManagement();
        ui.click("abc_mc_bind_layout");
        ui.type("abc_bind_phonenumber_et", PHONE);
        // A code is requested but not typed, so the next submit goes out with an empty code field.
        askCode("abc_get_verfiy_code_bt", PHONE);
        pastThrottle();
        ui.click("abc_bind_submit_btn");
        toast("请输入验证码");
        // The empty code is refused on the device: the requests(8) log stays empty.
        assertEquals("an empty code is not sent", 0, count(BackendStub.requests(8)));
        ui.type("abc_bind_code_et", "000000");
        pastThrottle();
        ui.click("abc_bind_submit_btn");
        // BackendStub rejects a code it did not send; nothing is bound and the form stays open for
        // another try.
        toast("验证码错误");
        assertFalse(boundOnServer(PHONE));
        assertTrue("still on the form", shown("abc_bind_submit_btn"));
    }

    @Test
    public void bindButtonReportsEachOutcomeToTheGame() throws Exception {
        login("");
        // Builds the prefix the demo shows for every result; each result adds its code and the
        // phone, if any.
        String id = "user id:" + SessionPrefs.getSessionKey(ui.top()) + "; user name:" + USER + "; code:";
        ui.click("openBPBtn");
        assertTrue(ui.top() instanceof ManagementCenterActivity);
        ui.back();
        toast(id + "-1 手机号:"); // closed with no phone bound
        assertTrue(ui.top() instanceof ABCSdkDemo);

        ui.click("openBPBtn");
        bind(PHONE);
        toast(id + "0 手机号: " + PHONE); // bound now
        assertTrue(ui.top() instanceof ABCSdkDemo);

        ui.click("openBPBtn");
        // With a phone already bound, the button opens a notice naming the phone instead of the
        // bind form.
        assertEquals("您的账号已绑定手机号：" + PHONE, text("abc_already_binded_dis_msg"));
        ui.back();
        toast(id + "-2 手机号: " + PHONE); // closed while a phone is bound
    }
}
