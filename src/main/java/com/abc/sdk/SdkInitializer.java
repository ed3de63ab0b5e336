/*
 * Runs the SDK's first game-login request as a background task and reports the outcome through
 * InitCallback. runInit builds a BackgroundTask whose doInBackground calls LoginApi.gameLogin. On
 * code 0, onPostExecute resets the real-name switches, saves the contact info, calls back with two
 * strings from the login response, starts AppLog when the user, nickname and game ids are all set,
 * and records the activation event; any other outcome calls back with a failure message. The
 * singleton keeps the current task in initTask, and cancelInit and isInitCanceled act on it;
 * ABCSdkManager.onGameQuit calls cancelInit.
 */
package com.abc.sdk;

import android.app.Activity;

import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.entity.ContactsInfo;
import com.abc.sdk.common.entity.GameLoginResult;
import com.abc.sdk.common.entity.RealNameSwitch;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.DeviceIdentity;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.request.GameLoginReq;
import com.abc.sdk.utils.ResUtil;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.plugin.point.entity.ActionData;

/**
 * SDK初始化类
 *
 */
public class SdkInitializer {

    /**
     * On success message is null, and the third and fourth arguments carry loginResp.wText and
     * loginResp.xText; on failure both of those are null.
     */
    public interface InitCallback {
        void onResult(boolean success, String message, String orderId, String userId);
    }

    /**
     * Each task clears this field when it finishes only if it is still the current task, so an
     * older task never wipes out a newer one.
     */
    private BackgroundTask<GameLoginResult> initTask = null;

    private static SdkInitializer instance = null;

    public static synchronized SdkInitializer getInstance() {
        if (instance == null) {
            instance = new SdkInitializer();
        }
        return instance;
    }

    /**
     * Same as runInit with fromCsj set to false.
     */
    public synchronized void startInit(final Activity activity, final boolean cancelable, final boolean isAutoLogin, final InitCallback callback) {
        runInit(activity, cancelable, isAutoLogin, false, callback);
    }

    /**
     * Replaces initTask without cancelling any task already held there; the earlier task keeps
     * running and still calls its own callback.
     */
    public synchronized void runInit(final Activity activity, final boolean cancelable, final boolean isAutoLogin, final boolean fromCsj, final InitCallback callback) {
        this.initTask = new BackgroundTask<GameLoginResult>() {

            @Override
            public Activity getOwnerActivity() {
                return activity;
            }

            @Override
            protected GameLoginResult doInBackground() {
                return fetchLogin();
            }

            @Override
            protected void onCancelled() {
                // When cancelable is false, cancelling still reports failure with the init-failed
                // string; when it is true, cancelling is silent.
                if (!cancelable) {
                    callback.onResult(false, ResourceHelper.getString(activity.getBaseContext(),
                            ResUtil.getStringId(activity, "abc_sdk_init_failed")), null, null);
                }
                if (initTask == this) initTask = null;
            }

            @Override
            protected void onPostExecute(GameLoginResult result) {
                handleResult(result);
            }

            private GameLoginResult fetchLogin() {
                // isAutoLogin and fromCsj are carried in the request object; this is called from
                // doInBackground.
                return LoginApi.getInstance(activity).gameLogin(new GameLoginReq(isAutoLogin, fromCsj));
            }

            private void handleResult(GameLoginResult result) {
                if (result != null) {
                    if (result.code == 0) {
                        // Runs before the callback, so code inside the callback already sees the
                        // reset switches.
                        RealNameSwitch.resetAll(activity);

                        // 更新联系信息
                        DeviceIdentity.saveContactsInfo(activity, new ContactsInfo(SdkBaseInfo.getNoticeText(activity),
                                SdkBaseInfo.getLoginUrl(activity), SdkBaseInfo.getPayUrl(activity), SdkBaseInfo.getWxQrCodeUrl(activity)));

                        // Non-cancelable tasks always call back, and cancelable ones only if not
                        // cancelled. For example, with cancelable true and cancelInit called
                        // before completion, there is no callback, but the AppLog and activation
                        // steps below still run.
                        if (!cancelable || !isCanceled()) {
                            callback.onResult(true, null, result.loginResp.wText, result.loginResp.xText);
                        }

                        // AppLog starts only when userId, nickName and gameId are all non-empty;
                        // nickName is checked but is not passed to InitConfig.
                        if (SdkSettings.userId.length() != 0
                                && SdkSettings.nickName.length() != 0
                                && SdkSettings.gameId.length() != 0) {
                            final InitConfig config = new InitConfig(SdkSettings.userId, SdkSettings.gameId)
                                    .setEnablePlay(true);
                            config.setUriConfig(0);
                            config.setAbEnable(true);
                            config.setAutoStart(true);
                            AppLog.init(activity, config);
                            // The AppLog unique id is the value from resolveImsi, not
                            // SdkSettings.userId; onGameQuit later sets it back to an empty
                            // string.
                            AppLog.setUserUniqueID(DeviceIdentity.resolveImsi(activity));
                        }

                        // 游戏SDK激活点
                        Point.doPoint(activity, new ActionData(ABCSdkManager.TYPE_ACTIVATION, 200));
                    } else {
                        // A failure with a null or empty message is reported with the server-error text.
                        if (!cancelable || !isCanceled()) {
                            // For example, a result with code 5 and a null message sends the
                            // abc_sdk_init_network_server_error string to the callback.
                            callback.onResult(false, result.message != null && !"".equals(result.message) ? result.message
                                    : ResourceHelper.getString(activity.getBaseContext(),
                                    ResUtil.getStringId(activity, "abc_sdk_init_network_server_error")), null, null);
                        }

                    }
                } else if (!cancelable || !isCanceled()) {
                    // A null result from gameLogin gets the same server-error text as a failure
                    // without a message.
                    callback.onResult(false, ResourceHelper.getString(activity.getBaseContext(),
                            ResUtil.getStringId(activity, "abc_sdk_init_network_server_error")), null, null);
                }
                // Cleared on every result path, so isInitCanceled returns true after completion. A
                // newer runInit's task stays in place.
                if (initTask == this) initTask = null;
            }
        };
        this.initTask.execute();
    }


    /**
     * Also returns true when no task was ever started or the last one has finished, because
     * initTask is null then; a running task answers through its own isCanceled.
     */
    public boolean isInitCanceled() {
        if (initTask != null) {
            return this.initTask.isCanceled();
        } else {
            return true;
        }
    }

    /**
     * Cancels the current task with true and does nothing when no task is held; whether a failure
     * callback follows depends on that task's cancelable flag, as onCancelled shows.
     */
    public void cancelInit() {
        if (this.initTask != null) {
            this.initTask.cancel(true);
        }
    }

}
