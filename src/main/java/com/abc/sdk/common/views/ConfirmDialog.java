/*
 * Modal two-button confirmation dialog that reports the user's choice through Callback. The
 * constructor makes the window background transparent, drops the title bar and turns off back-key
 * cancelling. It then calls initViews, which inflates the layout and finds the views by resource
 * name through ResUtil. When SdkBaseInfo.getKfUrl returns text, initViews renders it as HTML in
 * the body. setTitle, setContent and the two visibility setters act on those inflated views.
 * onClick maps the pressed button to CONFIRM or CANCEL and then dismisses.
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
import android.widget.Space;
import android.widget.TextView;

import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.utils.ResUtil;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private Button confirmButton, cancelButton;
    private Space spacer;
    private TextView titleView, contentView;


    public enum Result {
        CONFIRM, CANCEL
    }

    public interface Callback {
        void onResult(Result r);
    }

    private Activity activity;
    private Callback callback;

    public ConfirmDialog(Activity activity, Callback callback) {
        super(activity);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature has to come before setContentView, which initViews calls next.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);
        this.activity = activity;
        this.callback = callback;

        initViews(activity);
    }

    /**
     * The spacer between the buttons shows only while both buttons are visible, so a lone button
     * has no gap beside it.
     */
    private void updateSpacerVisibility() {
        spacer.setVisibility((confirmButton.getVisibility() == View.GONE || cancelButton.getVisibility() == View.GONE) ? View.GONE : View.VISIBLE);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        try {
            View view = inflater.inflate(ResUtil.getLayoutId(context, "abc_confirm_dialog_view"), null);
            this.setContentView(view);
            confirmButton = (Button) view.findViewById(ResUtil.getId(context, "abc_confirm_dialog_view_conform"));
            confirmButton.setOnClickListener(this);

            cancelButton = (Button) view.findViewById(ResUtil.getId(context, "abc_confirm_dialog_view_cancel"));
            cancelButton.setOnClickListener(this);

            spacer = (Space) view.findViewById(ResUtil.getId(context, "abc_confirm_dialog_view_space"));

            titleView = (TextView) view.findViewById(ResUtil.getId(context, "abc_confirm_dialog_view_title"));
            contentView = (TextView) view.findViewById(ResUtil.getId(context, "abc_confirm_dialog_view_content"));
            String content = SdkBaseInfo.getKfUrl(getContext());
            // The body is replaced only when getKfUrl returns a non-empty string; otherwise the
            // layout's own text stays.
            if (!TextUtils.isEmpty(content)) {
                contentView.setText(Html.fromHtml(content));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("UI hava a problem");
            callback.onResult(Result.CANCEL);
            this.dismiss();
        }
    }

    /**
     * Writes to the layout's own title TextView, because the window title bar was removed in the
     * constructor.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setCancelVisible(boolean b) {
        cancelButton.setVisibility(b ? View.VISIBLE : View.GONE);
        updateSpacerVisibility();
    }

    /**
     * Sets plain text, unlike the HTML rendering in initViews, and replaces whatever that set.
     */
    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setConfirmVisible(boolean b) {
        confirmButton.setVisibility(b ? View.VISIBLE : View.GONE);
        updateSpacerVisibility();
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by name again on every click and compared with the clicked view's id.
        // Clicks from any other view return without a callback or dismiss.
        if (v.getId() == ResUtil.getId(getContext(), "abc_confirm_dialog_view_conform")) {
            callback.onResult(Result.CONFIRM);
        } else if (v.getId() == ResUtil.getId(getContext(), "abc_confirm_dialog_view_cancel")) {
            callback.onResult(Result.CANCEL);
        } else {
            return;
        }
        this.dismiss();
    }
}
