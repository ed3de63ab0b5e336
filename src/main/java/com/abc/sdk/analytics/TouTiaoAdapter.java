/*
 * Forwards game lifecycle and payment events to the AppLog game reporter and mirrors each one to
 * Point as a third-party event of the TT type. init must run first: it stores the Application and,
 * only when the AppLog class can be loaded, creates the EventBuilder and sets initialized. The
 * reporting methods then require a non-empty SdkSettings.userId (register and purchase also need
 * loginType 2) and copy that id into the builder as its action set id before building each Point
 * event. getProjectId separately reads the channel through HumeSDK and writes it into the same
 * builder.
 */
package com.abc.sdk.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.util.Logger;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.plugin.point.entity.ThirdPartyEventData;

/**
 * 头条适配器
 */

public class TouTiaoAdapter implements ChannelAdapter {


    /**
     * Built once by init from the application and SdkSettings.userId; it stays null when AppLog is
     * absent, so every use sits behind the initialized check.
     */
    private EventBuilder tracker;
    /**
     * Set by init even when AppLog is missing; it is the context handed to each
     * Point.doThirdPartyEvent call.
     */
    private Application application;

    /**
     * Probes the classpath at each call, so a build without AppLog turns every reporting method
     * into a logged no-op instead of a NoClassDefFoundError.
     */
    private boolean isAppLogSupported() {
        try {
            Class.forName("com.bytedance.applog.AppLog");
        } catch (ClassNotFoundException e) {
            Logger.log("TTSDK UnSupport");
            return false;
        }
        return true;
    }

    /**
     * Same classpath probe as isAppLogSupported, but for HumeSDK, which only getProjectId uses.
     */
    private boolean isHumeSupported() {
        try {
            Class.forName("com.bytedance.hume.readapk.HumeSDK");
        } catch (ClassNotFoundException e) {
            Logger.log("HumeSDK UnSupport");
            return false;
        }
        return true;
    }

    /**
     * Returns the channel HumeSDK reads for this context and stores it on the tracker, so later
     * Point events carry it; when HumeSDK cannot be loaded it returns an empty string and leaves
     * the tracker untouched.
     */
    public String getProjectId(Context context) {
        Logger.log("TT getProjectId");
        if (!isHumeSupported()) {
            Logger.log("TT getProjectId but HumeSDK UnSupport ");
        } else {
            String channel = HumeSDK.getChannel(context);
            Logger.log(" channel = " + channel + "version " + HumeSDK.getVersion());
            tracker.setChannel(channel);
            return channel;
        }
        return "";
    }


    /**
     * Does nothing here; session tracking comes from onResume and onPause.
     */
    @Override
    public void start() {
        Logger.log("TTSDK  start  do nothing");
    }

    /**
     * True only after init has found AppLog and created the tracker; every reporting method checks
     * it.
     */
    boolean initialized = false;

    /**
     * Returns early without setting initialized when AppLog is missing, so the later event methods
     * skip their reporting branch.
     */
    @Override
    public void init(Application application) {
        this.application = application;
        Logger.log("TTSDK init  do nothing");
        if (!isAppLogSupported()) {
            return;
        }
        initialized = true;
        // The three null arguments leave those builder fields unset for the TT channel; the user
        // id is refreshed before each event through setActionSetId.
        tracker = new EventBuilder(this.application, SdkSettings.userId, null, null, null);
    }

    @Override
    public void onGameCreateRole(String name) {
        Logger.log("TTSDK onGameCreateRole, init = " + initialized + "  ，name = " + name);
        // An empty user id cancels the report before any SDK call, even when init has already
        // succeeded.
        if (TextUtils.isEmpty(SdkSettings.userId)) {
            Logger.log(" TOUTIAO_AID empty , cancle repot onGameCreateRole");
            return;
        }
        if (isAppLogSupported() && initialized) {
            GameReportHelper.onEventCreateGameRole(name);
            // The id is copied again on each event, so a user id that changes after init still
            // reaches Point.
            tracker.setActionSetId(SdkSettings.userId);
            Point.doThirdPartyEvent(application, tracker.createEvent(ThirdPartyEventData.THIRD_TYPE_TT, ThirdPartyEventData.EVENT_TYPE_CREATE_ROLE));
            Logger.log("TTSDK onGameCreateRole done");

        }
    }

    @Override
    public void onGameUpgradeRole(int level) {
        Logger.log("TTSDK onGameUpgradeRole, init = " + initialized + "  ，level = " + level);
        if (TextUtils.isEmpty(SdkSettings.userId)) {
            Logger.log(" TOUTIAO_AID empty , cancle repot onGameUpgradeRole");
            return;
        }
        if (isAppLogSupported() && initialized) {
            GameReportHelper.onEventUpdateLevel(level);
            tracker.setActionSetId(SdkSettings.userId);
            Point.doThirdPartyEvent(application, tracker.createEvent(ThirdPartyEventData.THIRD_TYPE_TT, ThirdPartyEventData.EVENT_TYPE_LEVEL_UP));
            Logger.log("TTSDK onGameUpgradeRole done");
        }
    }

    @Override
    public void register(String method, boolean isRegiestSucc) {
        Logger.log("TTSDK register, init = " + initialized);
        // Register and purchase are reported only when loginType is 2; any other value returns
        // before the user id check.
        if (SdkSettings.loginType != 2) {
            Logger.log(" TOUTIAO_REPORT_FLAG !=  2  , cancle repot");
            return;
        }

        if (TextUtils.isEmpty(SdkSettings.userId)) {
            Logger.log(" TOUTIAO_AID empty , cancle repot");
            return;
        }

        if (isAppLogSupported() && initialized) {
            tracker.setActionSetId(SdkSettings.userId);
            // AppLog always receives true here, whatever isRegiestSucc says.
            GameReportHelper.onEventRegister(method, true);
            Logger.log("TTSDK register done");
            // A true isRegiestSucc is sent to Point as a login event and false as a register
            // event.
            Point.doThirdPartyEvent(application, isRegiestSucc
                    ? tracker.createEvent(ThirdPartyEventData.THIRD_TYPE_TT, ThirdPartyEventData.EVENT_TYPE_LOGIN)
                    : tracker.createEvent(ThirdPartyEventData.THIRD_TYPE_TT, ThirdPartyEventData.EVENT_TYPE_REGISTER));
        }
    }

    /**
     * Only a successful payment (paystate true) is reported; a false state or a missing SDK is
     * only logged.
     */
    @Override
    public void purchase(boolean paystate, float currencyAmount, String currentOrderId) {
        Logger.log("TTSDK purchase, init = " + initialized + " state = " + paystate + " amount = " + currencyAmount + " currentOrderId = " + currentOrderId);
        if (SdkSettings.loginType != 2) {
            Logger.log(" TOUTIAO_REPORT_FLAG != 2  , cancle repot purchase ");
            return;
        }

        if (TextUtils.isEmpty(SdkSettings.userId)) {
            Logger.log(" TOUTIAO_AID empty , cancle repot");
            return;
        }

        if (isAppLogSupported() && initialized) {
            tracker.setActionSetId(SdkSettings.userId);
            if (paystate) {
                Logger.log("TTSDK purchase start");
                // The cast drops the fraction, so 6.9 becomes 6 and Point then receives 600 fen.
                final int amount = (int) currencyAmount;
                // The nulls and the count of 1 leave item details unfilled; the yuan sign is sent
                // as the currency along with the truncated whole amount and a success flag of
                // true.
                GameReportHelper.onEventPurchase(
                        null, null,
                        null, 1,
                        null, "\u00A5",
                        true, amount);
                Logger.log("TTSDK purchase done");


                // Point takes the amount in fen, so the whole-yuan figure is multiplied by 100.
                Point.doThirdPartyEvent(application, tracker.createEvent(ThirdPartyEventData.THIRD_TYPE_TT, ThirdPartyEventData.EVENT_TYPE_PURCHASE,
                        currentOrderId, amount * 100));//单位 分


            } else {
                Logger.log("purchase paystate is false");
            }
        } else {
            Logger.log("purchase TTSDK no success");
        }
    }

    /**
     * Nothing is torn down, so the tracker and initialized keep their values.
     */
    @Override
    public void stop() {

    }

    /**
     * Calls AppLog.onPause before the Point event, under the same user id and init gates as
     * onResume.
     */
    @Override
    public void onPause(Activity activity) {
        Logger.log("TTSDK onPause  init = " + initialized);
        if (TextUtils.isEmpty(SdkSettings.userId)) {
            Logger.log(" TOUTIAO_AID empty , cancle repot onPause");
            return;
        }
        if (isAppLogSupported() && initialized) {
            AppLog.onPause(activity);
            Logger.log("TTSDK onPause done");
            tracker.setActionSetId(SdkSettings.userId);
            Point.doThirdPartyEvent(application, tracker.createEvent(ThirdPartyEventData.THIRD_TYPE_TT, ThirdPartyEventData.EVENT_TYPE_PAGE_PAUSE));

        }
    }

    /**
     * Mirrors onPause: AppLog.onResume first, then a page-resume event to Point.
     */
    @Override
    public void onResume(Activity activity) {
        Logger.log("TTSDK onResume  init = " + initialized);

        if (TextUtils.isEmpty(SdkSettings.userId)) {
            Logger.log(" TOUTIAO_AID empty , cancle repot onResume");
            return;
        }
        if (isAppLogSupported() && initialized) {
            AppLog.onResume(activity);
            Logger.log("TTSDK onResume done");
            tracker.setActionSetId(SdkSettings.userId);
            Point.doThirdPartyEvent(application, tracker.createEvent(ThirdPartyEventData.THIRD_TYPE_TT, ThirdPartyEventData.EVENT_TYPE_PAGE_RESUME));
        }
    }


}
