/* Stand-in for the real-name SDK's dialog (com.realname.sdk.ui.dialog.RealNameDialog): the
 * mandatory real-name prompt LoginActivity shows after a login when the server says real-name is
 * required. It asks the user and answers through Callback.onResult: SUCCESS when the user chooses
 * to verify now (LoginActivity then opens the verification page), CANCEL when the user declines
 * (login ends with -1). Back does not close it: the user must choose. The SDK brings no resources
 * into the app, so the views are built here. */
package com.realname.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RealNameDialog extends Dialog {

    public enum Result {
        SUCCESS,
        CANCEL
    }

    public interface Callback {
        void onResult(Result result, String description);
    }

    private final Callback callback;

    public RealNameDialog(Activity activity, Callback callback) {
        super(activity);
        this.callback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        int pad = dp(activity, 20);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(activity);
        title.setText("实名认证");
        title.setTextColor(0xFF333333);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView message = new TextView(activity);
        message.setText("根据国家防沉迷相关规定，游戏用户须完成实名认证后才能进入游戏。");
        message.setTextColor(0xFF555555);
        message.setTextSize(15);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = dp(activity, 12);
        root.addView(message, messageParams);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = dp(activity, 16);
        root.addView(buttons, buttonsParams);

        Button quit = new Button(activity);
        quit.setText("退出");
        buttons.addView(quit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button verify = new Button(activity);
        verify.setText("立即认证");
        buttons.addView(verify, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        quit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                answer(Result.CANCEL, "user declined real-name verification");
            }
        });
        verify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                answer(Result.SUCCESS, "user goes to real-name verification");
            }
        });

        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void answer(Result result, String description) {
        dismiss();
        if (callback != null) {
            callback.onResult(result, description);
        }
    }

    private static int dp(Activity activity, int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
