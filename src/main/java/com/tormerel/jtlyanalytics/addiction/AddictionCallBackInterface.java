/*
 * Three callbacks, which AddictionUtil invokes on the main thread.
 */
package com.tormerel.jtlyanalytics.addiction;

/**
 * 防沉迷计时的结果：去实名、继续游戏、被踢下线（参数为用户 id）。
 */
public interface AddictionCallBackInterface {

    void toreal();

    void continuegame();

    void exit(int userId);
}
