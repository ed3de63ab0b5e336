/*
 * A payment page that charges through the mobile QQ wallet. createView picks the ChargeItem whose
 * pay type equals chargeId, inflates the layout and runs initViews. initViews shows either the pay
 * area or a cannot-pay area, prefills the amount from the CP payment and locks it when that
 * payment is fixed, and shows help text when there is any. The arrow opens a picker of preset
 * amounts. The pay button validates the amount, requests an order in the background behind a
 * cancelable waiting dialog, and passes the server's pay data to mobile QQ as a PayApi, or
 * otherwise shows a toast. signPayApi can compute an HMAC-SHA1 signature locally.
 */
package com.abc.sdk.pay.qq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.JsonParser;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.StringUtil;
import com.abc.sdk.common.views.WaitingDialog;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.pay.PayActivity;
import com.abc.sdk.pay.PayPage;
import com.abc.sdk.pay.common.entity.ChargeItem;
import com.abc.sdk.pay.common.entity.CpPayment;
import com.abc.sdk.pay.common.entity.OrderIdRequest;
import com.abc.sdk.pay.common.entity.OrderResponse;
import com.abc.sdk.pay.common.tracking.PayToast;
import com.abc.sdk.pay.common.views.AmountPickerDialog;
import com.abc.sdk.utils.ResUtil;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class QqPayPanel extends PayPage implements View.OnClickListener
{
	/**
	 * The activity's base context, used for the inflater and for resolving button IDs in onClick.
	 */
	private Context context;
	private LayoutInflater inflater;
	// qq\u652F\u4ED8\u4F7F\u7528\u7684\u5B9A\u9762\u9009\u62E9\u6846
	protected View payView;
	private LinearLayout cannotPayLayout;
	private LinearLayout canPayLayout;
	// \u4E0B\u62C9\u7BAD\u5934\u6309\u94AE
	private ImageView downArrowImg = null;

	// \u91D1\u989D\u8F93\u5165\u6846
	private ImageView moneyImg = null;
	private EditText moneyEdit = null;

	// \u53D1\u8D77\u652F\u4ED8\u6309\u94AE
	private Button payButton = null;

	// \u9519\u8BEF\u63D0\u793A
	private RelativeLayout reminderLayout = null;
	private TextView reminderText = null;
	/**
	 * The CP payment taken from the activity at construction. It supplies the prefilled amount and
	 * every order field except amount and charge type.
	 */
	private CpPayment payment;
	/**
	 * Stays null when no charge item matches chargeId; initViews and showChargeList both handle
	 * that case.
	 */
	private ChargeItem chargeItem;
	private PayActivity activity;
	/**
	 * The pay type this page serves. It is matched against activity.chargeLists and sent as the
	 * order's charge type.
	 */
	private int chargeId;
	private Dialog loadingDialog;
	private BackgroundTask<String> payTask;
	/**
	 * The latest order request, rebuilt on each submit and also published as activity.qqPay.
	 */
	private OrderIdRequest payInfo = null;
	IOpenApi openApi;
	public QqPayPanel(PayActivity activity, int chargeId)
	{
		super();
		this.activity = activity;
		context = activity.getBaseContext();
		inflater = LayoutInflater.from(context);
		this.chargeId = chargeId;
		// Created in the constructor, before initViews checks whether an app ID exists.
		openApi = OpenApiFactory.getInstance(activity, activity.qqAppId);
		payment = this.activity.cppayment;
	}

	@Override
	public void onShow()
	{

	}

	/**
	 * Must run after payView is inflated, because every lookup goes through it; createView keeps
	 * that order.
	 */
	private void initViews()
	{
		cannotPayLayout = (LinearLayout) payView.findViewById(ResUtil.getId(activity, "abc_cannot_pay_ll"));
		canPayLayout = (LinearLayout) payView.findViewById(ResUtil.getId(activity, "abc_can_pay_ll"));
		// The checks short-circuit, so mobile QQ is queried only when an app ID is set.
		if (activity.qqAppId == null || activity.qqAppId.equals("") || !openApi.isMobileQQInstalled() || !openApi.isMobileQQSupportApi("pay"))
		{
			canPayLayout.setVisibility(View.GONE);
			cannotPayLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			canPayLayout.setVisibility(View.VISIBLE);
			cannotPayLayout.setVisibility(View.GONE);
		}

		downArrowImg = (ImageView) payView.findViewById(ResUtil.getId(activity, "abc_wpay_downarrow_img"));
		downArrowImg.setOnClickListener(this);
		moneyImg = (ImageView) payView.findViewById(ResUtil.getId(activity, "abc_wpay_money_img"));
		moneyEdit = (EditText) payView.findViewById(ResUtil.getId(activity, "abc_wpay_money_et"));
		moneyEdit.setOnFocusChangeListener(focusListener);
		moneyEdit.setText("" + payment.getAmount());
		// Both the text field and the arrow are locked only when the amount is non-zero and the
		// fixed flag is set, so a zero amount stays editable.
		if (payment.getAmount() != 0 && payment.getFixedFlag() != 0)
		{
			moneyEdit.setEnabled(false);
			downArrowImg.setClickable(false);
		}
		payButton = (Button) payView.findViewById(ResUtil.getId(activity, "abc_weixin_pay_btn"));
		payButton.setOnClickListener(this);
		reminderLayout = (RelativeLayout) payView.findViewById(ResUtil.getId(activity, "abc_yyspay_reminder"));
		reminderText = (TextView) payView.findViewById(ResUtil.getId(activity, "abc_yys_help_info"));
		// Help is hidden when there is no item or its text is null or empty; otherwise the text is
		// rendered as HTML.
		if ((chargeItem == null) || (chargeItem.getHelpInfo() == null) || ("".equals(chargeItem.getHelpInfo())))
		{
			reminderLayout.setVisibility(View.GONE);
		}
		else
		{
			reminderLayout.setVisibility(View.VISIBLE);
			reminderText.setText(Html.fromHtml(chargeItem.getHelpInfo()));
		}

	}

	@Override
	public View createView()
	{
		// The first match wins. If nothing matches, chargeItem keeps its earlier value, which is
		// null on a new page.
		for (ChargeItem item : activity.chargeLists)
		{
			if (item.getPayType() == chargeId)
			{
				chargeItem = item;
				break;
			}
		}
		// Inflated with a null parent, so the root's layout parameters are not applied until the
		// caller attaches the view.
		payView = inflater.inflate(ResUtil.getLayoutId(activity, "abc_weixin_pay_view"), null);
		initViews();
		return payView;
	}
	
	/**
	 * Signs appId, bargainorId, nonce, an empty pubAcc and tokenId, in that fixed order, with
	 * HMAC-SHA1. The result goes into api.sig as Base64, and sigType is set to "HMAC-SHA1".
	 */
	public void signPayApi(PayApi api) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException{
		
		String appId = api.appId;
		String bargainorId = api.bargainorId;
		String nonce = api.nonce;
		String tokenId = api.tokenId;
		// This literal, trailing ampersand included, is used as the key bytes exactly as written.
		String appKey = "YOUR_QQ_APP_KEY&";
		
		
		byte[] keyBytes;
		keyBytes = appKey.getBytes("UTF-8");
		SecretKeySpec signingKey = new  SecretKeySpec(keyBytes, "HmacSHA1");
      
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);
               
        // Both the key order and the empty pubAcc are part of the signed text; for example, nonce
        // "n1" produces "…&nonce=n1&pubAcc=&tokenId=…". Changing either one changes the signature.
        String rawHmac = "appId=" + appId + "&bargainorId=" + bargainorId + "&nonce=" + nonce + "&pubAcc=" + "" + "&tokenId=" + tokenId;
               
        byte[] rawHmacBytes = rawHmac.getBytes("UTF-8");
      
        byte[] result = mac.doFinal(rawHmacBytes);
             
        // NO_WRAP keeps the Base64 signature on one line with no trailing newline.
        String encoded = Base64.encodeToString(result, Base64.NO_WRAP);
        
      //对签名进行Base64编码
      String sig  = encoded;
		
      api.sig = sig;
      
      api.sigType = "HMAC-SHA1";
	}

	protected void showToast(String str)
	{
		PayToast.show(activity, str);
	}

	/**
	 * \u63A7\u5236edittext\u98CE\u683C\u53D8\u5316
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
	{
		public void onFocusChange(View v, boolean hasFocus)
		{
			// Switches the amount image between its selected and normal backgrounds as focus
			// moves.
			if (hasFocus)
			{
				moneyImg.setBackgroundDrawable(activity.getResources().getDrawable(ResUtil.getDrawableId(activity, "abc_pay_money_bg_sel")));
			}
			else
			{
				moneyImg.setBackgroundDrawable(activity.getResources().getDrawable(ResUtil.getDrawableId(activity, "abc_pay_money_bg")));
			}
		}
	};

	/**
	 * \u5224\u65AD\u4ECB\u9690\u91D1\u989D\u662F\u5426\u5408\u6CD5
	 */
	public boolean checkAmount()
	{
		// Empty text and text that fails isShortNumber each show their own toast and return false.
		if (TextUtils.isEmpty(getAmountText()))
		{
			PayToast.show(activity, activity.getResources().getString(ResUtil.getStringId(activity, "abc_pay_paymoney_not_null")));
			return false;
		}
		if (!StringUtil.isShortNumber(getAmountText()))
		{
			PayToast.show(activity, activity.getResources().getString(ResUtil.getStringId(activity, "abc_pay_paymoney_not_format")));
			return false;

		}
		return true;
	}

	/**
	 * \u83B7\u5F97\u91D1\u989D
	 */
	protected String getAmountText()
	{
		return moneyEdit.getText().toString();
	}

	/**
	 * \u663E\u793A\u53EF\u9009\u94B1\u4E0B\u62C9\u7AD9\u5217\u8868
	 */
	protected void showChargeList()
	{
		List<String> list = new ArrayList<String>();
		// With no charge item for chargeId there are no amounts to pick.
		String amounts = chargeItem == null ? null : chargeItem.getAmountList();
		if (amounts != null)
		{
			// Each comma-separated entry is trimmed and loses its last two characters; for
			// example, "1000, 5000" becomes "10" and "50".
			String[] block = amounts.split(",");
			if (block != null)
			{
				String temp;
				for (int i = 0; i < block.length; i++)
				{
					temp = block[i].trim();
					list.add(temp.substring(0, temp.length() - 2));
				}
			}
		}
		// When there is nothing to pick, a toast is shown instead of an empty picker.
		if (list.size() == 0)
		{
			showToast(activity.getResources().getString(ResUtil.getStringId(activity, "abc_pay_amount_not_select")));
		}
		else
		{
			new AmountPickerDialog(activity, list, moneyEdit).show();
		}
	}
	

	/**
	 * \u5C1D\u8BD5\u63D0\u4EA4\u652F\u4ED8
	 */
	void submitPay()
	{
		if (checkAmount())
		{
			try
			{
				// The amount is parsed once on the UI thread and captured, so edits made after
				// pressing pay do not change the order. A parse failure lands in the catch with
				// the format toast.
				final double amount = Double.parseDouble(getAmountText());
				payTask = new BackgroundTask()
				{
					@Override
					protected String doInBackground()
					{
						return requestPayOrder();
					}

					protected String requestPayOrder()
					{
						if (payInfo != null)
						{
							// Each submit replaces the previous request, so activity.qqPay holds
							// the request from the latest task.
							payInfo = null;
						}
						payInfo = new OrderIdRequest();
						payInfo.setUserId(payment.getUserId());
						payInfo.setChargeType(chargeId);
						payInfo.setServerId(payment.getServerId());
						payInfo.setServerName(payment.getServerName());
						payInfo.setRoleId(payment.getRoleId());
						payInfo.setRoleName(payment.getRoleName());
						payInfo.setProductName(payment.getProductName());
						payInfo.setProductDesc(payment.getProductDesc());
						payInfo.setCpOrderId(payment.getCpOrderId());
						payInfo.setExtra(payment.getExtra());
						payInfo.setNotifyUrl(payment.getNotifyUrl());
						payInfo.setGameName(payment.getGameName());

						payInfo.setAppId(payment.getAppId());
						payInfo.setAmount(amount);
						activity.qqPay = payInfo;
						return LoginApi.getInstance(activity).requestOrder(payInfo);
					}

					@Override
					public Activity getOwnerActivity()
					{
						return activity;
					}

					@Override
					protected void onCancelled()
					{

					}

					@Override
					protected void onPostExecute(Object result)
					{
						handleResult((String) result);
					}

					protected void handleResult(String orderResult)
					{
						String toastStr;
						// The loading dialog is closed first, so the launch or the toast happens
						// with it already dismissed.
						WaitingDialog.dismissDialog(loadingDialog);
						// The network-failure text is the default and is replaced only by a
						// non-empty server message.
						toastStr = activity.getResources().getString(ResUtil.getStringId(activity, "abc_pay_pay_network_fail"));
						if (!StringUtil.isBlank(orderResult))
						{
							BaseResult errorResult = (BaseResult) JsonParser.fromJson(BaseResult.class, orderResult);
							// Code 0 means success; any other code goes straight to the message
							// check.
							if (errorResult != null && errorResult.code == 0)
							{
								OrderResponse orderResponse = (OrderResponse) JsonParser.fromJsonNamed(OrderResponse.class, orderResult);
								if (orderResponse != null)
								{
									// Unlike QqPayDialog, there is no zero-amount branch here. The
									// server's pay data, including its sig, fills the PayApi
									// directly.
									PrepayOrder qqorder = (PrepayOrder) JsonParser.fromJson(PrepayOrder.class, orderResponse.getPayData());
									Logger.log(orderResponse);
									activity.qqOrderId = orderResponse.getOrderId();
									
									PayApi api = new PayApi();
									api.appId = activity.qqAppId;
									api.serialNumber = orderResponse.getOrderId();
									// The callback scheme is "qwallet" followed by the app ID; for
									// example, app ID 123 gives "qwallet123".
									api.callbackScheme = "qwallet" + activity.qqAppId;
									api.tokenId = qqorder.tokenId; 
									api.pubAcc = qqorder.pubAcc;
									api.pubAccHint = qqorder.pubAccHint;
									api.nonce = qqorder.nonce;
									api.timeStamp = qqorder.timeStamp;
									api.bargainorId = qqorder.bargainorId;
									api.sig = qqorder.sig;
									api.sigType = qqorder.sigType;

									// If checkParams rejects the fields, control falls through to
									// the toast instead of launching mobile QQ.
									if (api.checkParams())
									{
										Logger.debug("param is right!");
										openApi.execApi(api);
										return;
									}
								}
							}
							if (errorResult != null && errorResult.message != null && errorResult.message.length() != 0)
							{
								toastStr = errorResult.message;
							}
						}
						showToast(toastStr);
					}
				};

				payTask.execute();
				// Cancelling the waiting dialog cancels the running order task with interruption
				// allowed.
				loadingDialog = WaitingDialog.showCancelable(activity, new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						if (payTask != null)
							payTask.cancel(true);
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
				PayToast.show(activity, activity.getResources().getString(ResUtil.getStringId(activity, "abc_pay_paymoney_not_format")));
			}
		}
	}

	@Override
	public void onClick(View arg0)
	{
		int btnID = arg0.getId();
		// IDs are resolved by resource name on the base context at click time; any other view's
		// click does nothing.
		if (btnID == ResUtil.getId(context, "abc_wpay_downarrow_img"))
		{
			showChargeList();
		}
		else if (btnID == ResUtil.getId(context, "abc_weixin_pay_btn"))
		{
			submitPay();
		}
	}

}
