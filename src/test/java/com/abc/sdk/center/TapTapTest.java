/*
 * Checks the forum screen a game opens. game starts the demo and registers a listener that appends
 * each appear or disappear to heard. openTapTapForum then starts TapTapActivity, and forum looks
 * up its fragment by the "forum" tag so the arguments passed through can be read. The first test
 * closes the forum and expects one appear and then one disappear. The second passes orientation,
 * page and locale, and opens the forum twice to show that each opening reports to the listener
 * once.
 */
package com.abc.sdk.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.taptap.sdk.TapTapActivity;
import com.taptap.sdk.TapTapSdk;
import com.taptap.sdk.forum.ForumFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/** The TapTap forum a game opens: TapTapActivity hosts the forum fragment and tells the game when it shows and goes. */
public class TapTapTest extends SignedInDemoBase {
    /**
     * Filled by the listener callbacks in the order they fire, so the tests can check both count
     * and order.
     */
    private final List<String> heard = new ArrayList<>();

    private Activity game() throws Exception {
        Activity game = start();
        TapTapSdk.setListener(new TapTapSdk.TapTapSdkListener() {
            @Override
            public void onForumAppear() {
                heard.add("appear");
            }

            @Override
            public void onForumDisappear() {
                heard.add("disappear");
            }
        });
        return game;
    }

    private Fragment forum() {
        // Valid only while a TapTapActivity is on top; the cast fails otherwise. Returns null
        // until the fragment has been added.
        return ((TapTapActivity) ui.top()).getSupportFragmentManager().findFragmentByTag("forum");
    }

    @Test
    public void forumOpensInItsActivityAndTheGameHearsItAppearAndDisappear() throws Exception {
        Activity game = game();
        TapTapSdk.openTapTapForum(game, "client-1");
        // A single wait covers both the Activity start and the appear callback, which may come
        // after it.
        assertTrue(ui.waitFor(() -> ui.top() instanceof TapTapActivity && heard.contains("appear"), 3000));
        assertTrue(forum() instanceof ForumFragment && forum().isResumed());
        assertEquals("client-1", forum().getArguments().getString("app_id"));
        // The short form of the call requests sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ui.top().getRequestedOrientation());
        Activity forumPage = ui.top();
        ui.back();
        // Back only marks the Activity finishing. The test then destroys it and idles, so the
        // disappear callback has run before heard is compared.
        assertTrue(forumPage.isFinishing());
        ui.destroy(forumPage);
        ui.idle(100);
        assertEquals(List.of("appear", "disappear"), heard);
    }

    @Test
    public void theLongerCallsPassOrientationPageAndLanguageAndEachOpeningHasOneReceiver() throws Exception {
        Activity game = game();
        TapTapSdk.openTapTapForum(game, "client-2", TapTapSdk.ORIENTATION_PORTRAIT, "https://forum.example/t/1",
                Locale.CHINA);
        assertTrue(ui.waitFor(() -> ui.top() instanceof TapTapActivity && forum() != null, 3000));
        Bundle args = forum().getArguments();
        assertEquals("https://forum.example/t/1", args.getString("uri"));
        // The locale travels as a Serializable argument.
        assertEquals(Locale.CHINA, args.getSerializable("locale"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ui.top().getRequestedOrientation());
        Activity first = ui.top();
        TapTapSdk.openTapTapForum(game, "client-2", TapTapSdk.ORIENTATION_PORTRAIT); // opened again from the game
        // Waits for a new TapTapActivity instance, not the first one that is still on top.
        assertTrue(ui.waitFor(() -> ui.top() != first && ui.top() instanceof TapTapActivity, 3000));
        // Two openings gave exactly two appears in total. An earlier listener still attached would
        // have added a third.
        assertEquals("one receiver: the earlier one was dropped", List.of("appear", "appear"), heard);
    }
}
