/*
 * Launches the app through UiDriver, agrees in the privacy dialog and checks the demo buttons. It
 * then sends the launcher intent again and checks that nothing is asked. The @Before of
 * SdkTestBase clears the static SDK state and BackendStub before this runs.
 */
package com.abc.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.abc.sdk.privacy.dialog.PrivacyDialog;
import com.abc.sdk.protocol.privacy.ProtocolPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The demo starts from the manifest, asks the privacy question once, and shows its buttons. */
public class DemoStartTest extends SdkTestBase {

    @Test
    public void firstStartAsksPrivacyThenAgreeingIsRememberedForTheNextStart() throws Exception {
        ui = UiDriver.launch();
        assertTrue(ui.top() instanceof ABCSdkDemo);
        // waitFor keeps running the main looper, so a dialog posted after onCreate can still
        // appear within the 5 s.
        assertTrue("the privacy dialog shows on the first start", ui.waitFor(() -> ui.dialog() instanceof PrivacyDialog, 5000));

        ui.click("abc_privacy_agree");
        assertTrue(ui.waitFor(() -> "Demo: 完成了隐私".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Agreeing must set both stored flags, the privacy flag and the use agreement.
        assertTrue(ProtocolPrefs.isPrivacyAgreed(ui.top()) && ProtocolPrefs.isUseAgreed(ui.top()));
        assertNull(ui.dialog());

        for (String button : new String[] {"Button01", "testLoginModuleBtn", "Button03", "bindMBtn", "openMBtn",
                "privacy", "dorealName", "role_create"}) {
            View v = ui.find(button);
            assertNotNull(button, v);
            assertEquals(button, View.VISIBLE, v.getVisibility());
        }
        // Unlike the listed buttons, the pay button must stay hidden right after the start.
        assertEquals(View.GONE, ui.find("abc_demo_pay").getVisibility());

        // Cleared so that the toast checked below can only come from the second start.
        ShadowToast.reset();
        // start pauses the current Activity and pushes a new launcher Activity on top of it; the
        // idle then lets it post its toast.
        ui.start(ui.top().getPackageManager().getLaunchIntentForPackage(ui.top().getPackageName()));
        ui.idle(300);
        assertNull("a second start asks nothing", ui.dialog());
        assertEquals("Demo: 完成了隐私", ShadowToast.getTextOfLatestToast());
    }
}
