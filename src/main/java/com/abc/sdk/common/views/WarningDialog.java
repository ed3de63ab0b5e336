/*
 * Two-button warning dialog that reports OK as SUCCESS and the cancel button as CANCEL through
 * Callback, then records the click as an analytics event through Point. Construction follows the
 * other dialogs: a transparent, title-less window that the back key cannot cancel, with layout and
 * ids resolved by name through ResUtil. The body comes from SdkBaseInfo.getKfUrl, rendered as HTML
 * when it is non-empty. A failure during setup reports CANCEL with an error message and dismisses.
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

import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.utils.ResUtil;
import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.plugin.point.entity.ClickData;

public class WarningDialog extends Dialog implements View.OnClickListener {
    private Button okButton, cancelButton;
    private TextView contentView;

    public interface Callback {
        /**
         * @param result 结果：SUCCESS,CANCEL
         * @param msg    回传信息
         */
        void onResult(Outcome result, String msg);
    }

    public enum Outcome {
        SUCCESS, CANCEL
    }

    private Activity activity;
    private Callback callback;

    public WarningDialog(Activity activity, Callback callback) {
        super(activity);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature has to precede the setContentView call made in initViews.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);
        this.activity = activity;
        this.callback = callback;
        initViews(activity);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        try {
            View view = inflater.inflate(ResUtil.getLayoutId(context, "abc_warning_dialog_view"), null);
            this.setContentView(view);
            okButton = (Button) view.findViewById(ResUtil.getId(context, "abc_warn_dialog_view_ok"));
            okButton.setOnClickListener(this);
            cancelButton = (Button) view.findViewById(ResUtil.getId(context, "abc_warn_dialog_view_cancel"));
            cancelButton.setOnClickListener(this);
            contentView = (TextView) view.findViewById(ResUtil.getId(context, "abc_warn_dialog_view_content"));
            String content = SdkBaseInfo.getKfUrl(getContext());
            // A null or empty result keeps the layout's default body text.
            if (!TextUtils.isEmpty(content)) {
                contentView.setText(Html.fromHtml(content));
            }

        } catch (Exception e) {
            Logger.error("UI hava a problem");
            callback.onResult(Outcome.CANCEL, "UI hava a problem");
            this.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // For either button the order is: callback, then dismiss, then the click event. msg is
        // null in both cases. Clicks from other views return without doing anything.
        if (v.getId() == ResUtil.getId(getContext(), "abc_warn_dialog_view_ok")) {
            callback.onResult(Outcome.SUCCESS, null);
            this.dismiss();
            // ClickData carries the event code and the VIP level from SessionPrefs, turned into a
            // string by concatenation with "".
            Point.doCLICK(getContext(), new ClickData("EV-ClickRNTP01", "" + SessionPrefs.getVipLevel(getContext())));
        } else if (v.getId() == ResUtil.getId(getContext(), "abc_warn_dialog_view_cancel")) {
            callback.onResult(Outcome.CANCEL, null);
            this.dismiss();
            Point.doCLICK(getContext(), new ClickData("EV-ClickRNTP02", "" + SessionPrefs.getVipLevel(getContext())));
        } else {
            return;
        }
    }
}
