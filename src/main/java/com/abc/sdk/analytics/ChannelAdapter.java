/*
 * Contract for one channel's analytics adapter. ChannelManager passes each event to every adapter
 * in array order.
 */
package com.abc.sdk.analytics;

import android.app.Activity;
import android.app.Application;

/**
 * 广告渠道（头条、快手 Turbo）统计适配器，由 ChannelManager 创建和调用。
 */
public interface ChannelAdapter {

    /**
     * ChannelManager.init calls this with the Application right after creating the adapter.
     */
    void init(Application application);

    /** 应用启动 */
    void start();

    /** 游戏退出 */
    void stop();

    void onGameCreateRole(String name);

    void onGameUpgradeRole(int level);

    /** 注册或登录；isLogin 为 true 时按登录上报，false 按注册上报 */
    void register(String method, boolean isLogin);

    void purchase(boolean paystate, float amount, String orderId);

    void onPause(Activity activity);

    void onResume(Activity activity);
}
