/* Stand-in for the Kuaishou Turbo SDK (com.kwai.monitor.log.TurboAgent): only the calls the SDK
 * makes. Nothing is sent anywhere: each event is logged and kept in a bounded in-memory list
 * together with the OAID the app's proxy gives at that moment, and only after init, as the real
 * agent ignores events before it. */
package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TurboAgent {

    private static final String TAG = "TurboAgent";
    private static final int MAX_EVENTS = 200;

    private static TurboConfig config = null;
    private static final LinkedList<String> events = new LinkedList<String>();

    public static synchronized void init(TurboConfig turboConfig) {
        config = turboConfig;
        Log.i(TAG, "init " + turboConfig);
    }

    public static void onAppActive() {
        record("app_active", "");
    }

    public static void onGameCreateRole(String roleName) {
        record("create_role", "role=" + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        record("upgrade_role", "level=" + level);
    }

    public static void onRegister() {
        record("register", "");
    }

    public static void onPay(float amount) {
        record("pay", "amount=" + amount);
    }

    public static void onPagePause(Activity activity) {
        record("page_pause", activity.getClass().getName());
    }

    public static void onPageResume(Activity activity) {
        record("page_resume", activity.getClass().getName());
    }

    public static void onVipLevelUp(int vipLevel) {
        record("vip_level_up", "vip=" + vipLevel);
    }

    public static void onPassKeyGameCard() {
        record("pass_key_game_card", "");
    }

    private static synchronized void record(String event, String detail) {
        if (config == null) {
            Log.i(TAG, "not initialised, event dropped: " + event);
            return;
        }
        String oaid = config.oaidProxy == null ? null : config.oaidProxy.getOAID();
        String line = event + " {" + detail + "} appId=" + config.appId + " channel=" + config.appChannel + " oaid=" + oaid;
        events.add(line);
        if (events.size() > MAX_EVENTS) {
            events.removeFirst();
        }
        Log.i(TAG, line);
    }

    /** The events kept so far, oldest first (for tests). */
    public static synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }
}
