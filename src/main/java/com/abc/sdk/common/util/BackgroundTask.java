/*
 * Runs doInBackground on a new plain thread, then hands the result to onPostExecute on the owner
 * activity's UI thread. If cancel(true) was set, onCancelled runs instead. The flag is checked
 * after the work and again on the UI thread, so a cancel that arrives between the two checks still
 * wins.
 */
package com.abc.sdk.common.util;

import android.app.Activity;

abstract public class BackgroundTask<T> {

	private boolean isCancelled = false;

	private Thread thread = null;

	public void cancel(boolean isCancelled) {
		this.isCancelled = isCancelled;
	}

	protected abstract T doInBackground();

	protected abstract void onPostExecute(T result);

	protected abstract void onCancelled();

	public abstract Activity getOwnerActivity();

	public boolean isCanceled() {
		return isCancelled;
	}

	public void execute() {
		this.thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final T result = doInBackground();
				if (isCancelled) {
					onCancelled();
					return;
				}
				// With no owner activity the result is dropped, and neither onPostExecute nor
				// onCancelled runs.
				if (getOwnerActivity() == null) {
					return;
				}
				getOwnerActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isCancelled) {
							onCancelled();
							return;
						}
						onPostExecute(result);
						return;
					}
				});
			}
		});
		thread.start();
	}
}
