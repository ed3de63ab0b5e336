/*
 * Static entry point that launches TapTapActivity with the forum extras and relays its appear and
 * disappear broadcasts to a single listener. The openTapTapForum overloads chain down to the
 * five-argument one, which fills in landscape, no uri and no locale. That method removes any
 * receiver left from an earlier call and registers a new one before starting the activity, so at
 * most one receiver from this class is registered at a time.
 */
package com.taptap.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Locale;

public class TapTapSdk {

  /**
   * Receiver registered by the latest openTapTapForum call, or null after it unregistered itself.
   * It is static so that a later call can remove it.
   */
  private static BroadcastReceiver broadcastReceiver;

  static final String TAP_FORUM_APPEAR_ACTION = "appear.forum.taptap.action";

  static final String TAP_FORUM_DISAPPEAR_ACTION = "disappear.forum.taptap.action";

  /**
   * 竖屏
   */
  public static int ORIENTATION_PORTRAIT = 1;

  /**
   * 横屏
   */
  public static int ORIENTATION_LANDSCAPE;

  /**
   * Read by the receiver when each broadcast arrives, so a listener set or changed while the forum
   * is open is the one notified.
   */
  private static TapTapSdkListener tapTapSdkListener;

  /**
   * 设置监听
   */
  public static void setListener(TapTapSdkListener listener) {
    tapTapSdkListener = listener;
  }

  /**
   * 打开论坛, 横屏
   */
  public static void openTapTapForum(Activity activity, String clientId) {
    // ORIENTATION_LANDSCAPE has no initializer, so it is 0, which TapTapActivity treats as
    // landscape like any value other than 1.
    openTapTapForum(activity, clientId, ORIENTATION_LANDSCAPE);
  }

  /**
   * 打开论坛
   *
   * @param orientation 横屏或者竖屏
   */
  public static void openTapTapForum(Activity activity, String clientId, int orientation) {
    openTapTapForum(activity, clientId, orientation, null);
  }

  /**
   * 打开论坛
   *
   * @param orientation 横屏或者竖屏
   * @param uri 固定 uri 页面
   */
  public static void openTapTapForum(Activity activity, String clientId, int orientation,
      String uri) {
    openTapTapForum(activity, clientId, orientation, uri, null);
  }

  /**
   * 打开论坛
   *
   * @param orientation 横屏或者竖屏
   * @param uri 固定 uri 页面
   * @param locale 语言
   */
  public static void openTapTapForum(Activity activity, String clientId, int orientation, String uri,
      Locale locale) {
    Intent intent = new Intent();
    intent.setClass(activity, TapTapActivity.class);
    intent.putExtra("type", "forum");
    intent.putExtra("app_id", clientId);
    intent.putExtra("orientation", orientation);
    if (uri != null) {
      intent.putExtra("uri", uri);
    }
    if (locale != null) {
      intent.putExtra("locale", locale);
    }
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(TAP_FORUM_APPEAR_ACTION);
    intentFilter.addAction(TAP_FORUM_DISAPPEAR_ACTION);
    final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
    // Removes an earlier receiver that is still registered, e.g. one that saw the disappear action
    // while no listener was set.
    if (TapTapSdk.broadcastReceiver!=null) {
      localBroadcastManager.unregisterReceiver(TapTapSdk.broadcastReceiver);
    }
    TapTapSdk.broadcastReceiver=new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) return;
        // With no listener both actions are ignored and the receiver stays registered until the
        // next open replaces it.
        if (tapTapSdkListener != null) {
          if (action.equals(TAP_FORUM_APPEAR_ACTION)) {
            tapTapSdkListener.onForumAppear();
          } else if (action.equals(TAP_FORUM_DISAPPEAR_ACTION)) {
            tapTapSdkListener.onForumDisappear();
            // The static field still refers to this receiver here, since a replaced receiver would
            // already have been unregistered and would receive nothing.
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
          }
        }
      }
    };
    // Registered before startActivity so the activity's first onResume broadcast is caught.
    localBroadcastManager.registerReceiver(TapTapSdk.broadcastReceiver, intentFilter);
    activity.startActivity(intent);
  }

  public interface TapTapSdkListener {

    void onForumAppear();

    void onForumDisappear();
  }
}
