/*
 * Shows a non-cancelable dialog asking the user to accept the privacy terms. It loads
 * SdkSettings.USER_PRIVACY_URL into a WebView and shows links to the user agreement and the
 * privacy policy depending on which URLs SdkBaseInfo holds. Refusing records a click event,
 * reports false to the callback and then kills the app process. Agreeing records a click event and
 * reports true: at once in mode 0, and in any other mode only after
 * ActivationManager.requestIdentify finishes. Link taps open ManagementCenterActivity on the
 * matching page. View ids are resolved by resource name through ResUtil and kept in fields so
 * onClick can dispatch on them.
 */
package com.abc.sdk.privacy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.login.ManagementCenterActivity;
import com.abc.sdk.login.views.ViewId;
import com.abc.sdk.privacy.manager.ActivationManager;
import com.abc.sdk.privacy.manager.PrivacyDialogManager;
import com.abc.sdk.utils.ResUtil;
import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.plugin.point.entity.ClickData;

public class PrivacyDialog extends Dialog implements View.OnClickListener {

    private PrivacyDialogManager.PrivacyCallback callback;
    private WebView webView;
    private int protocolId;
    private int childId;
    private int refuseId;
    private View termsLayout;
    private TextView protocolText;
    private TextView childText;
    private TextView regText;
    private int agreeId;
    private Activity activity;
    private int mode;
    private TextView titleText;
    private int regTextId;

    public PrivacyDialog(Activity context, int mode, PrivacyDialogManager.PrivacyCallback callback) {
        super(context);

        // ColorDrawable(0) is fully transparent, so the window adds no background of its own
        // around the layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // requestWindowFeature must be called before setContentView; Android rejects feature
        // requests after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(context, "abc_privacy_dialog"));
        // With cancel disabled, the back key and outside touches cannot close the dialog, so the
        // user has to choose agree or refuse.
        setCancelable(false);

        this.callback = callback;
        this.activity = context;
        this.mode = mode;

        TextView description = (TextView) findViewById(ResUtil.getId(context, "abc_privacy_des"));
        agreeId = ResUtil.getId(context, "abc_privacy_agree");
        Button agreeButton = (Button) findViewById(agreeId);
        refuseId = ResUtil.getId(context, "abc_privacy_refuse");
        Button refuseButton = (Button) findViewById(refuseId);

        agreeButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
        webView = (WebView) findViewById(ResUtil.getId(context, "abc_privacy_web_des"));
        webView.loadUrl(SdkSettings.USER_PRIVACY_URL);

        termsLayout = findViewById(ResUtil.getId(context, "abc_reg_terms_layout"));
        // The clickable views' ids are stored because onClick identifies the tapped view by
        // comparing view.getId() against these fields.
        regTextId = ResUtil.getId(getContext(), "abc_reg_txt");
        regText = (TextView) findViewById(regTextId);
        regText.setOnClickListener(this);
        regText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        protocolId = ResUtil.getId(getContext(), "abc_private_agreement_protocal");
        protocolText = (TextView) findViewById(protocolId);
        protocolText.setOnClickListener(this);
        protocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        childId = ResUtil.getId(getContext(), "abc_child_agreement");
        childText = (TextView) findViewById(childId);
        childText.setOnClickListener(this);
        childText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // sessionUrl is the user agreement URL and accountUrl is the private policy URL, both as
        // stored by ProtocolResponse.
        String sessionUrl = SdkBaseInfo.getUserAgreementUrl(getContext());
        String accountUrl = SdkBaseInfo.getPrivateUrl(getContext());

        titleText = (TextView) findViewById(ResUtil.getId(getContext(), "abc_agreement_and_title"));
        // The terms layout is shown when at least one URL is non-empty, the title only when both
        // are, and each link only when its own URL is non-empty. For example, if only the private
        // URL is set, the layout and protocolText are visible while the title and regText are
        // gone.
        if ((sessionUrl != null && !"".equals(sessionUrl)) || (accountUrl != null && !"".equals(accountUrl))) {
            termsLayout.setVisibility(View.VISIBLE);
        } else {
            termsLayout.setVisibility(View.GONE);
        }

        if ((sessionUrl != null && !"".equals(sessionUrl)) && (accountUrl != null && !"".equals(accountUrl))) {
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }

        if (sessionUrl != null && !"".equals(sessionUrl)) {
            regText.setVisibility(View.VISIBLE);
        } else {
            regText.setVisibility(View.GONE);
        }
        if (accountUrl != null && !"".equals(accountUrl)) {
            protocolText.setVisibility(View.VISIBLE);
        } else {
            protocolText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The click event carries the VIP level turned into a string. The callback runs before
        // killProcess so the listener can dismiss the dialog and react first; killProcess then
        // ends the whole app process.
        if (refuseId == id) {
            Point.doCLICK(activity, new ClickData("EV-ClickUPAL01", SessionPrefs.getVipLevel(activity) + ""));
            callback.onResult(false);
            Process.killProcess(Process.myPid());
        } else if (agreeId == id) {
            Point.doCLICK(activity, new ClickData("EV-ClickUPAL02", SessionPrefs.getVipLevel(activity) + ""));
            // Mode 0 accepts right away. Any other mode first sends an identify request with flag
            // true and reports true once it completes, ignoring the value it reports, so a failed
            // request still counts as agreement.
            if (mode == 0) {
                callback.onResult(true);
            } else {
                ActivationManager.getInstance().requestIdentify(activity, true, new ActivationManager.ActivationCallback() {
                    @Override
                    public void onResult(boolean value) {
                        callback.onResult(true);
                    }
                });
            }
        } else if (regTextId == id) {
            Intent intent = new Intent(getContext(), ManagementCenterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The view-id extra selects which page ManagementCenterActivity shows.
            intent.putExtra(ManagementCenterActivity.VIEW_ID_EXTRA, ViewId.USER_PROTOCOL_VIEW_ID.getValue());
            activity.startActivity(intent);
        } else if (protocolId == id) {
            Intent intent = new Intent(getContext(), ManagementCenterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(ManagementCenterActivity.VIEW_ID_EXTRA, ViewId.PRIVATE_PROTOCOL_VIEW_ID.getValue());
            activity.startActivity(intent);
        } else if (childId == id) {
            Intent intent = new Intent(getContext(), ManagementCenterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(ManagementCenterActivity.VIEW_ID_EXTRA, ViewId.CHILD_RULE_VIEW_ID.getValue());
            activity.startActivity(intent);
        }
    }
}
