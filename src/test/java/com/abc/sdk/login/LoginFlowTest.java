/*
 * Calls LoginFlow's entry points directly from the demo activity with a LoginCalls recorder,
 * checking which page or dialog each shows and which server calls it makes. BackendStub keeps the
 * requests per action number, and PhoneLoginTest.count turns them into counts that are compared
 * before and after a call. No real-name dialog interrupts these flows.
 */
package com.abc.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.abc.sdk.SdkTestBase;
import com.abc.sdk.login.flow.LoginFlow;
import com.abc.sdk.stub.BackendStub;

import org.junit.Test;

/** LoginFlow's calls that a game makes without the demo. They log in as a single game: no real-name dialogs. */
public class LoginFlowTest extends SdkTestBase {

    private final LoginCalls calls = new LoginCalls();

    @Test
    public void loginOpensTheLoginPageAtOnceAndAnAccountLogsIn() throws Exception {
        BackendStub.createAccount("gamer01", "secret12", "");
        ui = PhoneLoginTest.startDemo();
        // The init count is taken after the demo has started, so any rise would come from login
        // itself.
        int inits = PhoneLoginTest.count(BackendStub.requests(1));
        LoginFlow.getInstance().login(ui.top(), calls);
        assertTrue(ui.waitFor(() -> ui.find("abc_login_submit_bt") != null, 5000));
        assertNull("no start screen", ui.find("abc_start_confirm_btn"));
        assertEquals("no SDK init", inits, PhoneLoginTest.count(BackendStub.requests(1)));

        ui.type("abc_login_username_et", "gamer01");
        ui.type("abc_login_password_et", "secret12");
        ((android.widget.CheckBox) ui.find("abc_reg_cb_sele")).setChecked(true);
        ui.click("abc_login_submit_bt");
        assertTrue(ui.waitFor(() -> !calls.codes.isEmpty(), 8000));
        assertEquals("[0]", calls.codes.toString());
        // After code 0 the login page has closed.
        assertFalse(ui.top() instanceof LoginActivity);
    }

    @Test
    public void loginIfNeededOnANewDeviceMakesAOneKeyAccountWithoutAPage() throws Exception {
        ui = PhoneLoginTest.startDemo();
        // With nothing saved on the device, no page opens and the result comes straight back.
        LoginFlow.getInstance().loginIfNeeded(ui.top(), true, calls);
        assertTrue(ui.waitFor(() -> !calls.codes.isEmpty(), 8000));
        assertEquals("[0]", calls.codes.toString());
        // Exactly one request of action 5 was made during the whole flow.
        assertEquals(1, PhoneLoginTest.count(BackendStub.requests(5)));
        assertFalse(ui.top() instanceof LoginActivity);
        assertNull("the waiting dialog is gone", ui.dialog());
    }

    @Test
    public void bindLoginButtonWaitsForTheTapUntilAnAccountIsSavedThenLogsInAtOnce() throws Exception {
        ui = PhoneLoginTest.startDemo();
        Button button = new Button(ui.top());
        LoginFlow.getInstance().bindLoginButton(ui.top(), button, true, calls);
        // Half a second of idle shows that binding alone triggers nothing.
        ui.idle(500);
        assertTrue("nothing before the tap", calls.codes.isEmpty());
        button.performClick();
        assertTrue(ui.waitFor(() -> !calls.codes.isEmpty(), 8000));
        assertEquals("[0]", calls.codes.toString());

        // the one-key account is saved now: binding again logs it in without a tap (through the quick-login dialog)
        LoginFlow.getInstance().bindLoginButton(ui.top(), new Button(ui.top()), true, calls);
        // The longer wait leaves room for the quick-login dialog that the second bind goes
        // through.
        assertTrue(ui.waitFor(() -> calls.codes.size() == 2, 10000));
        assertEquals("[0, 0]", calls.codes.toString());
        // Still one request of action 5: the saved account was reused rather than a new one made.
        assertEquals(1, PhoneLoginTest.count(BackendStub.requests(5)));
    }
}
