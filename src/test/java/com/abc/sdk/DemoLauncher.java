/*
 * Runs one scripted session. run launches the app through UiDriver; then, for each step, perform
 * dispatches on the step's prefix and show dumps the visible view tree, the floating windows and
 * the latest toast, and saves a PNG. A step that fails is printed and the run goes on, so later
 * steps act on whatever screen it left. The shot counter gives the screenshots consecutive names
 * within one run.
 */
package com.abc.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.abc.sdk.stub.BackendStub;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start, as a phone would start it: the backend stand-in on 127.0.0.1, ABCSdkApplication and the
 * launcher Activity from the manifest, then the steps given in -Dsteps, performed as a user would. After each step
 * it prints what a user sees and saves a screenshot under target/screenshots/. It decides nothing.
 *
 * <pre>mvn -q test -Dtest=DemoLauncher -Dsteps="click:Button01;type:abc_login_account=me;wait:2"</pre>
 * Steps, separated by ';': click:NAME (a view by id name, else by its text), type:NAME=TEXT, code:NAME=PHONE (types
 * the verify code the stand-in printed for PHONE), back, wait:SECONDS, network:off|on (the device's network),
 * restart (close the app's Activities and start it again), server:BLOCK.KEY=VALUE (what the stand-in answers from
 * now on in that block, as its operator would set it; BackendStub.set), touch:NAME=DX,DY (a finger on the view,
 * moved by DX,DY pixels and lifted; touch:NAME alone is a tap), link:URL (tap a link to URL on the web page shown),
 * grant:PERMISSION (the user grants the app that permission in the system settings).
 * Views of floating windows (the floating controller, its menu) are found and printed too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoLauncher {
    /**
     * Created once in run. perform, show and screenshot all use it, so they rely on run having
     * launched first.
     */
    private UiDriver ui;
    /**
     * Index of the next screenshot. It starts at 0 for each run, so a new run overwrites 00.png,
     * 01.png and the following files in place.
     */
    private int shot;

    @Test
    public void run() throws Exception {
        ui = UiDriver.launch();
        // Lets the start settle so the first snapshot already shows what the launch posted to the
        // main looper.
        ui.idle(300);
        show("start");
        // When the steps property is absent, "".split(";") yields one empty step, which is
        // skipped, so only the start is shown.
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            try {
                perform(step);
            } catch (Throwable t) {
                System.out.println("!! step '" + step + "' failed: " + t);
            }
            show(step);
        }
    }

    private void perform(String step) throws Exception {
        // Everything after the first colon is the argument, so an argument may itself contain
        // colons, as link:URL does. A step without a colon gets "".
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("click:")) {
            ui.click(arg);
        } else if (step.startsWith("type:") || step.startsWith("code:")) {
            // The first '=' splits name from text, so the text may contain '='. An argument with
            // no '=' makes substring throw, and the step is reported as failed.
            String name = arg.substring(0, arg.indexOf('='));
            String text = arg.substring(arg.indexOf('=') + 1);
            // For code:, the text after '=' is the phone number, and the field receives the code
            // BackendStub last produced for it.
            ui.type(name, step.startsWith("code:") ? BackendStub.lastCode(text) : text);
        } else if (step.equals("back")) {
            ui.back();
        } else if (step.startsWith("network:")) {
            ui.network(arg.equals("on"));
        } else if (step.equals("restart")) {
            ui.restart();
        } else if (step.startsWith("server:")) {
            // The block is everything before the key's last '.', so block names may contain dots:
            // server:a.b.c=1 sets key c in block a.b to "1".
            String key = arg.substring(0, arg.indexOf('='));
            BackendStub.set(key.substring(0, key.lastIndexOf('.')), key.substring(key.lastIndexOf('.') + 1),
                    arg.substring(arg.indexOf('=') + 1));
        } else if (step.startsWith("touch:")) {
            // Without '=' the offsets default to 0,0, which touch treats as a tap. With '=', both
            // DX and DY must be given, or d[1] is out of range and the step fails.
            String[] d = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1).split(",") : new String[] {"0", "0"};
            ui.touch(arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg, Integer.parseInt(d[0].trim()),
                    Integer.parseInt(d[1].trim()));
        } else if (step.startsWith("link:")) {
            ui.followLink(arg);
        } else if (step.startsWith("grant:")) {
            ui.grant(arg);
        } else if (step.startsWith("wait:")) {
            // Seconds may be fractional: wait:0.5 idles 500 ms.
            ui.idle((long) (Double.parseDouble(arg) * 1000));
        }
        // Every step ends with 300 ms of idling, even an unrecognised one that matched no branch
        // and did nothing, so its effects reach the screen before show.
        ui.idle(300);
    }

    /**
     * Prints the top Activity and a showing dialog, then the view tree of the window on top, each
     * floating window with its position, and the latest toast, and last saves a screenshot of that
     * same root.
     */
    private void show(String step) throws Exception {
        Activity a = ui.top();
        Dialog d = ui.dialog();
        System.out.println("===== after '" + step + "': " + (a == null ? "no activity" : a.getClass().getSimpleName())
                + (d != null ? " + dialog " + d.getClass().getSimpleName() : ""));
        View root = ui.root();
        if (root != null) print(root, "  ");
        for (View w : ui.floating()) {
            // The cast holds because floating only returns views whose parameters are
            // WindowManager.LayoutParams.
            android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) w.getLayoutParams();
            System.out.println("  -- floating window " + w.getClass().getSimpleName() + " at (" + lp.x + "," + lp.y + ")");
            print(w, "    ");
        }
        // The latest toast stays the same until a newer one appears, so the same line may be
        // printed again after later steps.
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("  latest toast: " + toast);
        if (root != null) screenshot(root);
    }

    private void print(View v, String indent) {
        // An invisible or gone view is skipped together with its whole subtree, so text inside a
        // hidden container is never printed.
        if (v.getVisibility() != View.VISIBLE) return;
        String name = "";
        // Ids of 0 or below, such as View.NO_ID, get no name. An id the resources cannot name
        // throws, and the view is then printed without a name.
        if (v.getId() > 0) {
            try {
                name = "#" + v.getResources().getResourceEntryName(v.getId()) + " ";
            } catch (Exception ignored) {
                // a framework or generated id
            }
        }
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            System.out.println(indent + name + "[" + e.getText() + "]" + (e.getHint() != null ? " hint: " + e.getHint() : ""));
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // EditText is tested first although it is a TextView, so a field shows its content in
            // brackets even when empty. Other TextViews are printed only when they have text.
            System.out.println(indent + name + ((TextView) v).getText());
        } else if (v instanceof WebView) {
            // Prints the current history entry, else the last loaded URL; see UiDriver.pageOf.
            System.out.println(indent + name + "web page: " + UiDriver.pageOf((WebView) v));
        }
        // Children are printed at the same indent as their parent, so the output lists the visible
        // texts flat rather than as a tree.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent);
        }
    }

    private void screenshot(View root) throws Exception {
        if (root.getWidth() == 0) {
            // A root that was never laid out is measured at 720 px wide and at most 1280 px tall,
            // then laid out, so it can be drawn.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // If the root is still empty after that, nothing is drawn and no file is written, and shot
        // does not advance.
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (View w : ui.floating()) { // the floating windows over it, at their places
            android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) w.getLayoutParams();
            // save and restore undo each translation, so the offsets of several floating windows
            // do not add up.
            canvas.save();
            canvas.translate(lp.x, lp.y);
            w.draw(canvas);
            canvas.restore();
        }
        // The folder can be moved with -Dscreenshots.dir; mkdirs creates it when it is missing.
        File dir = new File(System.getProperty("screenshots.dir", "target/screenshots"));
        dir.mkdirs();
        // Two-digit numbering: shot 7 gives 07.png. Names sort in step order up to 100 shots.
        File file = new File(dir, String.format("%02d.png", shot++));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file);
    }
}
