/*
 * A base pay page that lays out one payment channel, lets the user enter an amount and apply a
 * coupon, and reports the payment outcome. createView inflates the layout, takes from
 * activity.chargeLists the ChargeItem whose pay type equals chargeType, and copies the activity's
 * CpPayment. It then binds and configures the views in initViews and calls the afterViewCreated
 * hook that subclasses fill. The text in moneyEdit and selectedCoupon are the shared state: each
 * change runs updateCouponInfo, which rewrites the info line and remainingAmount, and getPayAmount
 * reads that back. validateAmount guards a new payment, and pay reports an outcome and notifies
 * the activity.
 */
package com.abc.sdk.pay.common.views;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.util.DensityUtil;
import com.abc.sdk.common.util.StringUtil;
import com.abc.sdk.pay.PayActivity;
import com.abc.sdk.pay.PayPage;
import com.abc.sdk.pay.WebViewActivity;
import com.abc.sdk.pay.common.entity.ChargeItem;
import com.abc.sdk.pay.common.entity.Coupon;
import com.abc.sdk.pay.common.entity.CpPayment;
import com.abc.sdk.pay.common.entity.OrderIdRequest;
import com.abc.sdk.pay.common.entity.PayCallbackInfo;
import com.abc.sdk.pay.common.entity.PayRecord;
import com.abc.sdk.pay.common.tracking.PayReportThread;
import com.abc.sdk.pay.common.tracking.PayToast;
import com.abc.sdk.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class PayDetailView extends PayPage {

    protected PayActivity activity;
    protected LinearLayout cannotPayLayout;
    protected RelativeLayout moneyLayout;
    protected LinearLayout cardLayout;
    protected RelativeLayout couponLayout;
    protected LinearLayout couponInfoLayout;
    protected LinearLayout smsChannelLayout;
    protected LinearLayout smsInfoLayout;
    protected LinearLayout confirmLayout;

    protected PayGridView payGrid;
    protected EditText cardNumEdit;
    protected ImageView cardNumImg;
    protected EditText cardPwdEdit;
    protected ImageView cardPwdImg;
    protected EditText moneyEdit;
    protected ImageView moneyImg;
    protected ImageView chargeMoneyImg;
    protected EditText couponEdit;
    protected ImageView couponImg;
    protected ImageView chargeCouponImg;
    protected TextView couponInfoText;
    protected Button confirmButton;
    protected TextView helpText;

    protected CheckBox checkBox;

    /**
     * The pay type this page serves; createView matches it against ChargeItem.getPayType.
     */
    protected int chargeType;
    protected ChargeItem chargeItem;
    protected CpPayment cpPayment;
    /**
     * The coupon applied to the amount, or null when none is used. Null makes getPayAmount fall
     * back to the entered text.
     */
    protected Coupon selectedCoupon;
    /**
     * The amount left to pay after the coupon, as last computed by updateCouponInfo. It is only
     * written while a coupon is selected, and getPayAmount reads it only then.
     */
    protected int remainingAmount;
    protected OrderIdRequest payOrder;
    protected View rootView;
    protected Dialog dialog;

    public PayDetailView(PayActivity activity, int chargeType) {
        this.activity = activity;
        this.chargeType = chargeType;
    }

    @Override
    public View createView() {
        rootView= LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity,"abc_pay_paydetail_view"),null);
        // The first match wins. initViews and setCurrentOrder dereference chargeItem, so
        // chargeLists must hold an item of this type.
        for(ChargeItem chargeItem : activity.chargeLists) {
            if (chargeItem.getPayType() == chargeType) {
                this.chargeItem = chargeItem;
                break;
            }
        }
        this.cpPayment=activity.cppayment;
        initViews();
        // afterViewCreated runs after every view is bound and the coupon state is set, so
        // subclasses can rely on those fields.
        afterViewCreated();
        return rootView;
    }



    /**
     * initialize all views and and set data automatic
     */
    private void initViews(){
        cannotPayLayout= (LinearLayout)rootView.findViewById(ResUtil.getId(activity,"abc_cannot_pay_ll"));
        moneyLayout= (RelativeLayout) rootView.findViewById(ResUtil.getId(activity,"abc_pay_money_layout"));
        couponLayout= (RelativeLayout) rootView.findViewById(ResUtil.getId(activity,"abc_pay_coupon_layout"));
        couponInfoLayout= (LinearLayout) rootView.findViewById(ResUtil.getId(activity,"abc_paydetail_couponinfo_layout"));
        cardLayout= (LinearLayout) rootView.findViewById(ResUtil.getId(activity,"abc_pay_card_layout"));
        smsChannelLayout= (LinearLayout) rootView.findViewById(ResUtil.getId(activity,"abc_sms_channel_layout"));
        smsInfoLayout= (LinearLayout) rootView.findViewById(ResUtil.getId(activity,"abc_sms_pay_info_layout"));
        confirmLayout= (LinearLayout) rootView.findViewById(ResUtil.getId(activity,"abc_paydetail_confirm_layout"));

        payGrid= (PayGridView) rootView.findViewById(ResUtil.getId(activity,"abc_pay_detail_smschannel"));

        cardNumEdit= (EditText) rootView.findViewById(ResUtil.getId(activity,"abc_paydetail_cardnum"));
        cardNumEdit.setOnFocusChangeListener(focusListener);
        cardNumImg= (ImageView) rootView.findViewById(ResUtil.getId(activity,"abc_paydetail_cardnum_img"));

        cardPwdEdit= (EditText) rootView.findViewById(ResUtil.getId(activity,"abc_paydetail_cardpwd"));
        cardPwdEdit.setOnFocusChangeListener(focusListener);
        cardPwdImg= (ImageView) rootView.findViewById(ResUtil.getId(activity,"abc_paydetail_cardpwd_img"));

        moneyEdit= (EditText) rootView.findViewById(ResUtil.getId(activity,"abc_paydetail_money"));
        moneyEdit.setOnFocusChangeListener(focusListener);
        moneyImg= (ImageView) rootView.findViewById(ResUtil.getId(activity,"abc_paydetail_money_img"));
        chargeMoneyImg= (ImageView) rootView.findViewById(ResUtil.getId(activity,"abc_pay_chargemoney"));
        chargeCouponImg= (ImageView) rootView.findViewById(ResUtil.getId(activity,"abc_pay_chargecoupon"));

        couponEdit= (EditText) rootView.findViewById(ResUtil.getId(activity,"abc_paydetail_coupon"));
        couponInfoText= (TextView) rootView.findViewById(ResUtil.getId(activity,"abc_paydetail_couponinfo"));
        confirmButton= (Button) rootView.findViewById(ResUtil.getId(activity,"abc_paydetail_confirm"));
        helpText= (TextView) rootView.findViewById(ResUtil.getId(activity,"abc_paydetail_help"));


        checkBox= (CheckBox) rootView.findViewById(ResUtil.getId(activity,"abc_paydetail_cbox"));
        // Checking restores the first coupon, with the info and the pay amount recomputed for the
        // amount entered; unchecking clears it.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    selectedCoupon=activity.couponList[0];
                    refreshCouponInfo();
                    couponInfoText.setVisibility(View.VISIBLE);
                    couponLayout.setVisibility(View.VISIBLE);
                }else{
                    selectedCoupon=null;
                    couponInfoText.setVisibility(View.GONE);
                    couponLayout.setVisibility(View.GONE);
                }
            }
        });

        // Pay types 6, 3 and 7 show the card number and password inputs together with the amount
        // and confirm rows. Type 17 shows only the channel grid and its info, hiding the amount
        // and confirm rows. Every other type shows just the amount and confirm rows.
        if(chargeItem.getPayType() == 6
                ||chargeItem.getPayType() == 3
                || chargeItem.getPayType() == 7) {
            smsChannelLayout.setVisibility(View.GONE);
            smsInfoLayout.setVisibility(View.GONE);
            cardLayout.setVisibility(View.VISIBLE);
            moneyLayout.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.VISIBLE);
        }else if(chargeItem.getPayType() == 17){     //如果是短信渠道
            smsChannelLayout.setVisibility(View.VISIBLE);
            smsInfoLayout.setVisibility(View.VISIBLE);
            cardLayout.setVisibility(View.GONE);
            moneyLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.GONE);
        }else{
            smsChannelLayout.setVisibility(View.GONE);
            smsInfoLayout.setVisibility(View.GONE);
            cardLayout.setVisibility(View.GONE);
            moneyLayout.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.VISIBLE);
        }
        // This is filled before the TextWatcher below is added, so the initial text does not
        // trigger refreshCouponInfo. The coupon info is computed explicitly further down instead.
        moneyEdit.setText(String.valueOf(cpPayment.getAmount()));

        // When coupons are available, the first one is preselected and the info line is computed
        // for the initial amount. For example, amount 30 with a coupon of 10 shows a discount of
        // 10 and 20 to pay.
        if(activity.couponList != null && activity.couponList.length !=0){
            couponLayout.setVisibility(View.VISIBLE);
            couponInfoLayout.setVisibility(View.VISIBLE);
            selectedCoupon=activity.couponList[0];
            showCoupon(selectedCoupon);
            updateCouponInfo(Integer.parseInt(moneyEdit.getText().toString().trim()));
        }else{
            selectedCoupon=null;
            couponLayout.setVisibility(View.GONE);
            couponInfoLayout.setVisibility(View.GONE);
        }

        // Help text is shown only when it is non-empty, and it is rendered as HTML.
        if(chargeItem.getHelpInfo() != null && !"".equals(chargeItem.getHelpInfo())){
            helpText.setText(Html.fromHtml(chargeItem.getHelpInfo()));
        }

        // The amount is locked only when it is non-zero and the fixed flag is non-zero. The field
        // and the amount picker image are then disabled, leaving the preset amount in place.
        if(cpPayment.getAmount()!=0 && cpPayment.getFixedFlag() != 0){//if set amount
            moneyEdit.setEnabled(false);
            chargeMoneyImg.setEnabled(false);
        }

        chargeCouponImg.setOnClickListener(clickListener);
        SdkBaseInfo.getUserAgreementUrl(activity.getBaseContext());


        // Any change to the text, typed or set in code, recomputes the coupon info.
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshCouponInfo();
            }
        });

    }


    /**
     * Recomputes the coupon info for the amount entered. Text that checkInput would refuse (empty,
     * not a number, over four digits) leaves it as it was.
     */
    private void refreshCouponInfo() {
        String text = moneyEdit.getText().toString().trim();
        if (StringUtil.isShortNumber(text)) {
            updateCouponInfo(Integer.parseInt(text));
        }
    }

    /**
     * Splits amount into the discount and the rest to pay. A coupon larger than the amount is
     * capped at it: amount 5 with a coupon of 10 shows discount 5 and pays 0, while amount 30 with
     * a coupon of 10 shows 10 and pays 20. Without a coupon the discount is 0, the whole amount
     * shows as payable, and remainingAmount is left untouched.
     */
    protected void updateCouponInfo(int amount){
        int couponAmount=0;
        int payAmount=amount;
        if(selectedCoupon != null) {
            couponAmount = selectedCoupon.getAmount();
            if (amount >= couponAmount) {
                payAmount = amount - couponAmount;
            }else {
                couponAmount=amount;
                payAmount = 0;
            }
            remainingAmount=payAmount;
        }
        // The string resource is filled with the discount and then the payable amount, and the
        // result is parsed as HTML.
        couponInfoText.setText(Html.fromHtml(String.format(activity.getResources().getString(ResUtil.getStringId(activity, "abc_coupon_info")),couponAmount, payAmount)));
    }

    /**
     * show selected coupon info
     * @param selectedCoupon
     */
    protected void showCoupon(Coupon selectedCoupon) {
        Bitmap moneyBitmap = BitmapFactory.decodeResource(activity.getResources(), ResUtil.getDrawableId(activity,"abc_pay_money_bg_sel"));
        // The background bitmap is scaled to 20dp square and spanned over all four characters of a
        // placeholder word. That word is drawn as this icon, aligned to the text baseline.
        ImageSpan span = new ImageSpan(DensityUtil.scaleBitmap(moneyBitmap, DensityUtil.dip2px(activity, 20), DensityUtil.dip2px(activity, 20)), ImageSpan.ALIGN_BASELINE);
        SpannableString spannableString = new SpannableString("face");
        spannableString.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // setText replaces any earlier coupon text. The icon and the coloured amount are then
        // appended after the name and its four-space gap.
        couponEdit.setText(selectedCoupon.getName()+"    ");
        couponEdit.append(spannableString);
        couponEdit.append(Html.fromHtml("<font color=\"#EB6A28\">" + selectedCoupon.getAmount() + "</font>"));
    }



    /**
     * 付款
     * @param order
     * @param payRecord
     * @param success
     */
    protected void pay(OrderIdRequest order,PayRecord payRecord,Boolean success){
        // The report thread starts for both outcomes, before the user is told anything.
        new PayReportThread(activity,order,payRecord).start();

        if(success) {
            final PayCallbackInfo payCallbackInfo = new PayCallbackInfo();
            payCallbackInfo.statusCode = 0;
            // money is the text in moneyEdit, the amount before any coupon deduction. parseDouble
            // throws NumberFormatException if that text is not a number.
            payCallbackInfo.money = Double.parseDouble(moneyEdit.getText().toString());
            payCallbackInfo.desc = activity.getResources().getString(ResUtil.getStringId(activity, "abc_pay_success_des"));
            activity.callback(payCallbackInfo);
        }else{
            // On failure the user only sees a toast; activity.callback is not called.
            showMessage(activity.getResources().getString(ResUtil.getStringId(activity,"abc_pay_fail")));
        }
    }


    /**
     * While currentOrder is non-empty, validateAmount rejects a new payment. The channel of the
     * order is the one the next pay page opens on.
     */
    public void setCurrentOrder(String orderId) {
        activity.currentOrder = orderId;
        PayToast.saveLastPayType(activity, chargeItem.getPayType());
    }


    /**
     * 点击事件
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids are looked up by resource name on every click and compared with the clicked
            // view's id. A view matching neither branch is ignored.
            int id=v.getId();
            //for open the user service layout
            if(id==ResUtil.getId(activity,"abc_paydetail_userservice_tv")){

                // The agreement URL is read again at click time and opened in WebViewActivity.
                String userServiceUrl = SdkBaseInfo.getUserAgreementUrl(activity.getBaseContext());
                WebViewActivity.start(activity, null, 0, userServiceUrl, null);

            //for choose coupon
            }else if(id==ResUtil.getId(activity,"abc_pay_chargecoupon")){
                showCouponChooser();
            }
        }
    };



    /**
     * 聚焦变化事件
     */
    private View.OnFocusChangeListener focusListener=new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Swaps the icon next to a field to its selected drawable when the field gains focus,
            // and back to the normal one when focus leaves. Views with other ids change nothing.
            int id=v.getId();
            ImageView curImageView;

            if(id == ResUtil.getId(activity,"abc_paydetail_cardnum")){
                curImageView=cardNumImg;
                if(hasFocus)
                    curImageView.setBackgroundDrawable(activity.getResources().getDrawable
                            (ResUtil.getDrawableId(activity, "abc_pay_card_sel")));
                else
                    curImageView.setBackgroundDrawable(activity.getResources().getDrawable
                            (ResUtil.getDrawableId(activity, "abc_pay_card")));
            }else if(id == ResUtil.getId(activity,"abc_paydetail_cardpwd")){
                curImageView=cardPwdImg;
                if(hasFocus)
                    curImageView.setBackgroundDrawable(activity.getResources().getDrawable
                            (ResUtil.getDrawableId(activity, "abc_img_lock_sel")));
                else
                    curImageView.setBackgroundDrawable(activity.getResources().getDrawable
                            (ResUtil.getDrawableId(activity, "abc_img_lock")));
            }else if(id == ResUtil.getId(activity,"abc_paydetail_money")){
                curImageView=moneyImg;
                if(hasFocus)
                    curImageView.setBackgroundDrawable(activity.getResources().getDrawable
                            (ResUtil.getDrawableId(activity, "abc_pay_money_bg_sel")));
                else
                    curImageView.setBackgroundDrawable(activity.getResources().getDrawable
                            (ResUtil.getDrawableId(activity, "abc_pay_money_bg")));
            }else if(id == ResUtil.getId(activity,"abc_paydetail_coupon")){
                curImageView=couponImg;
                if(hasFocus)
                    curImageView.setBackgroundDrawable(activity.getResources().getDrawable
                            (ResUtil.getDrawableId(activity, "abc_pay_coupon_bg_sel")));
                else
                    curImageView.setBackgroundDrawable(activity.getResources().getDrawable
                            (ResUtil.getDrawableId(activity, "abc_pay_coupon_bg")));
            }

        }
    };




    /**
     * show message
     * @param message
     */
    protected void showMessage(String message){
        PayToast.show(activity,message);
    }

    /**
     * 显示充值金额选择面板
     */
    protected void showCouponDialog(){
        List<String> amounts=new ArrayList<String>();
        // The amount list is a comma-separated string. Each entry is trimmed and its last two
        // characters are dropped, so "5000" becomes "50". An entry shorter than two characters
        // after trimming makes substring throw.
        String amountStr=chargeItem.getAmountList();
        if(amountStr!=null) {
            String[] entries = amountStr.split(",");
            if(entries!=null){
                for(String x:entries){
                    amounts.add(x.trim().substring(0,x.trim().length()-2));
                }
            }
        }
        // A null amount list leaves nothing to pick, so the user gets a toast and no dialog opens.
        if(amounts.size()==0){
            showMessage(activity.getResources().getString(ResUtil.getStringId(activity,"abc_pay_amount_not_select")));
            return;
        }
        // The picker is given moneyEdit itself, not a copy of its text.
        AmountPickerDialog chargeDialog = new AmountPickerDialog(activity, amounts,moneyEdit);
        chargeDialog.show();
    }


    /**
     * 验证金额
     * @return
     */
    public boolean validateAmount(){
        // Checks run in order and stop at the first failure, each with its own toast: first a
        // payment already in progress, then an empty amount, then an amount that is not a short
        // number.
        if(!TextUtils.isEmpty(activity.currentOrder)){
            showMessage(activity.getResources().getString(ResUtil.getStringId(activity,"abc_pay_status_processing")));
            return false;
        }

        // The emptiness test uses the untrimmed text, so blank text passes it and is left to the
        // format check.
        if(TextUtils.isEmpty(moneyEdit.getText().toString())){
            showMessage(activity.getResources().getString(ResUtil.getStringId(activity,"abc_pay_paymoney_not_null")));
            return false;
        }
        if(!StringUtil.isShortNumber(moneyEdit.getText().toString())){
            showMessage(activity.getResources().getString(ResUtil.getStringId(activity, "abc_pay_paymoney_not_format")));
            return false;
        }
        return true;
    }



    protected String getPayAmount(){
        // With a coupon, this returns remainingAmount from the last updateCouponInfo, for example
        // "20" for amount 30 and a coupon of 10. Otherwise it returns the raw, untrimmed text of
        // moneyEdit.
        if(selectedCoupon !=null){
            return ""+remainingAmount;
        }else {
            return moneyEdit.getText().toString();
        }
    }

    /**
     * showCouponChooser
     */
    protected void showCouponChooser(){
        Coupon[] payCoupons=activity.couponList;
        // The coupon array is copied into a list for the dialog. couponList must be non-null, or
        // reading its length throws.
        List<Coupon> couponList=new ArrayList<>(payCoupons.length);
        for(Coupon coupon:payCoupons){
            couponList.add(coupon);
        }
        CouponDialog couponDialog=new CouponDialog(activity, couponList, new CouponDialog.CouponSelectListener() {
            @Override
            public void onCouponSelected(Coupon coupon) {
                // A chosen coupon replaces the current one and is shown in couponEdit, and the
                // info is recomputed for the current amount.
                if(coupon !=null) {
                    selectedCoupon=coupon;
                    showCoupon(selectedCoupon);
                    refreshCouponInfo();
                }else{
                    // Once selectedCoupon is null, getPayAmount falls back to the entered amount,
                    // and the info shows no discount.
                    selectedCoupon=null;
                    couponEdit.setText(activity.getResources().getString(ResUtil.getStringId(activity,"abc_coupon_no_use")));
                    refreshCouponInfo();
                }
            }
        });
        couponDialog.show();
    }
}
