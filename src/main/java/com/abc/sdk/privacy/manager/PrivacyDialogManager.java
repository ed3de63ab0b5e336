package com.abc.sdk.privacy.manager;

import android.app.Activity;

import com.abc.sdk.privacy.dialog.PrivacyDialog;

/**
 * At most one privacy dialog is shown at a time. A show call while one is open is ignored, and its
 * callback is never invoked.
 */
public class PrivacyDialogManager {

    private static PrivacyDialog dialog;
    private static PrivacyCallback pendingCallback;

    public static void show(final Activity activity, final int mode, final PrivacyCallback callback) {
        if (dialog != null)
            return;
        // The dialog is built on the UI thread, so the dialog field stays null until this runnable
        // runs; a second call queued before that is ignored there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null)
                    return;
                pendingCallback = callback;
                dialog = new PrivacyDialog(activity, mode, new PrivacyCallback() {
                    @Override
                    public void onResult(boolean result) {
                        // Dismisses before reporting, then clears the field so a later show can
                        // open a new dialog.
                        dialog.dismiss();
                        pendingCallback.onResult(result);
                        dialog = null;
                    }
                });
                dialog.show();
            }
        });
    }

    public interface PrivacyCallback {
        void onResult(boolean value);
    }
}
