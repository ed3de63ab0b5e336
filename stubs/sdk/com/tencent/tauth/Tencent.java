/* Stand-in for the Tencent QQ SDK (com.tencent.tauth.Tencent): sign-in (login/logout/isSessionValid)
 * and Qzone share for QQLoginView and ShareActivity. There is no QQ app here, so by default every
 * request answers "QQ not installed" (IUiListener.onError). Only a test's own call changes that:
 * setLoginAnswer(openId) makes the user sign in, and the openid reaches onComplete as the JSON
 * object QQLoginView reads ("openid"); setLoginCancelled() makes the user cancel (onCancel).
 * Answers arrive on the main thread after the call returns, as the QQ app's answer would. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** Request codes of the QQ answers that LoginActivity / ShareActivity forward. */
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_QZONE_SHARE = 10104;

    private static final int ANSWER_NOT_INSTALLED = 0;
    private static final int ANSWER_CANCELLED = 1;
    private static final int ANSWER_SIGNED_IN = 2;

    private static int answer = ANSWER_NOT_INSTALLED;
    private static String answerOpenId;

    private final String appId;
    private String openId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /** For tests: QQ is present and the user signs in as openId (null: QQ absent again). */
    public static void setLoginAnswer(String openId) {
        answerOpenId = openId;
        answer = openId == null ? ANSWER_NOT_INSTALLED : ANSWER_SIGNED_IN;
    }

    /** For tests: QQ is present and the user cancels every request. */
    public static void setLoginCancelled() {
        answerOpenId = null;
        answer = ANSWER_CANCELLED;
    }

    /**
     * context is ignored here, unlike the QQ SDK's createInstance, which keeps the application
     * context for its own work.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Only the openid is looked at here; the QQ SDK's session check also needs an access token
     * that has not expired.
     */
    public boolean isSessionValid() {
        return openId != null;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        if (appId == null || appId.length() == 0) {
            deliverError(listener, -1, "appId is empty");
            return -1;
        }
        switch (answer) {
            case ANSWER_SIGNED_IN:
                openId = answerOpenId;
                // The QQ SDK's sign-in answer also carries access_token and expires_in, which this
                // one leaves out, so nothing here can read a token from it.
                final JSONObject values = new JSONObject();
                try {
                    values.put("ret", 0);
                    values.put("openid", openId);
                } catch (JSONException e) {
                    // not reached: plain values
                }
                post(new Runnable() {
                    public void run() {
                        listener.onComplete(values);
                    }
                });
                return 0;
            case ANSWER_CANCELLED:
                deliverCancel(listener);
                return 0;
            default:
                deliverError(listener, -6, "QQ is not installed");
                return -1;
        }
    }

    public void logout(Context context) {
        openId = null;
    }

    /** Answers of the QQ app come back through onActivityResult; with no QQ app there are none to
     * read, so only a cancelled answer for one of the QQ request codes is passed on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED && listener != null) {
            listener.onCancel();
            return true;
        }
        return false;
    }

    /**
     * params is never read here, unlike the QQ SDK, which takes the share's content from it; the
     * answer depends only on the test setting made through setLoginAnswer or setLoginCancelled.
     */
    public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
        switch (answer) {
            case ANSWER_SIGNED_IN:
                final JSONObject values = new JSONObject();
                try {
                    values.put("ret", 0);
                } catch (JSONException e) {
                    // not reached
                }
                post(new Runnable() {
                    public void run() {
                        listener.onComplete(values);
                    }
                });
                break;
            case ANSWER_CANCELLED:
                deliverCancel(listener);
                break;
            default:
                deliverError(listener, -6, "QQ is not installed");
        }
    }

    private static void deliverError(final IUiListener listener, final int code, final String message) {
        post(new Runnable() {
            public void run() {
                listener.onError(new UiError(code, message, null));
            }
        });
    }

    private static void deliverCancel(final IUiListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onCancel();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
