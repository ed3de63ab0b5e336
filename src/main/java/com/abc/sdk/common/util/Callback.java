/*
 * Wraps a cancelable waiting dialog and reports how it closed through onFinish each time the
 * dialog is dismissed after show.
 */
package com.abc.sdk.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.abc.sdk.common.views.WaitingDialog;

/**
 * 等待支付结果的加载框（WaitingDialog 的可取消样式）。加载框关闭时——用户按返回取消，或调用
 * dismiss——回调一次 onFinish(isCancel)。
 */
public class Callback {

	public interface LoadingDialogListener {
		void onFinish(boolean isCancel);
	}

	private final Activity activity;
	private final LoadingDialogListener listener;
	private Dialog dialog = null;
	/**
	 * Set by the cancel listener. Android runs the cancel listener before the dismiss listener, so
	 * onFinish sees true only when the user cancelled.
	 */
	private boolean canceled = false;

	public Callback(Activity activity, LoadingDialogListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void show() {
		// Reset so a reused instance does not report an earlier cancel.
		canceled = false;
		dialog = WaitingDialog.showCancelable(activity, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				canceled = true;
			}
		});
		// Both a user cancel and a programmatic dismiss end here, which makes this the single exit
		// point for reporting.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (listener != null) {
					listener.onFinish(canceled);
				}
			}
		});
	}

	public void dismiss() {
		// When the dialog closes, the dismiss listener reports onFinish with the current canceled
		// flag, which is false if the user never cancelled.
		WaitingDialog.dismissDialog(dialog);
	}
}
