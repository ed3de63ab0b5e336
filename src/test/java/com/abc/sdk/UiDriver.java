package com.abc.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.abc.sdk.stub.BackendStub;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app as a user would, for the start (DemoLauncher) and the tests: starts the backend stand-in and the
 * manifest's launcher Activity, follows into each Activity the app starts, finds views by id name or by text.
 */
public class UiDriver {
    public final List<Activity> activities = new ArrayList<>();

    /** Starts the backend stand-in and the launcher Activity that the manifest names. */
    public static UiDriver launch() throws Exception {
        BackendStub.start(Integer.getInteger("abc.stub.port", 18931));
        Application app = RuntimeEnvironment.getApplication();
        UiDriver ui = new UiDriver();
        ui.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return ui;
    }

    public Activity start(Intent intent) throws Exception {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        activities.add(a);
        return a;
    }

    /** Lets the main looper run for the given time, following into the Activities the app starts. */
    public void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds; false when it does not within the time. */
    public boolean waitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            step();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    private void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("-> outside the app: " + next);
                continue;
            }
            start(next);
        }
        activities.removeIf(Activity::isFinishing);
    }

    public Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The window a user sees on top: the showing dialog, else the top Activity. */
    public View root() {
        Dialog d = dialog();
        if (d != null) return d.getWindow().getDecorView();
        return top() == null ? null : top().getWindow().getDecorView();
    }

    /** A view on screen by id name, else by its text; null when there is none. */
    public View find(String name) {
        View root = root();
        if (root == null) return null;
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        View v = id == 0 ? null : root.findViewById(id);
        return v != null ? v : byText(root, name);
    }

    private static View byText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = byText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public void click(String name) throws Exception {
        View v = find(name);
        if (v == null) throw new IllegalStateException("no view '" + name + "' on screen");
        v.performClick();
        idle(100);
    }

    public void type(String name, String text) throws Exception {
        View v = find(name);
        if (!(v instanceof EditText)) throw new IllegalStateException("no text field '" + name + "' on screen");
        ((EditText) v).setText(text);
    }

    public void back() throws Exception {
        Dialog d = dialog();
        if (d != null) d.onBackPressed(); else top().onBackPressed();
        idle(100);
    }
}
