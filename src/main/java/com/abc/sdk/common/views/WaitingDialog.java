/*
 * Static helpers that show a full-size waiting dialog with an animated image, and later dismiss
 * it. Both show methods inflate the same layout and start the animation on its image. They then
 * set the inner layout as content of a dialog in the waiting-dialog style, show it and return it.
 * The two differ only in whether the back key cancels the dialog and whether a listener hears
 * about it. Callers keep the returned Dialog and pass it to dismissDialog.
 */
package com.abc.sdk.common.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.abc.sdk.utils.ResUtil;

public class WaitingDialog {

    public static Dialog show(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResUtil.getLayoutId(context, "abc_waiting_dialog"), null);
        LinearLayout layout = (LinearLayout) view.findViewById(ResUtil.getId(context, "abc_waiting_dialog_layout"));
        ImageView img = (ImageView) view.findViewById(ResUtil.getId(context, "abc_waiting_img"));

        // The animation starts on the image before the dialog is shown, so it is already running
        // when the dialog appears.
        Animation anim = AnimationUtils.loadAnimation(context, ResUtil.getAnimId(context, "abc_waiting_anim"));

        img.startAnimation(anim);

        Dialog dialog = new Dialog(context, ResUtil.getStyleId(context, "abc_waiting_dialog"));
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Not cancellable, so the back key does nothing and the dialog stays until dismissDialog
        // or dismiss is called.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static Dialog showCancelable(Context context, DialogInterface.OnCancelListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResUtil.getLayoutId(context, "abc_waiting_dialog"), null);
        LinearLayout layout = (LinearLayout) view.findViewById(ResUtil.getId(context, "abc_waiting_dialog_layout"));
        ImageView img = (ImageView) view.findViewById(ResUtil.getId(context, "abc_waiting_img"));

        Animation anim = AnimationUtils.loadAnimation(context, ResUtil.getAnimId(context, "abc_waiting_anim"));

        img.startAnimation(anim);

        Dialog dialog = new Dialog(context, ResUtil.getStyleId(context, "abc_waiting_dialog"));
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The back key cancels this one, and listener is told through onCancel.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(listener);
        dialog.show();
        return dialog;
    }

    /**
     * Does nothing for null or an already hidden dialog, so it can be called more than once.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
