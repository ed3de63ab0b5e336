/*
 * A pay page that shows the activity's help text rendered as HTML, with empty text when helpInfo
 * is null.
 */
package com.abc.sdk.pay.common.views;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.abc.sdk.pay.PayActivity;
import com.abc.sdk.pay.PayPage;
import com.abc.sdk.utils.ResUtil;

public class PayHelpView extends PayPage {

    protected PayActivity activity;
    protected TextView helpText;

    public PayHelpView(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public View createView() {
        View view= LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity,"abc_pay_help_view"),null);
        helpText=(TextView)view.findViewById(ResUtil.getId(activity,"abc_pay_help"));
        helpText.setText(Html.fromHtml(activity.helpInfo != null ? activity.helpInfo:""));
        afterViewCreated();
        return view;
    }

    /**
     * Does nothing, so the call to afterViewCreated in createView adds no setup after the help
     * text is set.
     */
    @Override
    public void afterViewCreated(){}
}
