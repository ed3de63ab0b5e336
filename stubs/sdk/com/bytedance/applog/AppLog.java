/* Stand-in for the ByteDance AppLog SDK (com.bytedance.applog.AppLog): only the calls the SDK
 * makes. Nothing is sent anywhere: events (also those of GameReportHelper) are logged and kept in
 * a bounded in-memory list, and only while AppLog has been initialised, as the real SDK drops
 * events before init. */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.LinkedList;

public class AppLog {

    private static final String TAG = "AppLog";
    private static final int MAX_EVENTS = 200;

    private static InitConfig config = null;
    private static String userUniqueId = "";
    private static final LinkedList<String> events = new LinkedList<String>();

    /**
     * The context is ignored here, unlike the real init, which needs it to start the SDK.
     */
    public static synchronized void init(Context context, InitConfig initConfig) {
        config = initConfig;
        Log.i(TAG, "init " + initConfig);
    }

    public static synchronized void setUserUniqueID(String id) {
        userUniqueId = id == null ? "" : id;
        Log.i(TAG, "user unique id = " + userUniqueId);
    }

    public static void onPause(Activity activity) {
        record("page_pause", activity.getClass().getName());
    }

    public static void onResume(Activity activity) {
        record("page_resume", activity.getClass().getName());
    }

    /** Keeps one event; dropped while AppLog is not initialised. */
    static synchronized void record(String event, String detail) {
        if (config == null) {
            Log.i(TAG, "not initialised, event dropped: " + event);
            return;
        }
        String line = event + " {" + detail + "} uid=" + userUniqueId + " aid=" + config.getAid();
        events.add(line);
        if (events.size() > MAX_EVENTS) {
            events.removeFirst();
        }
        Log.i(TAG, line);
    }
}
