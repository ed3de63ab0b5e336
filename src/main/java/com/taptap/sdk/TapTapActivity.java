/*
 * Hosts the built-in forum in a standalone activity. onCreate reads the launching intent's extras,
 * sets the requested orientation and adds a ForumFragment with those arguments into the container
 * view. A fragment lifecycle callback is registered in onCreate and unregistered in onDestroy, and
 * it tracks the most recently created fragment in `current`. onBackPressed uses that fragment to
 * let the forum handle back navigation first. onResume and onDestroy send local broadcasts for the
 * forum appearing and disappearing, which TapTapSdk's receiver relays to its listener.
 */
package com.taptap.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;

import com.taptap.sdk.forum.ForumFragment;

import java.io.Serializable;

/**
 * 保证内置的 forum 能作为单独的 activity 打开。
 */
public class TapTapActivity extends FragmentActivity {

  /**
   * Most recently created fragment of this activity's fragment manager. It is set in
   * onFragmentCreated and cleared only when that same fragment is destroyed, and is null when
   * there is none.
   */
  private Fragment current;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(Utils.getLayoutId(this, "sdk_activity_container"));
    AndroidBug5497Workaround.assistActivity(this);
    // On API 28 and above the window never lays its content into a display cutout area.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams lp = getWindow().getAttributes();
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
      getWindow().setAttributes(lp);
    }
    // Registered before the fragment is added below so that onFragmentCreated sees the forum
    // fragment; false means nested child fragments are not reported.
    getSupportFragmentManager().registerFragmentLifecycleCallbacks(callback, false);
    if (getIntent() != null) {
      String type = getIntent().getStringExtra("type");
      // Only the "forum" type builds a fragment; with any other or a missing type the container
      // stays empty.
      if (type != null && type.equals("forum")) {
        String appId = getIntent().getStringExtra("app_id");
        String uri = getIntent().getStringExtra("uri");
        Serializable locale = getIntent().getSerializableExtra("locale");
        // Defaults to 0 when the extra is absent, which the check below treats as landscape.
        int orientation = getIntent().getIntExtra("orientation", 0);

        // Only 1 (TapTapSdk.ORIENTATION_PORTRAIT) gives portrait; any other value, e.g. 0 or 2,
        // gives sensor landscape.
        if (orientation == 1) {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        ForumFragment forumFragment = new ForumFragment();
        Bundle arguments = new Bundle();
        arguments.putString("app_id", appId);
        // uri and locale are put only when present, so the fragment finds the key absent rather
        // than holding a null.
        if (uri != null) {
          arguments.putString("uri", uri);
        }
        if (locale != null) {
          arguments.putSerializable("locale", locale);
        }
        forumFragment.setArguments(arguments);
        // Added under the tag "forum" into the view looked up by name; commitAllowingStateLoss
        // commits without throwing even if the activity state has already been saved.
        getSupportFragmentManager().beginTransaction().add(
            Utils.getViewId(this, "taptap_sdk_container"), forumFragment, "forum")
            .commitAllowingStateLoss();
      }
    }
  }

  /**
   * Only onFragmentCreated and onFragmentDestroyed add behaviour; every other override just calls
   * through to the default.
   */
  private FragmentManager.FragmentLifecycleCallbacks callback =
      new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentPreAttached(FragmentManager fm, @NonNull Fragment f,
            @NonNull Context context) {
          super.onFragmentPreAttached(fm, f, context);
        }

        @Override public void onFragmentAttached(FragmentManager fm, @NonNull Fragment f,
            @NonNull Context context) {
          super.onFragmentAttached(fm, f, context);
        }

        @Override
        public void onFragmentPreCreated(FragmentManager fm, @NonNull Fragment f, Bundle savedInstanceState) {
          super.onFragmentPreCreated(fm, f, savedInstanceState);
        }

        @Override
        public void onFragmentCreated(FragmentManager fm, @NonNull Fragment f, Bundle savedInstanceState) {
          super.onFragmentCreated(fm, f, savedInstanceState);
          // Each newly created fragment overwrites the previous value, so with several fragments
          // this holds the last one created.
          current = f;
        }

        @Override
        public void onFragmentActivityCreated(FragmentManager fm, @NonNull Fragment f, Bundle savedInstanceState) {
          super.onFragmentActivityCreated(fm, f, savedInstanceState);
        }

        @Override
        public void onFragmentViewCreated(FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle savedInstanceState) {
          super.onFragmentViewCreated(fm, f, v, savedInstanceState);
        }

        @Override
        public void onFragmentStarted(FragmentManager fm, @NonNull Fragment f) {
          super.onFragmentStarted(fm, f);
        }

        @Override
        public void onFragmentResumed(FragmentManager fm, @NonNull Fragment f) {
          super.onFragmentResumed(fm, f);
        }

        @Override
        public void onFragmentPaused(FragmentManager fm, @NonNull Fragment f) {
          super.onFragmentPaused(fm, f);
        }

        @Override
        public void onFragmentStopped(FragmentManager fm, @NonNull Fragment f) {
          super.onFragmentStopped(fm, f);
        }

        @Override
        public void onFragmentSaveInstanceState(FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {
          super.onFragmentSaveInstanceState(fm, f, outState);
        }

        @Override
        public void onFragmentViewDestroyed(FragmentManager fm, @NonNull Fragment f) {
          super.onFragmentViewDestroyed(fm, f);
        }

        @Override
        public void onFragmentDestroyed(FragmentManager fm, @NonNull Fragment f) {
          super.onFragmentDestroyed(fm, f);
          // Clears the field only for the tracked fragment, so destroying an older fragment keeps
          // the reference to a newer one.
          if (f == current) {
            current = null;
          }
        }

        @Override
        public void onFragmentDetached(FragmentManager fm, @NonNull Fragment f) {
          super.onFragmentDetached(fm, f);
        }
      };

  @Override protected void onResume() {
    super.onResume();
    // Sent on every resume, not only the first, so the listener can get onForumAppear several
    // times during one opening.
    LocalBroadcastManager.getInstance(this)
        .sendBroadcast(new Intent(TapTapSdk.TAP_FORUM_APPEAR_ACTION));
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void onBackPressed() {
    // The forum gets the first chance to handle the press; the default handling, which finishes
    // the activity, runs only when back() returns false or the tracked fragment is not a
    // ForumFragment.
    if (current != null && current instanceof ForumFragment) {
      if (!((ForumFragment) current).back()) {
        super.onBackPressed();
      }
    } else {
      super.onBackPressed();
    }
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override public void finish() {
    super.finish();
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN) @Override public void
  onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // The disappear broadcast lets the SDK's receiver notify its listener and, when a listener is
    // set, unregister itself.
    getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(callback);
    LocalBroadcastManager.getInstance(this)
        .sendBroadcast(new Intent(TapTapSdk.TAP_FORUM_DISAPPEAR_ACTION));
  }
}
