/*
 * Runs Runnables on the main thread by wrapping each in a Message tagged WHAT_RUN and sending it
 * to one static Handler bound to the main Looper. post always waits DEFAULT_DELAY_MS (16 ms),
 * while postDelayed takes the delay from the caller; construction always throws, so only the
 * static methods are used.
 */
package com.abc.sdk.login.views;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainThreadPoster {
    private static final int WHAT_RUN = 1000;
    /**
     * One Handler shared by every caller, so Runnables posted from any thread run on the main
     * thread in the order of their due times.
     */
    private static final Handler handler = new RunnableHandler();

    /**
     * 通過Handler在主線程延時DEFAULT_DELAY_MS執行Runnable
     * @param thrRun
     */
    public static void post(final Runnable thrRun) {
        Message msg = new Message();
        msg.what = WHAT_RUN;
        msg.obj = thrRun;
        handler.sendMessageDelayed(msg, DEFAULT_DELAY_MS);
    }


    /**
     * 默认延时时间(ms)
     */
    public static final int DEFAULT_DELAY_MS = 16;

    public static void postDelayed(Runnable thrRun, long delayMs) {
        Message msg = new Message();
        msg.what = WHAT_RUN;
        msg.obj = thrRun;
        handler.sendMessageDelayed(msg, delayMs);
    }

    private static class RunnableHandler extends Handler {
        RunnableHandler() {
            // Bound to the main thread whichever thread first uses the class.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_RUN:
                    // A message whose obj is null is dropped with no error.
                    if (msg.obj != null) {
                        ((Runnable) msg.obj).run();
                    }
                    break;
            }

        }

    }

    private MainThreadPoster() {
        throw new UnsupportedOperationException();
    }


}
