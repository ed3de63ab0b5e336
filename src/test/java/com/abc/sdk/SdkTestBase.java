/*
 * Runs before every test. It waits for the background start threads, nulls selected static fields
 * by reflection, starts and clears BackendStub, resets the tap guard and empties three analytics
 * event logs. After each test it dismisses a dialog that is still on screen. Subclasses assign the
 * inherited ui field so that this cleanup can reach it.
 */
package com.abc.sdk;

import android.content.Context;

import com.abc.sdk.analytics.ChannelManager;
import com.abc.sdk.common.util.DeviceIdStore;
import com.abc.sdk.common.util.DeviceIdentity;
import com.abc.sdk.login.DragonControllerView;
import com.abc.sdk.login.flow.AccountManager;
import com.abc.sdk.login.flow.AccountProvider;
import com.abc.sdk.login.flow.JsonInfoBuilder;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.stub.BackendStub;
import com.bytedance.applog.AppLog;
import com.kwai.monitor.log.TurboAgent;
import com.tormerel.jtlyanalytics.Point;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric gives each test a new Application but keeps the SDK's static state between tests of one sandbox; this
 * drops the singletons and contexts a previous test left, and clears the backend stand-in's state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * For every class listed here, its static singleton, Context and Dialog fields are reset
     * before each test.
     */
    private static final Class<?>[] HOLDERS = {LoginApi.class, ABCSdkApplication.class, DeviceIdStore.class,
            ChannelManager.class, DragonControllerView.class, AccountManager.class, AccountProvider.class,
            JsonInfoBuilder.class, ABCSdkManager.class, com.abc.sdk.privacy.manager.PrivacyDialogManager.class,
            com.abc.sdk.login.ControllerMenu.class, com.abc.sdk.login.FloatControlView.class,
            android.support.v4.content.LocalBroadcastManager.class};

    protected UiDriver ui;

    @Before
    public void resetStatics() throws Exception {
        // Waiting before clearing means a start thread that is still running cannot set a
        // singleton again after the reset.
        awaitFirstStart();
        for (Class<?> c : HOLDERS) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only static, non-final fields are nulled, and only those whose type is the
                // holder class itself, a Context or a Dialog; every other static of these classes
                // keeps its value.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m)
                        && (f.getType() == c || Context.class.isAssignableFrom(f.getType())
                        || android.app.Dialog.class.isAssignableFrom(f.getType()))) {
                    // setAccessible lets private fields be written too.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // The port comes from -Dabc.stub.port and defaults to 18931. resetState then drops answers
        // an earlier test set, for example with server: steps.
        BackendStub.start(Integer.getInteger("abc.stub.port", 18931));
        BackendStub.resetState();
        // the 2 s tap guard compares with Robolectric's clock, which starts again in each test
        DeviceIdentity.lastCallTimeMillis = 0;
        // the analytics event logs are bounded: a long run would leave them full, so each test starts them empty
        for (Class<?> c : new Class<?>[] {TurboAgent.class, AppLog.class, Point.class}) {
            // Each of these classes must declare a static field named events that holds a
            // Collection; otherwise getDeclaredField or the cast throws, and the test fails before
            // it runs.
            Field events = c.getDeclaredField("events");
            events.setAccessible(true);
            // Clearing while holding the class's monitor excludes any code that synchronizes on
            // the same class object.
            synchronized (c) {
                ((java.util.Collection<?>) events.get(null)).clear();
            }
        }
    }

    /** Waits for the game login thread(s) that ABCSdkApplication.onCreate's checkFirstStart started. */
    protected static void awaitFirstStart() throws InterruptedException {
        // A thread named "Thread-..." that is alive but shows no frames yet is polled up to 200
        // times at 10 ms, about 2 s. Only after that is its stack inspected.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // a plain thread that was started but has not run yet shows no frames
            for (int i = 0; i < 200 && t.isAlive() && t.getName().startsWith("Thread-") && t.getStackTrace().length == 0; i++) {
                Thread.sleep(10);
            }
            for (StackTraceElement f : t.getStackTrace()) {
                // A thread with a frame of a nested or anonymous class of ABCSdkApplication is
                // joined for at most 15 s. A thread still running after that is left as it is.
                if (f.getClassName().startsWith(ABCSdkApplication.class.getName() + "$")) {
                    t.join(15000);
                    break;
                }
            }
        }
    }

    @After
    public void closeDialogs() throws Exception {
        // Only a dialog that UiDriver reports as on screen is dismissed; a test that never set ui
        // skips this.
        if (ui != null && ui.dialog() != null) ui.dialog().dismiss();
    }
}
