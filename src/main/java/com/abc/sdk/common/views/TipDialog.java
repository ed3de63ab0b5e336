/*
 * Single-button notice dialog that shows HTML text and reports SUCCESS through Callback when its
 * OK button is pressed. The constructor prepares a transparent, title-less window that the back
 * key cannot cancel. initViews then inflates the layout by resource name through ResUtil and
 * renders the caller's content with Html.fromHtml. When that content is null or empty, the
 * built-in defaultContent is rendered instead. If setup fails, the dialog reports CANCEL with a
 * message.
 */
package com.abc.sdk.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.abc.sdk.common.util.Logger;
import com.abc.sdk.utils.ResUtil;

/**
 * 未成年模式提示框
 */
public class TipDialog extends Dialog implements View.OnClickListener {
    private Button spareButton, okButton;

    private TextView contentView;

    /**
     * Fallback body used when the constructor gets no content; it goes through Html.fromHtml, so
     * its tags and entities take effect.
     */
    private String defaultContent = "<h4 id=\"user-content-请注意您目前为未成年人账号已被纳入防沉迷系统根据国家新闻出版署关于防止未成年人沉迷网络游戏的通知对您有以下限制\">请注意，您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，对您有以下限制:</h4>  <p><strong>&#12288游戏登录</strong></p>  <ol>   <li>&#12288&#12288 1) 每日22时至次日8时，不能登录游戏。</li> <br>  <li>&#12288&#12288 2) 法定节假日每日累计不得超过3小时，其它时间每日累计不得超过1.5小时。</li> <br> </ol>  <p><strong>&#12288游戏充值</strong></p>  <ol>   <li>&#12288&#12288 1) 未满8周岁的用户，不得提供游戏充值服务。</li> <br>  <li>&#12288&#12288 2) 8周岁以上未满16周岁的用户，单次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币。</li> <br>  <li>&#12288&#12288 3) 16周岁以上未满18周岁的用户，单次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币。</li> <br> </ol> ";

    public interface Callback {
        /**
         * msg is null on SUCCESS and carries an error text on the CANCEL sent from initViews.
         */
        void onResult(Outcome result, String msg);
    }

    public enum Outcome {
        SUCCESS, CANCEL
    }

    private Activity activity;
    private Callback callback;

    public TipDialog(Activity activity, String content, Callback callback) {
        super(activity);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature has to precede the setContentView call made in initViews.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);
        this.activity = activity;
        this.callback = callback;
        initViews(activity, content);
    }

    private void initViews(Context context, String content) {
        LayoutInflater inflater = LayoutInflater.from(context);
        try {
            View view = inflater.inflate(ResUtil.getLayoutId(context, "abc_tip_dialog_view"), null);
            this.setContentView(view);
            okButton = (Button) view.findViewById(ResUtil.getId(context, "abc_tip_dialog_view_ok"));
            okButton.setOnClickListener(this);
            contentView = (TextView) view.findViewById(ResUtil.getId(context, "abc_tip_dialog_view_content"));
            // TextUtils.isEmpty treats both null and "" as empty, so either one selects
            // defaultContent.
            contentView.setText(Html.fromHtml(!TextUtils.isEmpty(content) ? content : defaultContent));
        } catch (Exception e) {
            Logger.error("UI hava a problem");
            callback.onResult(Outcome.CANCEL, "UI hava a problem");
            this.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the OK button has a listener. The dialog dismisses after reporting SUCCESS, and any
        // other id returns with no effect.
        if (v.getId() == ResUtil.getId(getContext(), "abc_tip_dialog_view_ok")) {
            callback.onResult(Outcome.SUCCESS, null);
            this.dismiss();
        } else {
            return;
        }
    }
}
