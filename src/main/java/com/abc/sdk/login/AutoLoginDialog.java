/*
 * Shows a dialog that counts down to an automatic login; its style, layout and background are
 * looked up by name, and the caller updates the number through setSeconds. Closing it with its
 * cancel button or the back key goes through cancel(), which sets LoginView.sAutoLogin to true.
 */
package com.abc.sdk.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.abc.sdk.login.views.LoginView;
import com.abc.sdk.utils.ResUtil;

/**
 * 游戏内自动登录的对话框
 */
public class AutoLoginDialog extends Dialog {
    public View contentView;
    public TextView secondsText;
    public Button cancelButton;
    
    /**
     * 构造函数
     * 
     * @param context context
     */
    public AutoLoginDialog(Context context) {
        super(context, ResUtil.getStyleId(context, "abc_download_dialog"));
        // The layout is inflated with a null root, so its root layout parameters are not applied,
        // and the background drawable is set here in code instead.
        contentView = LayoutInflater.from(context).inflate(
                ResUtil.getLayoutId(context, "abc_auto_login_dialog"), null);
        contentView.setBackgroundResource(ResUtil.getDrawableId(context,
                "abc_pay_dailog_shape"));
        this.setContentView(contentView);
        // findViewById works only after setContentView, so these lookups must stay below it.
        secondsText = (TextView) findViewById(ResUtil.getId(context,
                "abc_autologin_seconds_tv"));
        cancelButton = (Button) this.findViewById(ResUtil.getId(context,
                "abc_autologin_cancel_btn"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // cancel(), unlike dismiss(), fires the cancel listener below, so the button and
                // the back key both set the same flag.
                cancel();
            }
        });
        
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface arg0) {
                LoginView.sAutoLogin = true;
            }
        });
    }
    
    /**
     * 设置自动登录的倒计时秒数
     * 
     * @param seconds
     * 秒数
     */
    public void setSeconds(int seconds) {
        // Concatenation turns the int into text; passing the int to setText directly would look up
        // a string resource with that id.
        secondsText.setText("" + seconds);
    }
}
