/*
 * A lazily created singleton whose state is guarded by its own lock. init and setCallBack
 * configure it, the two updateRealNameInfo methods set the user and status, and start and stop
 * control a one-thread timer that calls tick every second. tick runs on the timer thread, so alert
 * and kick capture context and callback under the lock and post their dialogs to the main thread.
 */
package com.tormerel.jtlyanalytics.addiction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.utils.ResUtil;
import com.tormerel.jtlyanalytics.addiction.entity.AddictionConfig;
import com.tormerel.jtlyanalytics.addiction.entity.AddictionRealNameInfo;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 防沉迷游戏计时。计时任务开着（登录后、回到前台）且有登录用户时每秒累计一次当天的游戏时长，
 * 跨天清零；规则开关（AddictionConfig.gameTimeLimitSwitch）打开时按规则检查：
 * <ul>
 * <li>游客（未实名）：到 touristAlertGameTime 时提醒一次，可去实名（toreal）或继续（continuegame）；
 * 到 touristLimitGameTime 时踢下线。</li>
 * <li>未成年人：到 juvenileLimitDatetime 时间点或当天玩满 juvenileLimitGameTime 时踢下线。</li>
 * </ul>
 * 踢下线时在当前 Activity 上弹出不可取消的提示，确认后回调 exit(用户 id)；没有可用的 Activity 时直接
 * 回调。时长单位为秒。
 */
public class AddictionUtil {

    private static final String TAG = "AddictionUtil";

    private static AddictionUtil instance = null;

    public static synchronized AddictionUtil getInstatnce() {
        if (instance == null) {
            instance = new AddictionUtil();
        }
        return instance;
    }

    /** 当前用户的实名状态，登录前为 null */
    public volatile AddictionRealNameInfo addictionRealNameInfo = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AddictionConfig config = new AddictionConfig();
    private AddictionCallBackInterface callBack = null;
    private String userId = "";
    /**
     * Seconds counted today for the current user. They are kept across stop and start and cleared
     * on a new day or a new user.
     */
    private int playedSeconds = 0;
    /**
     * The day key from tick; -1 means none yet, so the first tick always counts as a new day.
     */
    private int playDay = -1;
    /**
     * alerted limits the tourist reminder to once a day; kicked stops all checks until the
     * real-name status is updated again.
     */
    private boolean alerted = false;
    private boolean kicked = false;
    private Context context = null;
    private ScheduledExecutorService timer = null;

    private AddictionUtil() {
    }

    /**
     * @param type        规则类型（登录应答给出）
     * @param versionCode SDK 版本
     */
    public synchronized void init(AddictionConfig addictionConfig, int type, int versionCode) {
        config = addictionConfig == null ? new AddictionConfig() : addictionConfig;
        Logger.log(TAG, "init type=" + type + " version=" + versionCode + " limitSwitch=" + config.gameTimeLimitSwitch);
    }

    public synchronized void setCallBack(AddictionCallBackInterface callBack) {
        this.callBack = callBack;
    }

    /** 实名状态变化（如刚完成实名），重新按新状态检查 */
    public synchronized void updateRealNameInfo(AddictionRealNameInfo info) {
        addictionRealNameInfo = info;
        alerted = false;
        kicked = false;
    }

    /** 用户登录：换了用户时从 0 计时；同一游客在 resetTouristGameTime 打开时也从 0 计时 */
    public synchronized void updateRealNameInfo(String loginUserId, AddictionRealNameInfo info) {
        String id = loginUserId == null ? "" : loginUserId;
        // The test uses the incoming info, so a tourist login with resetTouristGameTime non-zero
        // restarts at 0 even for the same user id, while a real-name user keeps today's seconds on
        // re-login.
        if (!id.equals(userId) || (isTourist(info) && config.resetTouristGameTime != 0)) {
            playedSeconds = 0;
        }
        userId = id;
        updateRealNameInfo(info);
    }

    /** 开始（继续）计时 */
    public synchronized void startStaticscicsTask(Context ctx) {
        // The context is updated even when the timer is already running, so later dialogs appear
        // over the newest activity, and repeated starts never add a second thread.
        context = ctx;
        if (timer != null) {
            return;
        }
        timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, TAG);
                thread.setDaemon(true);
                return thread;
            }
        });
        // The first tick comes after one second, then one every second; a fixed rate lets a late
        // tick be caught up so the count tracks wall time.
        timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /** 暂停计时（已累计的时长保留） */
    public synchronized void stopStaticscicsTask(Context ctx) {
        if (timer != null) {
            // A tick blocked on the lock during this call still runs once afterwards, with a null
            // context.
            timer.shutdownNow();
            timer = null;
        }
        context = null;
    }

    private static boolean isTourist(AddictionRealNameInfo info) {
        return info == null || !info.isVerified() || info.getAge() < 0;
    }

    private synchronized void tick() {
        Calendar now = Calendar.getInstance();
        // Day of year is at most 366, so multiplying the year by 1000 keeps keys distinct: day 366
        // of year Y gives Y*1000+366, and day 1 of the next year gives Y*1000+1001.
        int day = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
        // This runs before the user check, so a new day clears the count and the reminder even
        // with nobody logged in; kicked is not cleared here.
        if (day != playDay) {
            playDay = day;
            playedSeconds = 0;
            alerted = false;
        }
        AddictionRealNameInfo info = addictionRealNameInfo;
        if (info == null) {
            return;
        }
        // Time is counted even while the rule switch is off or after a kick, so turning the switch
        // on later through init applies to seconds already played.
        playedSeconds++;
        if (config.gameTimeLimitSwitch == 0 || kicked) {
            return;
        }
        if (isTourist(info)) {
            // The limit is tested before the reminder. With alert 3600 and limit 5400, the
            // reminder shows at 3600 and the kick at 5400; if the alert time is not below the
            // limit, only the kick happens.
            if (config.touristLimitGameTime > 0 && playedSeconds >= config.touristLimitGameTime) {
                kick(config.textWhenKickTouristForGameTime);
            } else if (config.touristAlertGameTime > 0 && playedSeconds >= config.touristAlertGameTime && !alerted) {
                alerted = true;
                alert(config.textBeforeKickTouristForGameTime);
            }
        } else if (info.getAge() < 18) {
            // This is compared with epoch milliseconds, so it is an absolute moment rather than a
            // daily time, and it is tested before the daily total.
            if (config.juvenileLimitDatetime > 0 && now.getTimeInMillis() >= config.juvenileLimitDatetime) {
                kick(config.textWhenKickJuvenileForDateTime);
            } else if (config.juvenileLimitGameTime > 0 && playedSeconds >= config.juvenileLimitGameTime) {
                kick(config.textWhenKickJuvenileForGameTime);
            }
        }
    }

    private String text(Context ctx, String text, String defaultName) {
        return !TextUtils.isEmpty(text) ? text : ResourceHelper.getString(ctx, ResUtil.getStringId(ctx, defaultName));
    }

    /** 提醒游客实名，可继续游戏 */
    private void alert(final String message) {
        // Taken under tick's lock, because the posted runnable runs later on the main thread, when
        // these fields may have changed.
        final Context ctx = context;
        final AddictionCallBackInterface cb = callBack;
        Logger.log(TAG, "tourist alert after " + playedSeconds + "s");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With no live activity or no callback nothing is shown, yet alerted is already
                // set, so the reminder is not retried that day.
                if (!(ctx instanceof Activity) || ((Activity) ctx).isFinishing() || cb == null) {
                    return;
                }
                new AlertDialog.Builder(ctx)
                        .setMessage(text(ctx, message, "abc_addiction_alert_text"))
                        .setCancelable(false)
                        .setPositiveButton(text(ctx, null, "abc_addiction_toreal"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cb.toreal();
                            }
                        })
                        .setNegativeButton(text(ctx, null, "abc_addiction_continue"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cb.continuegame();
                            }
                        })
                        .show();
            }
        });
    }

    /** 时间到，踢下线 */
    private void kick(final String message) {
        // Set before posting, so the next tick stops checking at once, whether or not the dialog
        // ever appears.
        kicked = true;
        final Context ctx = context;
        final AddictionCallBackInterface cb = callBack;
        int id;
        try {
            // An empty or non-numeric user id reaches the exit callback as 0.
            id = Integer.parseInt(userId);
        } catch (NumberFormatException e) {
            id = 0;
        }
        final int kickUserId = id;
        Logger.log(TAG, "kick user " + userId + " after " + playedSeconds + "s");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cb == null) {
                    return;
                }
                // Without a live activity, exit still runs without the dialog, so a kick is not
                // dropped when a callback exists.
                if (!(ctx instanceof Activity) || ((Activity) ctx).isFinishing()) {
                    cb.exit(kickUserId);
                    return;
                }
                new AlertDialog.Builder(ctx)
                        .setMessage(text(ctx, message, "abc_addiction_kick_text"))
                        .setCancelable(false)
                        .setPositiveButton(text(ctx, null, "abc_addiction_exit"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cb.exit(kickUserId);
                            }
                        })
                        .show();
            }
        });
    }
}
