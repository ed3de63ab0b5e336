/*
 * A pay-detail view that pays through the mobile QQ wallet. onShow wires the confirm and
 * amount-image clicks. When no QQ app ID is set, or mobile QQ is missing or lacks the "pay" API,
 * it hides the amount, confirm, help and coupon areas and shows a cannot-pay area instead. Confirm
 * runs submitPay, which validates the amount and requests an order on a background task behind a
 * cancelable waiting dialog. The order is then either completed directly when nothing is payable,
 * or handed to mobile QQ as a PayApi built from the server's pay data; every other outcome ends in
 * a message.
 */
package com.abc.sdk.pay.qq;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.JsonParser;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.StringUtil;
import com.abc.sdk.common.views.WaitingDialog;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.pay.PayActivity;
import com.abc.sdk.pay.common.entity.OrderIdRequest;
import com.abc.sdk.pay.common.entity.OrderResponse;
import com.abc.sdk.pay.common.entity.PayRecord;
import com.abc.sdk.pay.common.tracking.PayToast;
import com.abc.sdk.pay.common.views.PayDetailView;
import com.abc.sdk.utils.ResUtil;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

public class QqPayDialog extends PayDetailView implements View.OnClickListener
{

	/**
	 * Built from the activity's QQ app ID and used both for the install check and to launch the
	 * pay request.
	 */
	IOpenApi openApi;
	private BackgroundTask<String> payTask;

	public QqPayDialog(PayActivity activity, int chargeType)
	{
		super(activity, chargeType);
		// Created before onShow checks the app ID, so a null or empty ID still reaches the factory
		// here.
		openApi = OpenApiFactory.getInstance(activity, activity.qqAppId);

	}

	@Override
	public void onShow()
	{
		initViews();
		// The checks short-circuit left to right, so mobile QQ is queried only when an app ID is
		// present.
		if (activity.qqAppId == null || activity.qqAppId.equals("") || !openApi.isMobileQQInstalled() || !openApi.isMobileQQSupportApi("pay"))
		{
			cannotPayLayout.setVisibility(View.VISIBLE);
			moneyLayout.setVisibility(View.GONE);
			confirmLayout.setVisibility(View.GONE);
			helpText.setVisibility(View.GONE);
			couponLayout.setVisibility(View.GONE);
			couponInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * \u521D\u59CB\u5316\u754C\u9762
	 */
	public void initViews()
	{
		// Only listeners are set here; the views themselves belong to PayDetailView.
		confirmButton.setOnClickListener(this);
		chargeMoneyImg.setOnClickListener(this);
	}

	/**
	 * \u5C1D\u8BD5\u63D0\u4EA4\u652F\u4ED8
	 */
	void submitPay()
	{
		if (validateAmount())
		{
			try
			{
				// The parsed amount is also stored on the activity. If parsing fails, the catch
				// below shows the amount-format toast.
				activity.qqPayMoney = Double.parseDouble(moneyEdit.getText().toString());
				payTask = new BackgroundTask()
				{

					@Override
					protected String doInBackground()
					{
						return requestPayOrder();
					}

					protected String requestPayOrder()
					{
						if (payOrder != null)
						{
							// Each submit replaces the previous request, so activity.qqPay ends up
							// holding the request built by the latest task.
							payOrder = null;
						}
						payOrder = new OrderIdRequest();
						payOrder.setUserId(cpPayment.getUserId());
						payOrder.setChargeType(chargeType);
						payOrder.setServerId(cpPayment.getServerId());
						payOrder.setServerName(cpPayment.getServerName());
						payOrder.setRoleId(cpPayment.getRoleId());
						payOrder.setRoleName(cpPayment.getRoleName());
						payOrder.setProductName(cpPayment.getProductName());
						// This reads the text field again from the background task, so the amount
						// sent is whatever the field holds when the task runs.
						payOrder.setAmount(Double.parseDouble(moneyEdit.getText().toString()));
						payOrder.setExtra(cpPayment.getExtra());
						payOrder.setCpOrderId(cpPayment.getCpOrderId());
						payOrder.setProductDesc(cpPayment.getProductDesc());
						payOrder.setNotifyUrl(cpPayment.getNotifyUrl());
						payOrder.setGameName(cpPayment.getGameName());
						payOrder.setAppId(cpPayment.getAppId());
						if (selectedCoupon != null)
						{
							payOrder.setCouponId(selectedCoupon.getId());
						}
						activity.qqPay = payOrder;
						return LoginApi.getInstance(activity).requestOrder(payOrder);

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
						// The waiting dialog is closed first, so both a launch and a message
						// happen with it already dismissed.
						WaitingDialog.dismissDialog(dialog);
						// The network-failure text is the default message and is replaced only by
						// a non-empty server message.
						toastStr = activity.getResources().getString(ResUtil.getStringId(activity, "abc_pay_pay_network_fail"));
						if (!StringUtil.isBlank(orderResult))
						{
							BaseResult errorResult = (BaseResult) JsonParser.fromJson(BaseResult.class, orderResult);
							// Code 0 means success; any other code, or an unparsable body, goes
							// straight to the message check.
							if (errorResult != null && errorResult.code == 0)
							{
								OrderResponse orderResponse = (OrderResponse) JsonParser.fromJsonNamed(OrderResponse.class, orderResult);
								if (orderResponse != null)
								{
									setCurrentOrder(orderResponse.getOrderId());
									// When the payable amount parses to zero, for example "0" or
									// "0.00", mobile QQ is never launched. The order is finished
									// through pay with a PayRecord amount of "0".
									if (Double.parseDouble(getPayAmount()) == 0)
									{
										PayRecord payRecord = new PayRecord();
										payRecord.setOrderId(orderResponse.getOrderId());
										payRecord.setChargeType(chargeItem.getPayType());
										payRecord.setAmount("0");
										pay(payOrder, payRecord, true);
										return;

									}
									else
									{
										// The signature and token come from the server's pay data,
										// not from local signing.
										PrepayOrder qqorder = (PrepayOrder) JsonParser.fromJson(PrepayOrder.class, orderResponse.getPayData());
										Logger.log(orderResponse);
										activity.qqOrderId = orderResponse.getOrderId();

										PayApi api = new PayApi();
										api.appId = activity.qqAppId;
										api.serialNumber = orderResponse.getOrderId();
										// The callback scheme is "qwallet" followed by the app ID;
										// for example, app ID 123 gives "qwallet123".
										api.callbackScheme = "qwallet" + activity.qqAppId;
										api.tokenId = qqorder.tokenId;
										api.pubAcc = qqorder.pubAcc;
										api.pubAccHint = qqorder.pubAccHint;
										api.nonce = qqorder.nonce;
										api.timeStamp = qqorder.timeStamp;
										api.bargainorId = qqorder.bargainorId;
										api.sig = qqorder.sig;
										api.sigType = qqorder.sigType;

										// If checkParams rejects the fields, control falls through
										// to the message instead of launching mobile QQ.
										if (api.checkParams())
										{
											Logger.debug("param is right!");
											openApi.execApi(api);
											return;
										}
									}
								}
							}
							if (errorResult != null && errorResult.message != null && errorResult.message.length() != 0)
							{
								toastStr = errorResult.message;
							}
						}
						showMessage(toastStr);
					}
				};

				// The task starts before the waiting dialog exists. Cancelling that dialog cancels
				// the task with interruption allowed.
				payTask.execute();
				dialog = WaitingDialog.showCancelable(activity, new DialogInterface.OnCancelListener()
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
				// Any exception in this block, not only a parse failure, ends in the amount-format
				// toast.
				e.printStackTrace();
				PayToast.show(activity, activity.getResources().getString(ResUtil.getStringId(activity, "abc_pay_paymoney_not_format")));
			}
		}
	}

	@Override
	public void onClick(View arg0)
	{
		int btnID = arg0.getId();
		// Button IDs are resolved by resource name at click time; clicks from other views do
		// nothing.
		if (btnID == ResUtil.getId(activity, "abc_pay_chargemoney"))
		{
			showCouponDialog();
		}
		else if (btnID == ResUtil.getId(activity, "abc_paydetail_confirm"))
		{
			submitPay();
		}
	}

}
