/*
 * Abstract LinearLayout base for SDK screens that holds one main view in mainView and adds it as a
 * child. Depending on the constructor, the main view is inflated from a layout id, passed in
 * directly, or stacked below a title view. The five-argument constructor centres a fixed-size main
 * view horizontally and pads the top so the view sits roughly mid-screen. setMainViewAsWebView can
 * add a WebView later. Subclasses supply onClick, and may override setActive and isActive, whose
 * defaults do nothing and report false.
 */
package com.abc.sdk.common.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.abc.sdk.common.util.Logger;

public abstract class BaseView extends LinearLayout implements View.OnClickListener {

	/**
	 * Set by every constructor except the one-argument one, which leaves it null until
	 * setMainViewAsWebView is called.
	 */
	public View mainView;

	/**
	 * Assigned only by the two layout-id constructors.
	 */
	LayoutInflater layoutInflater;

	public BaseView(Context context) {
		super(context);
	}

	public BaseView(Context context, int layoutId) {
		super(context);

		layoutInflater = LayoutInflater.from(context);

		// Inflated with no parent, so the layout's root parameters are dropped and replaced by the
		// MATCH_PARENT params set below.
		mainView = layoutInflater.inflate(layoutId, null);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mainView.setLayoutParams(params);

		addView(mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 
	 * @param context
	 * 
	 * @param layoutId
	 *            :主界面的内容ID
	 * 
	 * @param width
	 *            :主界面宽度
	 * 
	 * @param height
	 *            :主界面高度
	 * 
	 * @param gravity
	 *            :0-按测量高度计算顶部留白 1-按传入高度计算顶部留白
	 */

	public BaseView(Context context, int layoutId, int width, int height, int gravity) {

		super(context);

		setOrientation(LinearLayout.HORIZONTAL);

		setGravity(Gravity.CENTER);

		layoutInflater = LayoutInflater.from(context);

		mainView = layoutInflater.inflate(layoutId, null);

		LayoutParams params = new LayoutParams(width, height);

		mainView.setLayoutParams(params);

		// Measuring with no size constraint gives the content's natural size, independent of the
		// width and height passed in.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		int specSize = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		mainView.measure(spec, specSize);

		int measuredHeight = mainView.getMeasuredHeight(); // 测量后的高度

		int measuredWidth = mainView.getMeasuredWidth(); // 测量后的宽度

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();

		wm.getDefaultDisplay().getMetrics(dm);

		int windowHeight = dm.heightPixels;

		Log.e("real view data", width + "   " + "....." + "   " + height);

		Log.e("measure data", measuredWidth + "   " + ":" + "   " + measuredHeight);

		// Top padding is half the free vertical space. For example, a 1920 px display and a 600 px
		// measured view give (1920-600)/2 = 660 px. With gravity 1 the passed height replaces the
		// measured one. Any other gravity value, or a view at least as tall as the display, adds
		// no padding.
		if (windowHeight > measuredHeight) {

			if (gravity == 0) {

				int paddingBottom = windowHeight - measuredHeight;

				setPadding(0, paddingBottom / 2, 0, 0);

			}

			else if (gravity == 1) {

				int paddingBottom = windowHeight - height;

				setPadding(0, paddingBottom / 2, 0, 0);

			}

		}

		Logger.debug("loginView - width=" + measuredWidth + "," + "height=" + measuredHeight);

		// Keeps the width/height params set above, unlike the MATCH_PARENT params used by the
		// other constructors.
		addView(mainView);

	}

	public BaseView(Context context, View userView) {

		super(context);

		mainView = userView;

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mainView.setLayoutParams(params);

		addView(mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

	}

	public BaseView(Context context, View titleView, View mainView) {

		super(context);

		setOrientation(LinearLayout.VERTICAL);

		// Title first at its content height, then the main view filling the rest, stacked
		// vertically.
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		this.mainView = mainView;

		mainView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		addView(this.mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

	}

	/**
	 * Appends the WebView after any children already added; the previous main view stays in the
	 * layout and only the mainView reference changes.
	 */
	public void setMainViewAsWebView(WebView wv) {

		this.setOrientation(LinearLayout.VERTICAL);

		this.mainView = wv;

		this.addView(mainView);

	}

	/**
	 * No-op here; isActive reports false unless a subclass overrides both.
	 */
	public void setActive(boolean active) {

	}

	public boolean isActive() {

		return false;

	}

}
