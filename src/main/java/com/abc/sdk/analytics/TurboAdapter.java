/*
 * Reports game, page and payment events to the TurboAgent library and, for most of them, also
 * sends a Point event of the TURBO type. init reads the app id, name and channel from the manifest
 * meta-data, starts TurboAgent with an OAID supplier, and only then creates the EventBuilder and
 * sets initialized. Each reporting method checks that the TurboAgent class can be loaded and that
 * initialized is set, so nothing is sent before a successful init. The context that init stores is
 * the one every Point call uses. onVipLevelUp and onPassKeyGameCard report to TurboAgent only.
 */
package com.abc.sdk.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.abc.sdk.common.util.DeviceIdStore;
import com.abc.sdk.common.util.Logger;
import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.plugin.point.entity.ThirdPartyEventData;
import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

/**
 * 快手 Turbo 适配器
 */

public class TurboAdapter implements ChannelAdapter {


    /**
     * Created at the end of a successful init from the app id, name and channel, so the Point
     * events carry the same identifiers TurboAgent was set up with.
     */
    private EventBuilder tracker;

    /**
     * Probes for TurboAgent on every call; a build without the library then only logs and skips
     * reporting instead of failing with NoClassDefFoundError.
     */
    private boolean isTurboSupported() {
        try {
            Class.forName("com.kwai.monitor.log.TurboAgent");
        } catch (ClassNotFoundException e) {
            Logger.log("Turbo UnSupport");
            return false;
        }
        return true;
    }

    /**
     * Marks the app as active with TurboAgent, then sends a start event to Point; before init
     * succeeds it only logs.
     */
    @Override
    public void start() {
        Logger.log("Turbo start, init = " + initialized);
        if (!isTurboSupported()) {

        } else if (initialized) {
            TurboAgent.onAppActive();
            Logger.log("Turbo start done");
            Point.doThirdPartyEvent(context, tracker.createEvent(ThirdPartyEventData.THIRD_TYPE_TURBO, ThirdPartyEventData.EVENT_TYPE_START));
        }
    }

    /**
     * Set only after TurboAgent.init has been called with complete meta-data; it stays false when
     * the library, the meta-data or the package info is missing.
     */
    boolean initialized = false;
    /**
     * Assigned on the first line of init, before any check, so it is the Application even when
     * initialization fails.
     */
    Context context = null;

    @Override
    public void init(Application context) {
        this.context = context;
        if (!isTurboSupported()) {

        } else {
            Logger.log("Turbo init");
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = info.metaData;
                // Without any meta-data the adapter stays uninitialized.
                if (bundle == null) return;
                // Bundle.getInt gives 0 for an absent key, so a missing id becomes the string "0",
                // which the check below rejects.
                String appId = "" + bundle.getInt("TurboSDKAppID");
                String appName = bundle.getString("TurboSDKAppName", "");
                String appChannel = "" + bundle.getInt("TurboSDKChannel");
                // The OAID is read here only for the log; the proxy below reloads it on each call
                // rather than returning this copy.
                String oaid = (String) DeviceIdStore.getInstance().loadIds().get("MSA_OAID");

                Logger.log("TurboSDKAppID = " + appId);
                Logger.log("TurboSDKAppName = " + appName);
                Logger.log("TurboSDKChannel = " + appChannel);
                Logger.log("OAID = " + oaid);

                // Any missing or zero id or channel, or an empty name, ends init here with
                // initialized still false; for example, a channel of 0 in the manifest leaves
                // every later call as a no-op.
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appChannel)
                        || "0".equals(appId) || "0".equals(appChannel) || TextUtils.isEmpty(appName))
                    return;

                TurboAgent.init(TurboConfig.TurboConfigBuilder.create(context)
                        .setAppId(appId)
                        .setAppName(appName)
                        .setAppChannel(appChannel)
                        .setOAIDProxy(new OAIDProxy() {
                            @Override
                            public String getOAID() {
                                Logger.log("OAID OAIDProxy= " + oaid);
                                return (String) DeviceIdStore.getInstance().loadIds().get("MSA_OAID");
                            }
                        })
                        .build());
                initialized = true;
                tracker = new EventBuilder(this.context, appId, appName, appChannel, null);

            } catch (PackageManager.NameNotFoundException e) {
                // A missing package only prints the stack trace; initialized stays false.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onGameCreateRole(String name) {
        Logger.log("Turbo onGameCreateRole,init = " + initialized + ",name = " + name);
        if (!isTurboSupported()) {

        } else if (initialized) {
            TurboAgent.onGameCreateRole(name);
            Logger.log("Turbo onGameCreateRole done , name = " + name);
            Point.doThirdPartyEvent(context, tracker.createEvent(ThirdPartyEventData.THIRD_TYPE_TURBO, ThirdPartyEventData.EVENT_TYPE_CREATE_ROLE));
        }
    }

    @Override
    public void onGameUpgradeRole(int level) {
        Logger.log("Turbo onGameUpgradeRole,init = " + initialized + ",level = " + level);
        if (!isTurboSupported()) {

        } else if (initialized) {
            TurboAgent.onGameUpgradeRole(level);
            Logger.log("Turbo onGameUpgradeRole done,level = " + level);
            Point.doThirdPartyEvent(context, tracker.createEvent(ThirdPartyEventData.THIRD_TYPE_TURBO, ThirdPartyEventData.EVENT_TYPE_LEVEL_UP));

        }
    }

    /**
     * TurboAgent.onRegister is called in both cases; for Point a true regSucc becomes a login
     * event and false becomes a register event.
     */
    @Override
    public void register(String method, boolean regSucc) {
        Logger.log("Turbo register, init = " + initialized);
        if (!isTurboSupported()) {

        } else if (initialized) {
            TurboAgent.onRegister();
            Logger.log("Turbo register done");
            Point.doThirdPartyEvent(context, regSucc
                    ? tracker.createEvent(ThirdPartyEventData.THIRD_TYPE_TURBO, ThirdPartyEventData.EVENT_TYPE_LOGIN)
                    : tracker.createEvent(ThirdPartyEventData.THIRD_TYPE_TURBO, ThirdPartyEventData.EVENT_TYPE_REGISTER));
        }
    }

    /**
     * A failed payment (paystate false) is dropped without any log beyond the opening line.
     */
    @Override
    public void purchase(boolean paystate, float currencyAmount, String currentOrderId) {
        Logger.log("Turbo purchase , init = " + initialized + " state = " + paystate + " amount = " + currencyAmount + " currentOrderId = " + currentOrderId);
        if (!isTurboSupported()) {

        } else if (initialized) {
            if (paystate) {
                Logger.log("Turbo purchase start");
                // TurboAgent receives the raw float amount in yuan, while Point gets the fen value
                // below.
                TurboAgent.onPay(currencyAmount);
                Logger.log("Turbo purchase done");

                // Rounded to whole fen, so 6.9 gives Point 690 fen.
                Point.doThirdPartyEvent(context, tracker.createEvent(ThirdPartyEventData.THIRD_TYPE_TURBO, ThirdPartyEventData.EVENT_TYPE_PURCHASE,
                        currentOrderId, Math.round(currencyAmount * 100)));//单位 分
            }
        }
    }

    /**
     * Both branches are empty, so stopping leaves TurboAgent and the initialized flag unchanged.
     */
    @Override
    public void stop() {
        if (!isTurboSupported()) {

        } else {

        }
    }

    /**
     * Calls TurboAgent.onPagePause for the activity, then sends a page-pause event to Point.
     */
    @Override
    public void onPause(Activity activity) {
        Logger.log("Turbo onPause init = " + initialized);
        if (!isTurboSupported()) {

        } else if (initialized) {
            TurboAgent.onPagePause(activity);
            Logger.log("Turbo onPause done");
            Point.doThirdPartyEvent(context, tracker.createEvent(ThirdPartyEventData.THIRD_TYPE_TURBO, ThirdPartyEventData.EVENT_TYPE_PAGE_PAUSE));

        }
    }

    /**
     * Reported to TurboAgent only; no Point event is built for VIP level changes.
     */
    public void onVipLevelUp(int vipLevelId) {
        Logger.log("Turbo onVipLevelUp,init = " + initialized + "level = " + vipLevelId);
        if (!isTurboSupported()) {

        } else if (initialized) {
            TurboAgent.onVipLevelUp(vipLevelId);
            Logger.log("Turbo onVipLevelUp done level = " + vipLevelId);

        }
    }

    /**
     * Calls TurboAgent.onPageResume for the activity, then sends a page-resume event to Point.
     */
    @Override
    public void onResume(Activity activity) {
        Logger.log("Turbo onResume init = " + initialized);
        if (!isTurboSupported()) {

        } else if (initialized) {
            TurboAgent.onPageResume(activity);
            Logger.log("Turbo onResume done");
            Point.doThirdPartyEvent(context, tracker.createEvent(ThirdPartyEventData.THIRD_TYPE_TURBO, ThirdPartyEventData.EVENT_TYPE_PAGE_RESUME));

        }
    }

    /**
     * 通过关卡
     */
    public void onPassKeyGameCard() {
        // Like onVipLevelUp, this goes only to TurboAgent and does nothing before a successful
        // init.
        Logger.log("Turbo onPassKeyGameCard,init = " + initialized);
        if (!isTurboSupported()) {
        } else if (initialized) {
            TurboAgent.onPassKeyGameCard();
            Logger.log("Turbo onPassKeyGameCard done ");
        }
    }
}
