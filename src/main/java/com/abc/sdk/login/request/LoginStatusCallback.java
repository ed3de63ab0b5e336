package com.abc.sdk.login.request;

/**
 * 获取游戏SDK当前是否已登录
 */
public interface LoginStatusCallback {
    /**
     * 返回当前SDK是否已登录
     * 
     * @param isLogin 是否已登录
     */
    public void onResult(boolean isLogin);
}
