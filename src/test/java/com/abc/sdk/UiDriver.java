/*
 * Simulates a user over Robolectric. It keeps its own stack of started Activities with their
 * controllers. Each idle or waitFor pass advances the shadow clock by the real time elapsed, runs
 * the main looper, starts every Activity the app asked for and resumes one that became uncovered.
 * The screen is whatever root returns, and find, click, type and touch resolve names against it
 * first and against floating windows after. Most actions end with a short idle, so their results
 * are processed before the caller looks.
 */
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
    /**
     * Started Activities in order, the last one being the top. step drops finishing ones.
     */
    public final List<Activity> activities = new ArrayList<>();
    /**
     * Wall-clock time of the last step; step adds the difference to now to Robolectric's clock.
     */
    private long clock = new java.util.Date().getTime();
    /**
     * Network info saved when the network is first switched off and given back when it is switched
     * on; null until then.
     */
    private android.net.NetworkInfo network;
    /**
     * The controller of each started Activity, used later to pause, resume or destroy it. Only
     * destroy removes an entry, so finishing alone leaves it here.
     */
    private final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> controllers =
            new java.util.HashMap<>();
    /**
     * Activities this driver paused because a newer one covered them. The set keeps pause and
     * resume paired: each is paused at most once and resumed only if it was paused here.
     */
    private final java.util.Set<Activity> paused = new java.util.HashSet<>();

    /** Starts the backend stand-in and the launcher Activity that the manifest names. */
    public static UiDriver launch() throws Exception {
        BackendStub.start(Integer.getInteger("abc.stub.port", 18931));
        Application app = RuntimeEnvironment.getApplication();
        UiDriver ui = new UiDriver();
        ui.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return ui;
    }

    public Activity start(Intent intent) throws Exception {
        // resolveActivity must find a match, or this throws. For an activity-alias, targetActivity
        // names the real class to build.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Activity below = top(); // as on a phone, the Activity the new one covers is paused first
        // paused.add is false for an Activity already paused, so covering it a second time does
        // not pause it twice.
        if (below != null && !below.isFinishing() && paused.add(below)) controllers.get(below).pause();
        org.robolectric.android.controller.ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        // setup runs create, start, postCreate, resume and visible, so the new Activity is resumed
        // at once.
        Activity a = c.setup().get();
        controllers.put(a, c);
        activities.add(a);
        return a;
    }

    /** Lets the main looper run for the given time, following into the Activities the app starts. */
    public void idle(long millis) throws Exception {
        // At least one step runs, even for 0 ms; after that it repeats about every 20 ms of real
        // time until the time is up.
        long end = System.currentTimeMillis() + millis;
        do {
            step();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds; false when it does not within the time. */
    public boolean waitFor(BooleanSupplier condition, long millis) throws Exception {
        // The condition is checked after each step, so a condition that already holds returns at
        // once. The final check can come up to one step after the deadline.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            step();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    private void step() throws Exception {
        // The main looper's clock follows the real time that passed, so delayed tasks (count-downs) run.
        long now = new java.util.Date().getTime();
        // Math.max keeps the advance from being negative if the wall clock goes back.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(Math.max(0, now - clock)));
        clock = now;
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // Every Activity intent the app started since the last step is started here, in order. An
        // intent without a component, such as an implicit one, is printed and not followed.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("-> outside the app: " + next);
                continue;
            }
            start(next);
        }
        // Finished Activities leave the stack here; their controllers stay until destroy.
        activities.removeIf(Activity::isFinishing);
        // Only an Activity that start paused is resumed when it becomes the top again, so an
        // Activity that was never paused here is not resumed twice.
        if (top() != null && paused.remove(top())) controllers.get(top()).resume(); // uncovered again
        if (top() != null) pagesLoaded(top().getWindow().getDecorView());
        if (dialog() != null) pagesLoaded(dialog().getWindow().getDecorView());
    }

    /** Robolectric's WebView loads nothing: a page the app opened on screen finishes loading, as on a phone. */
    private final java.util.Map<android.webkit.WebView, String> loaded = new java.util.WeakHashMap<>();

    /**
     * Reports onPageFinished at most once per URL for each WebView, since loaded remembers the
     * last URL reported. A new loadUrl is reported again, but repeated steps are not. The weak map
     * does not keep a WebView alive.
     */
    private void pagesLoaded(View v) {
        if (v instanceof android.webkit.WebView) {
            android.webkit.WebView w = (android.webkit.WebView) v;
            String url = shadowOf(w).getLastLoadedUrl();
            android.webkit.WebViewClient c = shadowOf(w).getWebViewClient();
            if (url != null && c != null && !url.equals(loaded.get(w))) {
                loaded.put(w, url);
                c.onPageFinished(w, url);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pagesLoaded(((ViewGroup) v).getChildAt(i));
        }
    }

    public Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it shows and is not behind a newer Activity; in
        // every other case the result is null.
        return d != null && d.isShowing() && !coveredByTop(d) ? d : null;
    }

    /** A dialog of an Activity that another Activity of the app now covers is not on screen. */
    private boolean coveredByTop(Dialog d) {
        android.content.Context c = d.getContext();
        // Unwraps wrapper layers, such as a theme wrapper, until it reaches an Activity or a plain
        // context. A dialog whose context is no Activity in the stack is never treated as covered.
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity && activities.contains(c) && c != top();
    }

    /** The window a user sees on top: a showing pop-up, the showing dialog, else the top Activity. */
    public View root() {
        // A pop-up takes precedence over dialogs and Activities only while it still shows.
        android.widget.PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p != null && p.isShowing()) return p.getContentView().getRootView(); // with its background
        Dialog d = dialog();
        if (d != null) return d.getWindow().getDecorView();
        return top() == null ? null : top().getWindow().getDecorView();
    }

    /** A view on screen by id name, else by its text; null when there is none. */
    public View find(String name) {
        View root = root();
        if (root == null) return null;
        // getIdentifier returns 0 for an unknown name, so names that are not ids, such as button
        // texts, fall through to byText.
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        View v = id == 0 ? null : root.findViewById(id);
        if (v == null) v = byText(root, name);
        // Floating windows are searched last, so a view with the same name in the main window
        // wins.
        return v != null ? v : findFloating(name);
    }

    /** The app's floating windows a user sees (the floating controller and its menu): sub-windows and overlays. */
    public List<View> floating() {
        List<View> out = new ArrayList<>();
        View root = root();
        // Considers every window view the window manager holds, except hidden ones, ones without
        // WindowManager parameters and the root window itself.
        for (View w : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (!(w.getLayoutParams() instanceof android.view.WindowManager.LayoutParams) || !w.isShown()
                    || (root != null && root.getRootView() == w)) continue;
            int type = ((android.view.WindowManager.LayoutParams) w.getLayoutParams()).type;
            // && binds tighter than ||, so this keeps any type in the sub-window range and the
            // application overlay type.
            if (type >= android.view.WindowManager.LayoutParams.FIRST_SUB_WINDOW
                    && type <= android.view.WindowManager.LayoutParams.LAST_SUB_WINDOW
                    || type == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) out.add(w);
        }
        return out;
    }

    /** A view shown in a floating window, by id name, else by its text; null when there is none. */
    private View findFloating(String name) {
        for (View w : floating()) {
            int id = w.getResources().getIdentifier(name, "id", w.getContext().getPackageName());
            View v = id == 0 ? null : w.findViewById(id);
            // An id match that is not shown falls back to a text search in the same window.
            if (v == null || !v.isShown()) v = byText(w, name);
            if (v != null) return v;
        }
        return null;
    }

    private static View byText(View v, String text) {
        // A hidden view ends the search in its subtree.
        if (v.getVisibility() != View.VISIBLE) return null;
        // The text must match exactly and in full: "Log" does not find "Login". The search is
        // depth-first, and the first match wins.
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

    /** A view that a user can act on: found by find, shown (it and every parent visible) and enabled; else null. */
    private View usable(String name) {
        View v = find(name);
        // isShown requires the view to be attached and every ancestor to be visible.
        return v != null && v.isShown() && v.isEnabled() ? v : null;
    }

    public void click(String name) throws Exception {
        View v = usable(name);
        if (v == null) throw new IllegalStateException("no view '" + name + "' on screen");
        View row = v;
        // For a view without a click listener, this climbs its parents until one is the child of
        // an AdapterView, that is, a list row, or until the top is reached.
        while (!v.hasOnClickListeners() && row.getParent() instanceof View
                && !(row.getParent() instanceof android.widget.AdapterView)) row = (View) row.getParent();
        // A view with no listener inside a list is clicked as its row, through performItemClick
        // with the row's position and id. Every other view gets performClick.
        if (!v.hasOnClickListeners() && row.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
            int pos = list.getPositionForView(row);
            list.performItemClick(row, pos, list.getItemIdAtPosition(pos)); // a row of a list
        } else {
            v.performClick();
        }
        idle(100);
    }

    /** On the login page a demo button opened: the account and password typed, the terms ticked, submitted. */
    public void submitAccountLogin(String user, String password) throws Exception {
        // Waits up to 5 s for the submit button. If the username field is not shown yet, the
        // submit button is clicked once before typing.
        if (!waitFor(() -> find("abc_login_submit_bt") != null, 5000)) throw new IllegalStateException("no login page");
        if (!find("abc_login_username_et").isShown()) click("abc_login_submit_bt");
        type("abc_login_username_et", user);
        type("abc_login_password_et", password);
        // Ticked only when unchecked, because a click toggles the box.
        if (!((android.widget.CheckBox) find("abc_reg_cb_sele")).isChecked()) click("abc_reg_cb_sele");
        click("abc_login_submit_bt");
    }

    public void type(String name, String text) throws Exception {
        View v = usable(name);
        // usable returns null for hidden or disabled fields, so typing into them fails here just
        // as a missing field does.
        if (!(v instanceof EditText)) throw new IllegalStateException("no text field '" + name + "' on screen");
        ((EditText) v).setText(text);
    }

    /** Turns the device's network off or on again. */
    public void network(boolean on) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Saved only on the first switch-off, so a second network(false) does not overwrite the
        // saved info with null.
        if (!on && network == null) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /** Closes the app's Activities and starts the launcher Activity again, as a user starting the app anew. */
    public Activity restart() throws Exception {
        // finish only marks the Activities. The idle's step drops them from the list, so the
        // launcher Activity then starts on an emptied stack.
        for (Activity a : activities) a.finish();
        idle(100);
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Ends a finished Activity's life (onStop, onDestroy) through its controller, as the system does after a finish. */
    public void destroy(Activity a) {
        // a must have been started by this driver. An Activity this driver already paused is not
        // paused again before stop and destroy.
        org.robolectric.android.controller.ActivityController<? extends Activity> c = controllers.remove(a);
        if (!paused.remove(a)) c.pause();
        c.stop().destroy();
    }

    /** The user grants the app a permission in the system settings (storage: on a phone whose storage is there). */
    public void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // A storage permission, such as WRITE_EXTERNAL_STORAGE, also marks external storage as
        // mounted.
        if (permission.endsWith("_EXTERNAL_STORAGE")) {
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        }
    }

    /** Puts a finger on a view, moves it by (dx, dy) and lifts it; (0, 0) is a tap. */
    public void touch(String name, int dx, int dy) throws Exception {
        View v = find(name);
        if (v == null) throw new IllegalStateException("no view '" + name + "' on screen");
        View window = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // x and y are the view's centre in window coordinates. sx and sy add the window's offset
        // for floating windows, which gives screen coordinates.
        int x = at[0] + v.getWidth() / 2, y = at[1] + v.getHeight() / 2, sx = x, sy = y;
        if (window.getLayoutParams() instanceof android.view.WindowManager.LayoutParams) {
            sx += ((android.view.WindowManager.LayoutParams) window.getLayoutParams()).x; // the window's place on screen
            sy += ((android.view.WindowManager.LayoutParams) window.getLayoutParams()).y;
        }
        long down = android.os.SystemClock.uptimeMillis();
        // Six events 20 ms apart: DOWN, four MOVEs and UP.
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == 5 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            // The offset is (i-1)/4 of the distance, so with dx=40 the x offset runs 0, 0, 10, 20,
            // 30 and the UP lands at 40.
            int mx = dx * Math.max(0, i - 1) / 4, my = dy * Math.max(0, i - 1) / 4;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(down, down + 20 * i, action, sx + mx, sy + my, 0);
            e.setLocation(x + mx, y + my); // raw: on the screen; x/y: in the window
            window.dispatchTouchEvent(e);
            e.recycle();
            // Runs the looper after each event, so work posted during the gesture runs between
            // events.
            shadowOf(Looper.getMainLooper()).idle();
        }
        idle(100);
    }

    /** Taps a link to url on the web page on screen: the page's WebViewClient decides, as the web engine asks it,
     * and a page that loads joins the page's history (what Back steps through). */
    public void followLink(String url) throws Exception {
        android.webkit.WebView w = webView(root());
        if (w == null) throw new IllegalStateException("no web page on screen");
        org.robolectric.shadows.ShadowWebView s = shadowOf(w);
        // A page opened with loadUrl is not in the shadow's history yet, so it is pushed first;
        // Back can then return to it after the link.
        if (w.copyBackForwardList().getSize() == 0 && s.getLastLoadedUrl() != null) s.pushEntryToHistory(s.getLastLoadedUrl());
        String before = s.getLastLoadedUrl();
        android.webkit.WebViewClient client = s.getWebViewClient();
        // loadUrl runs only when there is no client or the client does not take over the URL.
        if (client == null || !client.shouldOverrideUrlLoading(w, url)) w.loadUrl(url);
        // The history grows only when the last loaded URL has changed.
        if (s.getLastLoadedUrl() != null && !s.getLastLoadedUrl().equals(before)) s.pushEntryToHistory(s.getLastLoadedUrl());
        idle(100);
    }

    /** The page a web view shows: the current entry of its history, else the last URL it was given. */
    public static String pageOf(android.webkit.WebView w) {
        android.webkit.WebBackForwardList h = w.copyBackForwardList();
        // Falls back to the last URL given to loadUrl while the history is empty.
        return h.getCurrentItem() != null ? h.getCurrentItem().getUrl() : shadowOf(w).getLastLoadedUrl();
    }

    private static android.webkit.WebView webView(View v) {
        // Only a shown WebView counts. The search is depth-first, and the first one found is
        // returned.
        if (v instanceof android.webkit.WebView && v.isShown()) return (android.webkit.WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    public void back() throws Exception {
        Dialog d = dialog();
        // Back goes to a visible dialog first and otherwise to the top Activity; with no Activity
        // on the stack, this throws.
        if (d != null) d.onBackPressed(); else top().onBackPressed();
        idle(100);
    }
}
