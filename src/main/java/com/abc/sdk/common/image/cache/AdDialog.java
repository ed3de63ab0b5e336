/*
 * Shows a full-screen dialog with an ad image and a countdown text, and tells AdDialogListener how
 * it ended. The constructor builds the view and a 3-second timer; show() starts the timer and
 * dismiss() cancels it. The dialog reports ADVERTISEMENT_DISPLAY_SUCCESS when the timer finishes
 * or the text is tapped. Tapping the image while a click URL is set opens that URL and reports
 * ADVERTISEMENT_CLICK_SUCCESS. If building the view throws, it reports ADVERTISEMENT_FAIL.
 */
package com.abc.sdk.common.image.cache;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.utils.ResUtil;

public class AdDialog extends Dialog implements
		android.view.View.OnClickListener {
	private ImageView adImageView;
	private Activity activity;
	private TextView adTextView;
	private String clickUrl;
	private CountDownTimer countDownTimer = null;
	private AdDialogListener listener = null;
	private Bitmap adBitmap = null;
	/**
	 * This value is never decremented: it only sets the timer length and the first text, 3000 /
	 * 1000 = 3.
	 */
	private long remainingMillis = 1000 * 3;

	public AdDialog(Activity context, AdDialogListener listener,
			Bitmap adBitmap, String clickUrl) {
		super(context, ResUtil.getStyleId(context,
				"abc_full_dialog_window"));
		// Color 0x0 is fully transparent, so only the inflated layout is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
		// Back presses and outside touches do not close the dialog.
		setCancelable(false);
		this.activity = context;
		// This call must come before initView, because a window feature cannot be requested once
		// setContentView has added content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These fields are set before initView, which reads adBitmap and calls listener on
		// failure.
		this.listener = listener;
		this.clickUrl = clickUrl;
		this.adBitmap = adBitmap;
		initView(context);
		countDownTimer = new CountDownTimer(remainingMillis, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Shows the whole seconds left, rounded up: the first tick, at the start, shows 3,
				// and onFinish shows 0. Each show starts again from 3.
				String adText = String
						.format(ResourceHelper.getString(
								AdDialog.this.activity, ResUtil.getStringId(activity,
										"abc_singlegame_text")),
								(millisUntilFinished + 999) / 1000);
				adTextView.setText(adText);
			}

			@Override
			public void onFinish() {
				String adText = String.format(ResourceHelper.getString(
						AdDialog.this.activity, ResUtil.getStringId(activity,
								"abc_singlegame_text")), 0);
				adTextView.setText(adText);
				AdDialog.this.listener
						.onAdEvent(AdEvent.ADVERTISEMENT_DISPLAY_SUCCESS);
				AdDialog.this.dismiss();
			}
		};
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View adView = null;
		try {
			adView = inflater.inflate(ResUtil.getLayoutId(context,
					"abc_singlegame_advertisement"), null);
			setContentView(adView);
			adImageView = (ImageView) adView.findViewById(ResUtil.getId(context,
					"abc_singlegame_ad"));
			if (adBitmap != null) {
				adImageView.setImageBitmap(adBitmap);
			}
			adImageView.setOnClickListener(this);
			adTextView = (TextView) adView
					.findViewById(ResUtil.getId(context,
							"abc_singlegame_ad_txt"));
			adTextView.setOnClickListener(this);
			String adText = String.format(ResourceHelper.getString(getContext(),
					ResUtil.getStringId(context, "abc_singlegame_text")),
					remainingMillis / 1000);
			adTextView.setText(adText);
		} catch (Exception e) {
			// An exception here, such as a view id that resolves to nothing, reports FAIL and
			// dismisses. countDownTimer is still null at this point, because the constructor
			// assigns it after initView.
			Logger.error("UI hava a problem");
			listener.onAdEvent(AdEvent.ADVERTISEMENT_FAIL);
			this.dismiss();
		}
	}

	@Override
	public void show() {
		if (countDownTimer != null) {
			countDownTimer.start();
		}
		super.show();
	}

	@Override
	public void dismiss() {
		// The null check covers the dismiss from initView's failure path, which runs before the
		// timer exists.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.dismiss();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == ResUtil.getId(getContext(), "abc_singlegame_ad")) {
			// Without a click URL, tapping the image does nothing and the countdown continues.
			if (clickUrl != null && !clickUrl.equals("")) {
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(clickUrl));
					activity.startActivity(intent);
				} catch (Exception e) {
				} finally {
					// This runs even if no activity can open the URL, since that exception is
					// ignored, so a tap is reported as CLICK_SUCCESS either way.
					listener.onAdEvent(AdEvent.ADVERTISEMENT_CLICK_SUCCESS);
					dismiss();
				}
			}
		} else if (view.getId() == ResUtil.getId(getContext(),
				"abc_singlegame_ad_txt")) {
			listener.onAdEvent(AdEvent.ADVERTISEMENT_DISPLAY_SUCCESS);
			dismiss();
		}
	}

	public enum AdEvent {
		ADVERTISEMENT_DISPLAY_SUCCESS, // 广告展示完成
		ADVERTISEMENT_CLICK_SUCCESS, // 广告点击成功
		ADVERTISEMENT_FAIL, // 广告失败
		ADVERTISEMENT_CANCEL
	}

	public interface AdDialogListener {
		public abstract void onAdEvent(AdEvent adEvent);
	}
}
