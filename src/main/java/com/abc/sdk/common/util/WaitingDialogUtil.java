/*
 * Keeps at most one waiting dialog across the app, in a static field. Showing a new one first
 * dismisses any current one, and dismissWaitingDialog closes and forgets it.
 */
package com.abc.sdk.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.abc.sdk.utils.ResUtil;

public class WaitingDialogUtil {
    /**
     * Shared by all callers. After the user cancels the dialog, this still points at it until the
     * next dismiss or show.
     */
    static Dialog waitingDialog = null;
    
    /**
     * Can be called when nothing is showing. The reference is cleared even if the dialog was
     * already closed.
     */
    public static void dismissWaitingDialog() {
        if(waitingDialog != null && waitingDialog.isShowing())
            waitingDialog.dismiss();
        waitingDialog = null;
    }
    
    public static void showWaitingDialog(Activity activity) {    
        dismissWaitingDialog();
        
        // The layout, view ids, animation and style are all obtained from ResUtil using these
        // string names.
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(ResUtil.getLayoutId(activity, "abc_waiting_dialog"), null);
        LinearLayout layout = (LinearLayout) view.findViewById(ResUtil.getId(activity, "abc_waiting_dialog_layout"));
        
        ImageView img  = (ImageView) view.findViewById(ResUtil.getId(activity, "abc_waiting_img"));
        Animation animation = AnimationUtils.loadAnimation(activity,ResUtil.getAnimId(activity, "abc_waiting_anim"));  
        img.startAnimation(animation);

        waitingDialog = new Dialog(activity, ResUtil.getStyleId(activity, "abc_waiting_dialog"));
        
        // Touches outside the dialog do not close it, but the back key can because it stays
        // cancelable. The cancel listener is empty, so a cancel only dismisses the dialog and
        // leaves waitingDialog set.
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        waitingDialog.setCancelable(true);
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        waitingDialog.show();
    }
    
    
}
