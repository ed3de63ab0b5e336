/*
 * Runs one network request at a time on a BackgroundTask and reports the outcome to an
 * ActivationCallback as a boolean. requestLogin fetches the protocol through
 * LoginApi.fetchProtocol, and requestIdentify sends an IdentifyReq. Both share the single task
 * field: starting a request cancels the running one, and a finishing task clears the field only if
 * it is still the current one, so an old task cannot clear a newer one. Success means a non-null
 * result whose code is 0.
 */
package com.abc.sdk.privacy.manager;

import android.app.Activity;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.privacy.request.IdentifyReq;
import com.abc.sdk.privacy.response.ResponseParser;
import com.abc.sdk.utils.ResUtil;

public class ActivationManager {

    private BackgroundTask<BaseResult> task = null;

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static ActivationManager instance = null;

    public static ActivationManager getInstance() {
        if (instance == null)
            instance = new ActivationManager();
        return instance;
    }

    /**
     * Synchronized on the instance so that two callers cannot interleave the cancel-and-replace of
     * task.
     */
    public synchronized void requestLogin(final Activity activity, final ActivationCallback callback) {
        if (task != null) {
            task.cancel(true);
        }
        task = new BackgroundTask<BaseResult>() {

            @Override
            protected BaseResult doInBackground() {
                return LoginApi.getInstance(activity).fetchProtocol(activity);
            }

            @Override
            public Activity getOwnerActivity() {
                return activity;
            }

            @Override
            protected void onPostExecute(BaseResult result) {
                ResourceHelper.getString(activity, ResUtil.getStringId(activity, "cmge_netwrok_error"));
                // The result is cast to ResponseParser, whose parsing has already stored the
                // protocol URLs through ProtocolResponse.
                ResponseParser refParam = (ResponseParser) result;
                // Only a non-null result with code 0 reports true; a null result or any other code
                // reports false.
                if (refParam != null && result.code == 0) {
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
                // The identity check keeps a stale task from clearing a newer task that replaced
                // it.
                if (task == this) task = null;
            }

            @Override
            protected void onCancelled() {
                // A cancelled request always reports false to its callback.
                ResourceHelper.getString(activity, ResUtil.getStringId(activity, "slyx_activate_cancel"));
                callback.onResult(false);
                if (task == this) task = null;
            }
        };
        task.execute();
    }

    public synchronized void requestIdentify(final Activity activity, final boolean identify, final ActivationCallback callback) {
        if (task != null) {
            task.cancel(true);
        }
        task = new BackgroundTask<BaseResult>() {

            @Override
            protected BaseResult doInBackground() {
                // The boolean passed in becomes the "a" field of the request, 1 for true and 0 for
                // false.
                return LoginApi.getInstance(activity).sendRequest(new IdentifyReq(identify));
            }

            @Override
            public Activity getOwnerActivity() {
                return activity;
            }

            @Override
            protected void onPostExecute(BaseResult result) {
                ResourceHelper.getString(activity, ResUtil.getStringId(activity, "cmge_netwrok_error"));

                if (result != null && result.code == 0) {
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
                if (task == this) task = null;
            }

            @Override
            protected void onCancelled() {
                ResourceHelper.getString(activity, ResUtil.getStringId(activity, "slyx_activate_cancel"));
                callback.onResult(false);
                if (task == this) task = null;
            }
        };
        task.execute();
    }

    /**
     * Cancels any pending request and drops the reference, so no task stays current.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    /**
     * Any pending request is cancelled when the instance is finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        cancel();
        super.finalize();
    }

    public interface ActivationCallback {
        void onResult(boolean value);
    }
}
