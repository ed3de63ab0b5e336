/*
 * Static dispatcher that forwards SDK lifecycle, account, role and payment events to the channel
 * adapters. init builds the two adapters, publishes them as a new array, then initializes each
 * one. Every other event method loops over whatever array is current, so before init it loops over
 * an empty array and does nothing. The fields are volatile so other threads see what init
 * published, and init is synchronized so concurrent calls do not interleave.
 */
package com.abc.sdk.analytics;

import android.app.Activity;
import android.app.Application;

import com.abc.sdk.common.util.Logger;

/**
 * 广告渠道统计的入口：在 init 时创建头条与快手 Turbo 两个适配器，之后把 SDK 的生命周期、注册登录、
 * 角色和付费事件转给它们。init 之前的调用什么也不做。
 */
public class ChannelManager {

    private static volatile Application application = null;
    private static volatile TouTiaoAdapter touTiaoAdapter = null;
    private static volatile TurboAdapter turboAdapter = null;
    /**
     * Starts as an empty array rather than null, so the event loops need no null check before
     * init.
     */
    private static volatile ChannelAdapter[] adapters = new ChannelAdapter[0];

    public static synchronized void init(Application app) {
        application = app;
        touTiaoAdapter = new TouTiaoAdapter();
        turboAdapter = new TurboAdapter();
        // Adapters are initialized in array order, TouTiaoAdapter first and then TurboAdapter.
        adapters = new ChannelAdapter[]{touTiaoAdapter, turboAdapter};
        for (ChannelAdapter adapter : adapters) {
            adapter.init(app);
        }
    }

    public static void onAppStart() {
        // A for-each reads the volatile array once, so a concurrent init cannot change the set of
        // adapters partway through a loop.
        for (ChannelAdapter adapter : adapters) {
            adapter.start();
        }
    }

    public static void onExit() {
        for (ChannelAdapter adapter : adapters) {
            adapter.stop();
        }
    }

    public static void onPause(Activity activity) {
        for (ChannelAdapter adapter : adapters) {
            adapter.onPause(activity);
        }
    }

    public static void onResume(Activity activity) {
        for (ChannelAdapter adapter : adapters) {
            adapter.onResume(activity);
        }
    }

    /** 没有适配器需要权限结果，只记录日志 */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.log("ChannelManager onRequestPermissionsResult requestCode = " + requestCode);
    }

    /**
     * 同意隐私协议后调用。本 SDK 没有要求补报付费的开关，所以不上报（只记录日志）；真实付费经
     * onPurchase 上报。
     */
    public static void reportFakePurchaseOrNot() {
        Logger.log("ChannelManager reportFakePurchaseOrNot: nothing to report");
    }

    public static void onPurchase(boolean success, float amount, String orderId) {
        for (ChannelAdapter adapter : adapters) {
            adapter.purchase(success, amount, orderId);
        }
    }

    /** 头条 HumeSDK 读到的渠道号，作为 project id 的第一来源；没有时为 "" */
    public static String getChannelId() {
        // Read once into a local, so the null check and the call refer to the same adapter.
        // Returns "" before init or when the adapter reports null.
        TouTiaoAdapter adapter = touTiaoAdapter;
        if (adapter == null) {
            return "";
        }
        String channel = adapter.getProjectId(application);
        return channel == null ? "" : channel;
    }

    /** 登录成功 */
    public static void login(String method) {
        for (ChannelAdapter adapter : adapters) {
            // Login and registration share adapter.register and differ only in the boolean.
            adapter.register(method, true);
        }
    }

    /** 注册成功 */
    public static void onNormalRegister(String method) {
        for (ChannelAdapter adapter : adapters) {
            adapter.register(method, false);
        }
    }

    /** 角色创建（RoleRecorder） */
    public static void onCreateRole(String roleName) {
        for (ChannelAdapter adapter : adapters) {
            adapter.onGameCreateRole(roleName);
        }
    }

    /** 角色升级（RoleRecorder） */
    public static void onRoleLevelUp(int level) {
        for (ChannelAdapter adapter : adapters) {
            adapter.onGameUpgradeRole(level);
        }
    }

    /** VIP 升级，只有 Turbo 上报（RoleRecorder） */
    public static void onVipLevelUp(int vipLevel) {
        // VIP and stage events reach only turboAdapter, which is null before init.
        if (turboAdapter != null) {
            turboAdapter.onVipLevelUp(vipLevel);
        }
    }

    /** 通过关卡，只有 Turbo 上报（RoleRecorder） */
    public static void onPassKeyGameCard() {
        if (turboAdapter != null) {
            turboAdapter.onPassKeyGameCard();
        }
    }
}
